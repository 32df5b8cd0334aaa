/*
 * Stand-in for the LeanCloud SDK's AVObject: a row of a class, kept as JSON. put and increment
 * change it locally; saveInBackground writes the changed fields into the row with the same
 * objectId in the class's file (see LocalStore), adding increments to the stored value, or adds a
 * new row with a fresh objectId when none is set.
 */
package com.avos.avoscloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AVObject {

    private final String className;
    private JsonObject data;
    private final Set<String> changedKeys = new HashSet<>();
    private final Map<String, Long> increments = new HashMap<>();

    public AVObject(String className) {
        this(className, new JsonObject());
    }

    AVObject(String className, JsonObject data) {
        this.className = className;
        this.data = data;
    }

    String getClassName() {
        return className;
    }

    public String getObjectId() {
        return getString("objectId");
    }

    public void setObjectId(String objectId) {
        data.addProperty("objectId", objectId);
    }

    public void put(String key, Object value) {
        data.add(key, LocalStore.toJson(value));
        changedKeys.add(key);
    }

    public void increment(String key) {
        data.addProperty(key, getLong(key) + 1);
        increments.merge(key, 1L, Long::sum);
    }

    public String getString(String key) {
        JsonElement value = data.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    public boolean getBoolean(String key) {
        JsonElement value = data.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsBoolean();
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public long getLong(String key) {
        JsonElement value = data.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() ? value.getAsLong() : 0;
    }

    public Date getDate(String key) {
        return LocalStore.toDate(data.get(key));
    }

    /**
     * The object a pointer field names, holding only its objectId (not fetched), or null.
     */
    public AVObject getAVObject(String key) {
        JsonElement value = data.get(key);
        if (!LocalStore.isType(value, "Pointer")) {
            return null;
        }
        AVObject object = new AVObject(value.getAsJsonObject().get("className").getAsString());
        object.setObjectId(value.getAsJsonObject().get("objectId").getAsString());
        return object;
    }

    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        // The rows file is read and rewritten on the calling thread before this method returns,
        // and only the callback is deferred to the main looper; LeanCloud's saveInBackground does
        // the save on a background thread.
        try {
            save();
        } catch (IOException e) {
            error = new AVException(e.getMessage());
        }
        final AVException result = error;
        LocalStore.post(() -> callback.done(result));
    }

    private void save() throws IOException {
        synchronized (LocalStore.class) {
            JsonArray rows = LocalStore.readRows(className);
            String objectId = getObjectId();
            JsonObject row = null;
            for (JsonElement stored : rows) {
                if (objectId != null && objectId.equals(new AVObject(className, stored.getAsJsonObject()).getObjectId())) {
                    row = stored.getAsJsonObject();
                }
            }
            Date now = new Date();
            if (row == null) {
                if (objectId != null) {
                    throw new IOException("no " + className + " object with objectId " + objectId);
                }
                row = new JsonObject();
                row.addProperty("objectId", LocalStore.newObjectId());
                row.add("createdAt", LocalStore.toJson(now));
                rows.add(row);
            }
            for (String key : changedKeys) {
                row.add(key, data.get(key));
            }
            for (Map.Entry<String, Long> increment : increments.entrySet()) {
                row.addProperty(increment.getKey(), new AVObject(className, row).getLong(increment.getKey()) + increment.getValue());
            }
            row.add("updatedAt", LocalStore.toJson(now));
            LocalStore.writeRows(className, rows);
            data = row.deepCopy();
            changedKeys.clear();
            increments.clear();
        }
    }
}
