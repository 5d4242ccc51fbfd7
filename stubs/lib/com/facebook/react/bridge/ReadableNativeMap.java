// Stand-in for the React Native bridge (a forked 0.3x/0.4x engine); plain Java map/list types, no JS engine.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** A map held in Java: values are null, Boolean, Double, String, ReadableNativeMap or ReadableNativeArray. */
public class ReadableNativeMap implements ReadableMap {
    protected final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public boolean isNull(String name) {
        return values.get(name) == null;
    }

    private Object need(String name) {
        if (!values.containsKey(name)) {
            throw new NoSuchKeyException(name);
        }
        return values.get(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) need(name);
    }

    @Override
    public double getDouble(String name) {
        return ((Number) need(name)).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return ((Number) need(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) need(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) need(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) need(name);
    }

    @Override
    public ReadableType getType(String name) {
        return ReadableNativeArray.typeOf(need(name));
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> it = new ArrayList<>(values.keySet()).iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return it.hasNext();
            }

            @Override
            public String nextKey() {
                return it.next();
            }
        };
    }

    /** Nested maps and arrays become HashMap and ArrayList. */
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            map.put(e.getKey(), ReadableNativeArray.toPlain(e.getValue()));
        }
        return map;
    }

    @Override
    public String toString() {
        return toHashMap().toString();
    }

    public static class NoSuchKeyException extends RuntimeException {
        public NoSuchKeyException(String name) {
            super(name);
        }
    }
}
