package com.valrono.voice.util;

import com.b.a.f;
import com.b.a.g;

public class JsonUtils {
    private static final f gson = new g()
            .a()
            .b();


    public static <T> T fromJson(String json, Class<T> classOfT) {
        T bean = null;
        if (!StringChecker.isEmpty(json) && AppUtils.isJsonValid(json)) {
            bean = gson.a(json, classOfT);
        }
        return bean;
    }
}
