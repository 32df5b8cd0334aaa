/*
 * Stand-in for the LeanCloud SDK's AVQuery: reads a class's rows from the local store (see
 * LocalStore), keeps those that meet every where-condition, and orders them as asked.
 * Comparisons work between values of one kind: dates, numbers or strings.
 */
package com.avos.avoscloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class AVQuery<T extends AVObject> {

    private final String className;
    private final List<Predicate<JsonObject>> conditions = new ArrayList<>();
    private String descendingKey;

    public AVQuery(String className) {
        this.className = className;
    }

    public static <T extends AVObject> AVQuery<T> getQuery(String className) {
        return new AVQuery<>(className);
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        JsonElement expected = LocalStore.toJson(value);
        conditions.add(row -> expected.equals(row.get(key)));
        return this;
    }

    public AVQuery<T> whereGreaterThan(String key, Object value) {
        return whereCompared(key, value, 1);
    }

    public AVQuery<T> whereLessThan(String key, Object value) {
        return whereCompared(key, value, -1);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private AVQuery<T> whereCompared(String key, Object value, int sign) {
        Comparable bound = LocalStore.sortKey(LocalStore.toJson(value));
        conditions.add(row -> {
            Comparable stored = LocalStore.sortKey(row.get(key));
            return stored != null && bound != null && stored.getClass() == bound.getClass()
                    && Integer.signum(stored.compareTo(bound)) == sign;
        });
        return this;
    }

    /**
     * Rows without the key come last.
     */
    public AVQuery<T> orderByDescending(String key) {
        descendingKey = key;
        return this;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void findInBackground(final FindCallback<T> callback) {
        List<T> found = new ArrayList<>();
        AVException error = null;
        // Every matching row is read on the calling thread and all of them are returned;
        // LeanCloud's findInBackground runs the query in the background and returns at most 100
        // objects unless a limit is set.
        try {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : LocalStore.readRows(className)) {
                if (conditions.stream().allMatch(condition -> condition.test(row.getAsJsonObject()))) {
                    rows.add(row.getAsJsonObject());
                }
            }
            if (descendingKey != null) {
                rows.sort((a, b) -> {
                    Comparable x = LocalStore.sortKey(a.get(descendingKey));
                    Comparable y = LocalStore.sortKey(b.get(descendingKey));
                    return x == null ? (y == null ? 0 : 1) : y == null ? -1 : y.compareTo(x);
                });
            }
            for (JsonObject row : rows) {
                found.add((T) new AVObject(className, row));
            }
        } catch (IOException e) {
            found = null;
            error = new AVException(e.getMessage());
        }
        final List<T> result = found;
        final AVException failure = error;
        LocalStore.post(() -> callback.done(result, failure));
    }
}
