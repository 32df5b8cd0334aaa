// Stand-in for ActiveAndroid's Model: a row of the table named by the class's @Table, whose columns
// are its @Column fields (int, long, boolean, float, double, String and their boxed forms) plus the
// row id "Id". The table is created, or given missing columns, the first time a class is used.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Model {

    private Long id;

    public Long getId() {
        return id;
    }

    /** Inserts the row, or updates it once it has an id; returns the id, or -1 when the insert fails. */
    public Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(getClass())) put(values, f.getAnnotation(Column.class).name(), f.get(this));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = open(getClass());
        if (id != null) {
            db.update(tableName(getClass()), values, "Id = ?", new String[]{id.toString()});
            return id;
        }
        long rowId = db.insert(tableName(getClass()), null, values);
        // When the insert fails, the id stays null here, so a later save inserts again;
        // ActiveAndroid's own save keeps the -1 from insert as the id.
        if (rowId != -1) id = rowId;
        return rowId;
    }

    public void delete() {
        if (id == null) return;
        // Neither delete nor save here notifies the content resolver of the change, unlike
        // ActiveAndroid's Model, which calls notifyChange after each write.
        open(getClass()).delete(tableName(getClass()), "Id = ?", new String[]{id.toString()});
        id = null;
    }

    public static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table == null ? type.getSimpleName() : table.name();
    }

    /** The database, with the table of {@code type} ready (for query.From, like tableName and load). */
    public static SQLiteDatabase open(Class<?> type) {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        synchronized (ActiveAndroid.ready) {
            if (!ActiveAndroid.ready.add(type)) return db;
            String table = tableName(type);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(type)) {
                Column column = f.getAnnotation(Column.class);
                sql.append(", ").append(column.name()).append(' ').append(sqlType(f.getType()))
                        .append(column.unique() ? " UNIQUE" : "");
            }
            db.execSQL(sql.append(')').toString());
            // another class may have created the table with fewer columns
            List<String> existing;
            try (Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null)) {
                existing = Arrays.asList(c.getColumnNames());
            }
            for (Field f : columns(type)) {
                String name = f.getAnnotation(Column.class).name();
                if (!existing.contains(name)) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + name + " " + sqlType(f.getType()));
                }
            }
        }
        return db;
    }

    public static Model load(Class<? extends Model> type, Cursor cursor) {
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Model model = constructor.newInstance();
            model.id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
            for (Field f : columns(type)) {
                int i = cursor.getColumnIndex(f.getAnnotation(Column.class).name());
                if (i < 0 || cursor.isNull(i)) {
                    if (i >= 0 && !f.getType().isPrimitive()) f.set(model, null);
                    continue;
                }
                f.set(model, read(cursor, i, f.getType()));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + type.getName(), e);
        }
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class && c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getAnnotation(Column.class) == null) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        // Any other field type falls through to TEXT and is stored as its toString text, whereas
        // ActiveAndroid stores Model fields as row ids and converts types such as Date through its
        // type serializers.
        return "TEXT";
    }

    private static void put(ContentValues values, String name, Object v) {
        if (v == null) values.putNull(name);
        else if (v instanceof Integer || v instanceof Long) values.put(name, ((Number) v).longValue());
        else if (v instanceof Boolean) values.put(name, (Boolean) v ? 1 : 0);
        else if (v instanceof Float || v instanceof Double) values.put(name, ((Number) v).doubleValue());
        else values.put(name, v.toString());
    }

    private static Object read(Cursor cursor, int i, Class<?> t) {
        if (t == int.class || t == Integer.class) return cursor.getInt(i);
        if (t == long.class || t == Long.class) return cursor.getLong(i);
        if (t == boolean.class || t == Boolean.class) return cursor.getInt(i) != 0;
        if (t == float.class || t == Float.class) return cursor.getFloat(i);
        if (t == double.class || t == Double.class) return cursor.getDouble(i);
        return cursor.getString(i);
    }
}
