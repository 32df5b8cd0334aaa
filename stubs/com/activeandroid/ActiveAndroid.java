// Stand-in for ActiveAndroid's ActiveAndroid: opens the app's SQLite database that Model, Select and
// Delete work on; the application calls initialize(Context) once at start.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {

    private static SQLiteDatabase database;
    /** Model classes whose table has been made ready in the open database. */
    static final Set<Class<?>> ready = new HashSet<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        if (database != null) database.close();
        database = context.getApplicationContext().openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
        ready.clear();
    }

    static SQLiteDatabase getDatabase() {
        return database;
    }
}
