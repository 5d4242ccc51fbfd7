/*
 * Caches strings and serialized objects in two in-memory LruCache instances that sit in front of
 * files in the "ddt_cache_file" folder of the app's files directory. It can also store
 * Base64-encoded serialized objects through AndroidUtil's string storage. Writes put the value in
 * memory first and then on disk; reads return the memory entry when present, and otherwise load
 * the file and cache what they read. Every method is synchronized on the class, so a save and a
 * read never interleave. Most failures are swallowed and show up only as a null result or a write
 * that did not happen.
 */
package ctrip.link.ctlocal.util;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SAVE {
    /**
     * Each entry counts as 1, so this cache holds at most 30 objects, whatever their size, before
     * it evicts the least recently used one.
     */
    private static LruCache<String, Object> mObjMemoryLruCache = new LruCache<String, Object>(30) {
        @Override
        protected int sizeOf(String key, Object value) {
            return 1;
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Object oldValue, Object newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            // This is logged for evictions, explicit removals and replacements by put alike.
            DdtLogUtil.e("LruCache移除对象缓存" + key);
        }
    };
    /**
     * The limit is an eighth of the runtime's current total memory. sizeOf measures each string by
     * its encoded byte length, so one large string can push out several small ones.
     */
    private static LruCache<String, String> mMemoryLruCache = new LruCache<String, String>((int) Runtime.getRuntime().totalMemory() / 8) {
        @Override
        protected void entryRemoved(boolean evicted, String key, String oldValue, String newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            DdtLogUtil.e("LruCache移除字符串缓存" + key);
        }

        @Override
        protected int sizeOf(String key, String value) {
            return value.getBytes().length;
        }
    };
    //对象缓存数量
    private final static int cacheObjNum = 30;
    private final static String CACHENAME = "ddt_cache";//默认缓存名

    //将对象序列化保存到Sp
    public static synchronized void saveObjectToSp(Context context, String spKey, Object object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The object and everything it references must be Serializable. Otherwise writeObject
            // throws, the empty catch swallows the exception, and nothing is stored.
            ObjectOutputStream os = new ObjectOutputStream(bos);
            os.writeObject(object);
            // NO_WRAP keeps the encoded value on one line, and the read below decodes with the
            // same flag.
            String res = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
            AndroidUtil.putString(context, spKey, res);
        } catch (Exception e) {
        }
    }

    //读取序列化对象
    public static synchronized Object readObjectFromSp(Context context, String spKey) {
        Object obj = null;
        try {
            String res = AndroidUtil.getString(context, spKey);
            // Bad Base64, or data that can no longer be deserialized, ends in the catch, and the
            // method returns null.
            byte[] base64 = Base64.decode(res.getBytes(), Base64.NO_WRAP);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            ObjectInputStream bis = new ObjectInputStream(bais);
            obj = bis.readObject();
        } catch (Exception e) {

        }
        return obj;
    }

    //保存到文件中（序列化）
    public static synchronized void saveObjectToFile(Context context, String fileName, Object object) {
        if (!TextUtils.isEmpty(fileName) && object != null) {
            // The memory entry holds the very instance the caller passed in, so later changes to
            // that object show up in reads without saving again.
            mObjMemoryLruCache.put(fileName, object);
        }
        FileOutputStream bos = null;
        ObjectOutputStream os = null;
        try {
            File pathName = new File(context.getFilesDir().getAbsolutePath() + "/ddt_cache_file");
            if (!pathName.exists()) {
                pathName.mkdirs();
            }
            File file = new File(pathName, fileName);
            bos = new FileOutputStream(file);
            os = new ObjectOutputStream(bos);
            os.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the cache entry and deletes any partly written file, so a later read returns
            // neither half-written data nor an object that never reached disk.
            if (!TextUtils.isEmpty(fileName)) {
                mObjMemoryLruCache.remove(fileName);
                new File(context.getFilesDir().getAbsolutePath() + "/ddt_cache_file", fileName).delete();
            }
        } finally {
            try {
                // 先关闭对象流，使缓冲的数据写入文件
                if (os != null) {
                    os.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
            }
        }
    }

    //从文件读取对象（序列化数据）
    public static synchronized Object readObjectFromFile(Context context, String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            // Returns the cached instance itself, not a fresh copy read from disk.
            Object obj = mObjMemoryLruCache.get(fileName);
            if (obj != null) {
                return obj;
            }
        }
        FileInputStream in = null;
        ObjectInputStream oin = null;
        Object obj = null;
        try {
            File file = new File(context.getFilesDir().getAbsolutePath() + "/ddt_cache_file", fileName);
            if (!file.exists()) {
                // A missing file returns null, and nothing is cached.
                return null;
            }
            in = new FileInputStream(file);
            oin = new ObjectInputStream(in);
            obj = oin.readObject();
            // Only a non-null result is cached, so a file that fails to deserialize is read from
            // disk again on every call.
            if (!TextUtils.isEmpty(fileName) && obj != null) {
                mObjMemoryLruCache.put(fileName, obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (oin != null) {
                    oin.close();
                }
            } catch (Exception e) {
            }
        }
        return obj;
    }

    //保存字符串到文件
    public static synchronized void saveStringToFile(Context context, String fileName, String object) {
        // Empty strings are still written to disk but are not cached.
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(object)) {
            mMemoryLruCache.put(fileName, object);
        }
        FileOutputStream bos = null;
        try {
            File pathName = new File(context.getFilesDir().getAbsolutePath() + "/ddt_cache_file");
            if (!pathName.exists()) {
                pathName.mkdirs();
            }
            File file = new File(pathName, fileName);
            bos = new FileOutputStream(file);
            bos.write(object.getBytes());
        } catch (Exception e) {

        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
            }
        }
    }

    //从文件中读取字符串
    public static synchronized String readStringFromFile(Context context, String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            String obj = mMemoryLruCache.get(fileName);
            // An empty cached value counts as a miss, and empty file contents are never cached, so
            // they are read from disk each time.
            if (!TextUtils.isEmpty(obj)) {
                return obj;
            }
        }
        FileInputStream in = null;
        String obj = null;
        try {
            File file = new File(context.getFilesDir().getAbsolutePath() + "/ddt_cache_file", fileName);
            if (!file.exists()) {
                return null;
            }
            in = new FileInputStream(file);
            // available() is taken as the file length and the whole file is read in one call; the
            // bytes are then decoded as UTF-8.
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            obj = new String(buffer, "UTF-8");
            if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(obj)) {
                mMemoryLruCache.put(fileName, obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
        return obj;
    }

    //获取文件保存的时间
    public static synchronized String getSaveFileTime(Context context, String fileName) {
        try {
            File file = new File(context.getFilesDir().getAbsolutePath() + "/ddt_cache_file", fileName);
            if (file.exists()) {
                // The last-modified time is formatted in the default time zone, with milliseconds;
                // a missing file or any exception returns null.
                long t = file.lastModified();
                SimpleDateFormat df = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS");
                Date date = new Date(t);
                String changetime = df.format(date);
                return changetime;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public synchronized static LruCache<String, Object> getmObjMemoryLruCache() {
        return mObjMemoryLruCache;
    }

    /**
     * Replacing a cache drops the old entries from all later lookups; files on disk are
     * unaffected.
     */
    public synchronized static void setmObjMemoryLruCache(LruCache<String, Object> mObjMemoryLruCache) {
        SAVE.mObjMemoryLruCache = mObjMemoryLruCache;
    }

    public synchronized static LruCache<String, String> getmMemoryLruCache() {
        return mMemoryLruCache;
    }

    public synchronized static void setmMemoryLruCache(LruCache<String, String> mMemoryLruCache) {
        SAVE.mMemoryLruCache = mMemoryLruCache;
    }

}
