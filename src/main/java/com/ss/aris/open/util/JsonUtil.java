package com.ss.aris.open.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * JSON helpers.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    /** The object the JSON describes, or null when it is not valid JSON for it. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
