package ctrip.base.core.util;

import com.alibaba.fastjson.JSON;

/** JSON (de)serialisation of models. */
public class JsonUtils {

    public static <T> T parse(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
