package com.zalveren.miaopai.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * JSON to models; field names are the JSON keys.
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T getObject(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * A JSON array as a list; empty (never null) when there is nothing to read.
     */
    public static <T> List<T> getObjects(String json, Class<T[]> clazz) {
        List<T> list = new ArrayList<>();
        try {
            T[] array = GSON.fromJson(json, clazz);
            if (array != null) {
                list.addAll(Arrays.asList(array));
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return list;
    }
}
