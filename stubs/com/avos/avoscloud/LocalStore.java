/*
 * Part of the stand-in for the LeanCloud SDK (com.avos.avoscloud): the rows live on this machine.
 * Each class's rows are a JSON array of objects in <dir>/<ClassName>.json (e.g. Pipe.json,
 * Constants.json, ThemeItem.json), saved files go to <dir>/files/. <dir> is the Java system
 * property "avoscloud.data.dir", by default ~/.avoscloud. Every row has "objectId", "createdAt"
 * and "updatedAt"; dates are {"__type":"Date","iso":"2020-01-31T08:00:00.000Z"} and AVObject
 * values {"__type":"Pointer","className":..,"objectId":..}. Callbacks run on the main looper.
 */
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

final class LocalStore {

    static final String DIR_PROPERTY = "avoscloud.data.dir";

    private LocalStore() {
    }

    static File dir() {
        return new File(System.getProperty(DIR_PROPERTY, new File(System.getProperty("user.home"), ".avoscloud").getPath()));
    }

    static synchronized JsonArray readRows(String className) throws IOException {
        File file = new File(dir(), className + ".json");
        if (!file.exists()) {
            return new JsonArray();
        }
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (JsonParseException | IllegalStateException e) {
            throw new IOException(file + " is not a JSON array of rows", e);
        }
    }

    static synchronized void writeRows(String className, JsonArray rows) throws IOException {
        File dir = dir();
        dir.mkdirs();
        Files.write(new File(dir, className + ".json").toPath(), rows.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String newObjectId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    static JsonElement toJson(Object value) {
        JsonObject typed = new JsonObject();
        if (value instanceof Date) {
            typed.addProperty("__type", "Date");
            typed.addProperty("iso", isoFormat().format((Date) value));
        } else if (value instanceof AVObject) {
            typed.addProperty("__type", "Pointer");
            typed.addProperty("className", ((AVObject) value).getClassName());
            typed.addProperty("objectId", ((AVObject) value).getObjectId());
        } else {
            return new Gson().toJsonTree(value);
        }
        return typed;
    }

    static boolean isType(JsonElement value, String type) {
        return value != null && value.isJsonObject() && value.getAsJsonObject().has("__type")
                && type.equals(value.getAsJsonObject().get("__type").getAsString());
    }

    static Date toDate(JsonElement value) {
        if (!isType(value, "Date")) {
            return null;
        }
        try {
            return isoFormat().parse(value.getAsJsonObject().get("iso").getAsString());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A date as its time in ms, a number as a double, a string as itself (so values of one kind
     * compare), or null for anything else.
     */
    @SuppressWarnings("rawtypes")
    static Comparable sortKey(JsonElement value) {
        Date date = toDate(value);
        if (date != null) {
            return (double) date.getTime();
        }
        if (value == null || !value.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        return primitive.isNumber() ? (Comparable) primitive.getAsDouble() : primitive.isString() ? primitive.getAsString() : null;
    }

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
