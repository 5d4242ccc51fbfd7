package ctrip.crn.manager;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Conversions between the bridge maps and JSON objects, plain objects and Bundles.
 */
public class ReactNativeJson {

    public static WritableNativeMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
        WritableNativeMap map = new WritableNativeMap();
        if (jsonObject == null) {
            return map;
        }
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            putValue(map, key, jsonObject.isNull(key) ? null : jsonObject.get(key));
        }
        return map;
    }

    public static WritableNativeMap convertJsonToMap(com.alibaba.fastjson.JSONObject jsonObject) {
        WritableNativeMap map = new WritableNativeMap();
        if (jsonObject != null) {
            for (Map.Entry<String, Object> e : jsonObject.entrySet()) {
                putValue(map, e.getKey(), e.getValue());
            }
        }
        return map;
    }

    private static void putValue(WritableNativeMap map, String key, Object value) {
        if (value == null || value == JSONObject.NULL) {
            map.putNull(key);
        } else if (value instanceof Boolean) {
            map.putBoolean(key, (Boolean) value);
        } else if (value instanceof Number) {
            map.putDouble(key, ((Number) value).doubleValue());
        } else if (value instanceof JSONObject) {
            try {
                map.putMap(key, convertJsonToMap((JSONObject) value));
            } catch (JSONException e) {
                map.putNull(key);
            }
        } else if (value instanceof Map) {
            map.putMap(key, convertJsonToMap(new com.alibaba.fastjson.JSONObject((Map<String, Object>) value)));
        } else if (value instanceof JSONArray || value instanceof List) {
            map.putArray(key, convertArray(value));
        } else {
            map.putString(key, value.toString());
        }
    }

    private static WritableNativeArray convertArray(Object array) {
        WritableNativeArray out = new WritableNativeArray();
        int size = array instanceof JSONArray ? ((JSONArray) array).length() : ((List) array).size();
        for (int i = 0; i < size; i++) {
            Object v = array instanceof JSONArray ? ((JSONArray) array).opt(i) : ((List) array).get(i);
            if (v == null || v == JSONObject.NULL) {
                out.pushNull();
            } else if (v instanceof Boolean) {
                out.pushBoolean((Boolean) v);
            } else if (v instanceof Number) {
                out.pushDouble(((Number) v).doubleValue());
            } else if (v instanceof JSONObject || v instanceof Map) {
                try {
                    out.pushMap(v instanceof Map
                            ? convertJsonToMap(new com.alibaba.fastjson.JSONObject((Map<String, Object>) v))
                            : convertJsonToMap((JSONObject) v));
                } catch (JSONException e) {
                    out.pushNull();
                }
            } else if (v instanceof JSONArray || v instanceof List) {
                out.pushArray(convertArray(v));
            } else {
                out.pushString(v.toString());
            }
        }
        return out;
    }

    /**
     * Fills an object of the given class from the map by field name (through fastjson). Null when
     * the map is null or does not fit the class.
     */
    public static <T> T convertToPOJO(ReadableMap map, Class<T> clazz) {
        if (map == null) {
            return null;
        }
        try {
            return JSON.parseObject(JSON.toJSONString(toHashMap(map)), clazz);
        } catch (Exception e) {
            return null;
        }
    }

    private static HashMap<String, Object> toHashMap(ReadableMap map) {
        if (map instanceof ReadableNativeMap) {
            return ((ReadableNativeMap) map).toHashMap();
        }
        HashMap<String, Object> out = new HashMap<>();
        ReadableMapKeySetIterator it = map.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            switch (map.getType(key)) {
                case Null:
                    out.put(key, null);
                    break;
                case Boolean:
                    out.put(key, map.getBoolean(key));
                    break;
                case Number:
                    out.put(key, map.getDouble(key));
                    break;
                case String:
                    out.put(key, map.getString(key));
                    break;
                case Map:
                    out.put(key, toHashMap(map.getMap(key)));
                    break;
                default:
                    ReadableArray array = map.getArray(key);
                    out.put(key, array instanceof ReadableNativeArray ? ((ReadableNativeArray) array).toArrayList()
                            : array == null ? null : array.toString());
            }
        }
        return out;
    }

    /** String values become strings, nested maps bundles; other values keep their string form. */
    public static Bundle bundleFromMap(Map<String, ?> map) {
        Bundle bundle = new Bundle();
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                Object v = e.getValue();
                if (v instanceof Map) {
                    bundle.putBundle(e.getKey(), bundleFromMap((Map<String, ?>) v));
                } else {
                    bundle.putString(e.getKey(), v == null ? null : v.toString());
                }
            }
        }
        return bundle;
    }
}
