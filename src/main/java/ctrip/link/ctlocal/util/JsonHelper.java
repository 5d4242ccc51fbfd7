/*
 * Static wrappers around fastjson and org.json conversions that catch exceptions, log them, and
 * return null or an empty string instead of throwing.
 */
package ctrip.link.ctlocal.util;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 基于第三方jar包,json 转换处理类
 */

public class JsonHelper {



    /**
     * Null, empty or blank input returns null at once; other input is trimmed first, so leading or
     * trailing spaces never reach the parser, and a parse error is logged with null returned.
     */
    public static <T> T parseObject(String dataJson, Class<T> clazz) {
        T result = null;
        try {
            if (dataJson == null || "".equals(dataJson.trim())) {
                return result;
            }
            result = JSONArray.parseObject(dataJson.trim(), clazz);

        } catch (Exception e) {
            Log.e("数据转换出错", "exception:" + e.getMessage());
        }
        return result;
    }

    /**
     * Same rules as parseObject but yields a list; null covers both no input and a parse error.
     */
    public static <T> List<T> parseArray(String dataJson, Class<T> clazz) {
        List<T> result = null;
        try {
            if (dataJson == null || "".equals(dataJson.trim())) {
                return result;
            }
            result = JSONArray.parseArray(dataJson.trim(), clazz);

        } catch (Exception e) {
            Log.e("数据转换出错", "exception:" + e.getMessage());
        }
        return result;
    }


    /**
     * Returns an empty string, not null, when serialization throws.
     */
    public static <T> String toJson(T obj) {
        String result = "";
        try {
            result = JSONObject.toJSONString(obj);
        } catch (Exception e) {
            Log.e("数据转换出错", "exception:" + e.getMessage());
        }
        return result;
    }

    /**
     * Null input gives null; each value is read with optString, so numbers or nested objects come
     * back as their text and a missing value as an empty string.
     */
    public static HashMap<String, String> JSONObjectToHashMap(org.json.JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        HashMap<String, String> data = new HashMap<String, String>();
        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            String key = it.next();
            String value = jsonObject.optString(key, "");
            data.put(key, value);
        }
        return data;
    }


}
