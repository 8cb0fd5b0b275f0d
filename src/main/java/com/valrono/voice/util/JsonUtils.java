/*
 * Parses JSON into the given class with one shared Gson that also serializes nulls; null, empty or
 * syntactically invalid text yields null instead of an exception.
 */
package com.valrono.voice.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtils {
    private static final Gson gson = new GsonBuilder()
            .serializeNulls()
            .create();


    public static <T> T fromJson(String json, Class<T> classOfT) {
        T bean = null;
        if (!StringChecker.isEmpty(json) && AppUtils.isJsonValid(json)) {
            bean = gson.fromJson(json, classOfT);
        }
        return bean;
    }
}
