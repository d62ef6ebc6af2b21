/*
 * Converts objects to and from JSON with a single shared Gson instance. Parse failures are turned
 * into null or an empty list instead of exceptions.
 */
package com.caltenex.band.my.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Json 与对象互转（Gson）
 */
public class JsonUtils {

    /**
     * Gson instances are thread-safe, so one static instance serves every call.
     */
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String bean2Json(Object bean) {
        return GSON.toJson(bean);
    }

    /**
     * @return 解析出的对象，Json 无效时为 null
     */
    public static <T> T json2Bean(String json, Class<T> clazz) {
        try {
            // Only JsonSyntaxException is caught. A null or empty json string makes Gson return
            // null without an exception.
            return GSON.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Json 数组转列表，如 getListFromJSON("[1,2]", Integer[].class)。
     *
     * @return 可修改的列表；Json 为空或无效时为空列表
     */
    public static <T> List<T> getListFromJSON(String json, Class<T[]> clazz) {
        // The array is parsed through json2Bean, so "[1,2]" with Integer[].class gives [1, 2], and
        // invalid input gives null, which becomes an empty list.
        T[] array = json2Bean(json, clazz);
        if (array == null) {
            return new ArrayList<>();
        }
        // The list is copied out of Arrays.asList so that callers can add or remove items.
        return new ArrayList<>(Arrays.asList(array));
    }
}
