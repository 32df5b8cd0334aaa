/*
 * An empty class with no fields or methods; instances carry only their type.
 */
package com.talsavia.piping.instantrun;

public class InstantRunChangeEvent {
}
