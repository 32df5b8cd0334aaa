// Stand-in for ActiveAndroid's query.From: the table, WHERE clause (with ? arguments) and order of a
// Select or Delete; execute() runs it.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class From {

    private final Class<? extends Model> type;
    private final boolean delete;
    private String where;
    private String[] args;
    private String orderBy;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        where = clause;
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) this.args[i] = String.valueOf(args[i]);
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = Model.open(type);
        if (delete) {
            // A delete gives an empty list here; ActiveAndroid's From returns null from execute()
            // after a delete.
            db.delete(Model.tableName(type), where, args);
            return Collections.emptyList();
        }
        return query(db, null);
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = query(Model.open(type), "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public boolean exists() {
        return executeSingle() != null;
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> query(SQLiteDatabase db, String limit) {
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = db.query(Model.tableName(type), null, where, args, null, null, orderBy, limit)) {
            while (cursor.moveToNext()) rows.add((T) Model.load(type, cursor));
        }
        return rows;
    }
}
