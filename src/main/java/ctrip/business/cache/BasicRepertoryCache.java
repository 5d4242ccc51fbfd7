/*
 * Generic key-value store in which put, get, clear, contains and remove each lock the backing
 * HashMap, so single calls from different threads do not interleave. Subclasses supply an enum as
 * the key type.
 */
package ctrip.business.cache;

import java.util.HashMap;

/**
 * 缓存仓库基类
 */
public class BasicRepertoryCache<K> extends CacheBean {

    /**
     * 键值
     */
    private HashMap<K, Object> attributeMap;


    public BasicRepertoryCache() {
        attributeMap = new HashMap<K, Object>(16);
    }


    /**
     * 将value对象存入到HashMap中
     */
    public void put(final K key, Object value) {
        // The map is assigned only in the constructor, so every caller locks the same monitor.
        synchronized (attributeMap) {
            attributeMap.put(key, value);
        }
    }

    /**
     * 根据key返回相应的value对象
     */
    public Object get(final K key) {
        // Null is returned both for an absent key and for a stored null; contains tells the two
        // apart.
        Object o = null;
        synchronized (attributeMap) {
            if (attributeMap.containsKey(key)) {
                o = attributeMap.get(key);
            }
        }
        return o;
    }

    /**
     * 清空attributeMap
     */
    public void clear() {
        synchronized (attributeMap) {
            attributeMap.clear();
        }
    }

    /**
     * 根据键值判断是否存在Value对象
     */
    public boolean contains(final K key) {
        boolean containsKey = false;
        synchronized (attributeMap) {
            containsKey = attributeMap.containsKey(key) ? true : false;
        }
        return containsKey;
    }

    /**
     * 删除key对应的值
     */
    public void remove(final K key) {
        synchronized (attributeMap) {
            // Removing an absent key is a no-op.
            if (attributeMap.containsKey(key)) {
                attributeMap.remove(key);
            }
        }
    }
}
