/*
 * A string key-value store that keeps its rows in the SQLite table CtripKeyValueStorage and holds
 * recently used entries in an in-memory ArrayMap. The public get, set and remove methods prefix
 * each key with a domain ("domain_key"). The synchronized private methods doGet, setKeyValue and
 * doRemove do the work and keep the cache and the table in step. An optional lifetime is stored as
 * a second row beside the value, and doGet checks it and deletes entries that are out of date. The
 * async variants run the same work inside a runnable handed to TaskController, and a single shared
 * instance holds the cache.
 */
package ctrip.business.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.support.v4.util.ArrayMap;

import ctrip.android.activity.task.TaskController;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.Arrays;
import java.util.List;

public class CTStorage {
    /**
     * Used in place of an empty or null domain, so ("", "k") and (null, "k") both become
     * "common_k".
     */
    private static final String DEFAULT_DOMAIN = "common";
    /**
     * Separates the lifetime in seconds from the start time in milliseconds inside an expiry
     * value, for example "60_1000".
     */
    private static final String EXPIRE_VALUE_STR = "_";
    /**
     * An expiry row sits in the same table under this prefix plus the full key, for example
     * "__expire__common_k".
     */
    private static final String EXPIRE_PREFIX = "__expire__";
    /**
     * Holds value rows and expiry rows under their full keys. It can hold empty or null entries
     * for keys the database lacked, and doGet treats those as a miss because it tests for
     * emptiness.
     */
    private ArrayMap<String,String> keyValueCache = new ArrayMap<>();;
    private CRNKeyValueDatebaseSupplier mReactDatabaseSupplier;
    private static CTStorage instance = null;

    /**
     * Creates the instance lazily on the first call. The constructor takes the database supplier
     * from CtripBaseApplication, so the application instance must exist first.
     */
    public static CTStorage getInstance() {
        if(instance==null){
            instance = new CTStorage();
        }
        return instance;
    }

    private CTStorage() {
        mReactDatabaseSupplier = CRNKeyValueDatebaseSupplier.getInstance(CtripBaseApplication.getInstance());
    }

    /**
     * Falls back to defaultValue when the key is empty, absent or out of date.
     */
    public String get(String domain, String key, String defaultValue){
        String ret = doGet(generateKeyWithDomain(key, domain));
        if(ret==null){
            ret = defaultValue;
        }
        return ret;
    }

    public interface ResultCallback{
        void onResult(String ret);
    }

    /**
     * The parameters run key then domain, the reverse of get. Nothing happens without a callback,
     * and both the lookup and the callback run inside the runnable given to TaskController.
     */
    public void getAsync(final String key, final String domain,
                         final String defaultValue, final ResultCallback resultCallback){
        if(resultCallback != null){
            TaskController.get().executeRunnableOnThread(new Runnable() {
                @Override
                public void run() {
                    String ret = doGet(generateKeyWithDomain(key, domain));
                    resultCallback.onResult(ret==null? defaultValue : ret);
                }
            });
        }
    }


    /**
     * Shares the instance lock with setKeyValue, doRemove and the clear paths, so a read never
     * sees the cache and the table half updated.
     */
    private synchronized String doGet(final String key) {
        if(StringUtil.isEmpty(key)) {
            return null;
        }
        String value = keyValueCache.get(key);
        String expireKey = getExpirePrefixKey(key);
        String expireVaule =null;
        // A non-empty cached value is used together with its cached expiry. An empty or missing
        // one falls through to the database.
        if(!StringUtil.isEmpty(value)) { // 缓存
            expireVaule = keyValueCache.get(expireKey);
        }else { //数据库
            value = getKeyValue(key);
            expireVaule = getKeyValue(getExpirePrefixKey(key));
            // Values of 1024 characters or more are never cached and are read from the table every
            // time. Empty results are cached together with their expiry row.
            if(keyValueCache != null && (StringUtil.isEmpty(value) || value.length() < 1024)) {
                keyValueCache.put(key, value);
                keyValueCache.put(expireKey, expireVaule);
            }
        }

        // Both the cache entries and the table rows are deleted, for the key and its expiry row,
        // and null is returned so callers get their default.
        if(isDataOutOfDate(expireVaule)) {
            if(keyValueCache != null) {
                keyValueCache.remove(key);
                keyValueCache.remove(expireKey);
                doRemove(new String[]{key, expireKey});
                value = null;
            }
        }
        return  value;
    }




    /**
     * Returns setKeyValue's result. Pass -1 as expireSeconds for no expiry.
     */
    public boolean set(String domain, String key, String value, long expireSeconds) {
        return setKeyValue(generateKeyWithDomain(key, domain), value, expireSeconds);
    }


    /**
     * Null is stored as "" because setKeyValue reads the value's length. The key is built before
     * the runnable runs, and the boolean result is dropped.
     */
    public void setAsync(String domain, String key, final String value, final long expireSeconds) {
        final String generateKey = generateKeyWithDomain(key, domain);
        TaskController.get().executeRunnableOnThread(new Runnable() {
            @Override
            public void run() {
                final String tmpValue = value==null? "" : value;
                setKeyValue(generateKey, tmpValue, expireSeconds);
            }
        });
    }


    /**
     * Example: "60_1000" expires at 60*1000 + 1000 = 61000 ms, and is out of date once
     * currentTimeMillis reaches that. Empty, malformed or unparsable values count as never
     * expiring.
     */
    private boolean isDataOutOfDate(String value) {
        boolean result = false;
        if(!StringUtil.isEmpty(value)){
            try {
                final String[] expireValueStrs = value.split(EXPIRE_VALUE_STR);
                if(expireValueStrs != null && expireValueStrs.length == 2) {
                    long lifecycle = Long.parseLong(expireValueStrs[0]);
                    long startTime = Long.parseLong(expireValueStrs[1]);
                    result = lifecycle*1000 + startTime > System.currentTimeMillis() ? false : true;
                }
            }catch (Exception e){
            }
        }
        return result;
    }

    /**
     * The value must be non-null, because its length is read; setAsync maps null to "". An
     * expireSeconds of -1 writes no expiry row and drops an earlier one. Returns false when the
     * database is unavailable, the key is empty or the SQL throws.
     */
    private synchronized boolean setKeyValue(String key, String value, long expireSeconds) {
        boolean result = true;
        if(ensureDatabase() && !StringUtil.isEmpty(key)) {
            keyValueCache.remove(key);
            if(value.length() < 1024) {
                keyValueCache.put(key, value);
            }
            // One compiled statement is used twice, first for the value row and then for the
            // expiry row, with its bindings cleared in between.
            String sql = "INSERT OR REPLACE INTO CtripKeyValueStorage VALUES (?, ?);";
            SQLiteStatement statement =
                    mReactDatabaseSupplier.get().compileStatement(sql);
            try {
                mReactDatabaseSupplier.get().beginTransaction();
                statement.bindString(1, key);
                statement.bindString(2, value);
                statement.execute();
                // Example: expireSeconds 3600 stores "3600_" plus the current millis under the
                // expiry key. Any value other than -1, including 0, writes an expiry row.
                if(expireSeconds != -1) {
                    statement.clearBindings();
                    String expireKey = getExpirePrefixKey(key);
                    String expireValue = expireSeconds + EXPIRE_VALUE_STR + System.currentTimeMillis();
                    statement.bindString(1, expireKey);
                    statement.bindString(2, expireValue);
                    keyValueCache.put(expireKey, expireValue);
                    statement.execute();
                } else {
                    keyValueCache.remove(getExpirePrefixKey(key));
                    mReactDatabaseSupplier.get().delete("CtripKeyValueStorage",
                            KeyValueUtil.buildKeySelection(1), new String[]{getExpirePrefixKey(key)});
                }
                // Without this call, endTransaction rolls back both writes.
                mReactDatabaseSupplier.get().setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil.e("React", e.getMessage(), e);
                result = false;
            } finally {
                try {
                    mReactDatabaseSupplier.get().endTransaction();
                }catch (Exception e) {
                    LogUtil.e("React", e.getMessage(), e);
                }
            }
        } else {
            result = false;
        }

        return result;
    }

    private String getExpirePrefixKey(String key) {
        return EXPIRE_PREFIX + key;
    }


    /**
     * Reads column 1 (the value) of the first matching row. Returns null when the database is
     * unavailable, the key is empty, no row matches or the read fails.
     */
    private String getKeyValue(String key) {
        String result = null;
        if(ensureDatabase() && !StringUtil.isEmpty(key)) {
            String selection = "key=?";
            String[] columns = {"key", "value"};
            Cursor cursor = mReactDatabaseSupplier.get().query(
                    "CtripKeyValueStorage",
                    columns,
                    selection,
                    new String[] {key},
                    null,
                    null,
                    null);
            try {
                if (!cursor.moveToFirst()) {
                    return result;
                }
                result = cursor.getString(1);
            } catch (Exception e) {
                LogUtil.e("React", e.getMessage(), e);
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Becomes a one-element multiRemove, so the expiry row is deleted along with the value.
     */
    public void remove(String domain, String key) {
        multiRemove(Arrays.asList(key), domain);
    }

    /**
     * Example: keys ["a","b"] with domain "d" give ["d_a","__expire__d_a","d_b","__expire__d_b"].
     * A null list or an unavailable database removes nothing.
     */
    public void multiRemove(List<String> keys, String domain) {
        if (keys != null && ensureDatabase()) {
            // each key is removed together with its expire key
            String[] keysTmp = new String[keys.size() * 2];
            for (int i = 0; i < keys.size(); i++) {
                keysTmp[2 * i] = generateKeyWithDomain(keys.get(i),domain);
                keysTmp[2 * i + 1] = getExpirePrefixKey(keysTmp[2 * i]);
            }
            doRemove(keysTmp);
        }
    }

    /**
     * Removes the keys from the cache first, then deletes all of them in one transaction with a
     * selection sized to keys.length. SQL errors are logged and swallowed.
     */
    private synchronized void doRemove(final String[] keys) {
        if (keys != null) {
            keyValueCache.removeAll(Arrays.asList(keys));
            try {
                mReactDatabaseSupplier.get().beginTransaction();
                mReactDatabaseSupplier.get().delete(
                        "CtripKeyValueStorage",
                        KeyValueUtil.buildKeySelection(keys.length),
                        keys);
                mReactDatabaseSupplier.get().setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil.e("React", e.getMessage(), e);
            } finally {
                try {
                    mReactDatabaseSupplier.get().endTransaction();
                }catch (Exception e) {
                    LogUtil.e("React", e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Runs as a task. The cache is cleared under the same lock as the synchronized methods, even
     * when the database clear fails or is skipped.
     */
    public void clear() {
        TaskController.get().executeRunnableOnThread(new Runnable() {
            @Override
            public void run() {
                if (mReactDatabaseSupplier.ensureDatabase()) {
                    try {
                        mReactDatabaseSupplier.clear();
                    } catch (Exception e) {
                        LogUtil.e("React", e.getMessage(), e);
                    }
                }
                synchronized (CTStorage.this) {
                    keyValueCache.clear();
                }
            }
        });
    }

    /**
     * Unlike clear, this runs on the calling thread under the instance lock and closes the
     * database instead of only emptying it.
     */
    public synchronized void clearSensitiveData() {
        mReactDatabaseSupplier.clearAndCloseDatabase();
        keyValueCache.clear();
    }

    private boolean ensureDatabase() {
        return mReactDatabaseSupplier.ensureDatabase();
    }

    /**
     * Example: ("city", "hotel") gives "hotel_city". An empty key gives null, so doGet returns
     * null and setKeyValue returns false.
     */
    private String generateKeyWithDomain(String key, String domain) {
        if(StringUtil.isEmpty(key)) {
            return null;
        }else if(StringUtil.isEmpty(domain)){
            return DEFAULT_DOMAIN + "_" + key;
        }else{
            return domain + "_" + key;
        }
    }
}
