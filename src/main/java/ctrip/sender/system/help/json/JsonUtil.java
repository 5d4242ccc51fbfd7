package ctrip.sender.system.help.json;

import com.alibaba.fastjson.JSON;

/** Object to JSON text and back (fastjson), for what the senders keep in preferences. */
public class JsonUtil {

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T toObject(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }
}
