package com.jalvadex.common.utils;

import com.google.gson.Gson;

/**
 * JSON conversion with one shared Gson.
 */
public class GsonUtil {

    /**
     * Gson is thread-safe, so one instance serves every caller.
     */
    private static final Gson GSON = new Gson();

    /** Parses json into clazz; null for empty or invalid text. */
    public static <T> T convertJsonToObj(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String convertObjToJson(Object obj) {
        return GSON.toJson(obj);
    }
}
