package ctrip.android.imlib.utils;

import com.alibaba.fastjson.JSON;

public class JsonUtils {

    public static <T> T parse(String json, Class<T> cls) {
        try {
            return JSON.parseObject(json, cls);
        } catch (Exception e) {
            LogUtils.e("JsonUtils.parse error: " + e.getMessage());
            return null;
        }
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
