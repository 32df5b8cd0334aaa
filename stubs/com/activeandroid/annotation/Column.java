// Stand-in for ActiveAndroid's @Column: marks a Model field as a table column; unique columns get a
// UNIQUE constraint, so a second row with the same value is not saved.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    boolean unique() default false;
}
