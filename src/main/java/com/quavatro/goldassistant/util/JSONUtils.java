package com.quavatro.goldassistant.util;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * fastjson keeps an Object member as JSONObject / JSONArray / String / number, so callers can
 * parse data.toString() again as JSON text.
 */
public class JSONUtils {

    public static <T> T getJsonToBean(String json, Class<T> clazz) {
        return json == null || json.trim().isEmpty() ? null : JSON.parseObject(json, clazz);
    }

    public static <T> List<T> getJsonToList(String json, Class<T> clazz) {
        List<T> list = json == null || json.trim().isEmpty() ? null : JSON.parseArray(json, clazz);
        return list == null ? new ArrayList<T>() : list;
    }

    public static String getBeanToJson(Object bean) {
        return JSON.toJSONString(bean);
    }
}
