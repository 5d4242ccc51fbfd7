package ctrip.business.orm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's SQLite databases by type: configDB names the file of a type, getInstance(type) opens it
 * on first use. Queries take bind maps: "#name#" becomes a bound parameter ("#name#%" binds the value
 * followed by %), "|name|" is replaced by the map's text as it is (a list literal the code builds).
 * Result rows fill the model's fields whose names match the column labels (case ignored).
 */
public class DbManage {

    public enum DBType {
        DB_Common
    }

    private static Context context;
    private static final Map<DBType, String> dbFiles = new EnumMap<DBType, String>(DBType.class);
    private static final Map<DBType, DbManage> instances = new EnumMap<DBType, DbManage>(DBType.class);
    private static final Pattern BIND = Pattern.compile("#(\\w+)#(%?)|\\|(\\w+)\\|");

    private final DBType type;
    private SQLiteDatabase database;

    private DbManage(DBType type) {
        this.type = type;
    }

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
    }

    public static synchronized void configDB(DBType type, String dbFileName) {
        dbFiles.put(type, dbFileName);
    }

    public static DbManage getInstance(Context ctx, DBType type) {
        if (context == null && ctx != null) {
            setContext(ctx);
        }
        return getInstance(type);
    }

    public static synchronized DbManage getInstance(DBType type) {
        DbManage manage = instances.get(type);
        if (manage == null) {
            manage = new DbManage(type);
            instances.put(type, manage);
        }
        if (context != null) {
            File file = manage.file();
            if (file != null && file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
        }
        return manage;
    }

    public static synchronized void closeAllDB() {
        for (DbManage manage : instances.values()) {
            manage.close();
        }
    }

    private File file() {
        String name = dbFiles.get(type);
        if (name == null || context == null) {
            return null;
        }
        return name.startsWith("/") ? new File(name) : context.getDatabasePath(name);
    }

    private synchronized SQLiteDatabase db() throws SqliteException {
        if (database == null || !database.isOpen()) {
            File file = file();
            if (file == null) {
                throw new SqliteException("database " + type + " is not configured");
            }
            database = SQLiteDatabase.openOrCreateDatabase(file, null);
        }
        return database;
    }

    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /** Rewrites the bind placeholders of sql into '?' and collects their arguments. */
    private static String bind(String sql, Map<String, Object> params, List<String> args) {
        Matcher m = BIND.matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            if (m.group(3) != null) {
                Object v = params == null ? null : params.get(m.group(3));
                m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? "" : String.valueOf(v)));
            } else {
                Object v = params == null ? null : params.get(m.group(1));
                args.add((v == null ? "" : String.valueOf(v)) + m.group(2));
                m.appendReplacement(sb, "?");
            }
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public <T> ArrayList<T> selectListByBindsParamsWithSqlString(Class<T> modelClass, Map<String, Object> params, String sql)
            throws SqliteException {
        List<String> args = new ArrayList<String>();
        String realSql = bind(sql, params, args);
        ArrayList<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = db().rawQuery(realSql, args.toArray(new String[0]));
            Map<String, Field> fields = fieldsOf(modelClass);
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    Field f = fields.get(cursor.getColumnName(i).toLowerCase());
                    if (f != null && !cursor.isNull(i)) {
                        setField(model, f, cursor, i);
                    }
                }
                result.add(model);
            }
        } catch (SqliteException e) {
            throw e;
        } catch (Exception e) {
            throw new SqliteException(realSql, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static Map<String, Field> fieldsOf(Class<?> c) {
        Map<String, Field> map = new HashMap<String, Field>();
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !map.containsKey(f.getName().toLowerCase())) {
                    f.setAccessible(true);
                    map.put(f.getName().toLowerCase(), f);
                }
            }
        }
        return map;
    }

    private static void setField(Object model, Field f, Cursor cursor, int i) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (t == String.class) {
            f.set(model, cursor.getString(i));
        } else if (t == int.class || t == Integer.class) {
            f.set(model, cursor.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(model, cursor.getLong(i));
        } else if (t == double.class || t == Double.class) {
            f.set(model, cursor.getDouble(i));
        } else if (t == float.class || t == Float.class) {
            f.set(model, cursor.getFloat(i));
        } else if (t == boolean.class || t == Boolean.class) {
            String s = cursor.getString(i);
            f.set(model, "1".equals(s) || "true".equalsIgnoreCase(s) || "T".equalsIgnoreCase(s));
        }
    }

    /** Rows of a query as column-name to text maps. */
    @SuppressWarnings("rawtypes")
    public ArrayList<HashMap> queryBySql(String sql) throws SqliteException {
        ArrayList<HashMap> result = new ArrayList<HashMap>();
        Cursor cursor = null;
        try {
            cursor = db().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.isNull(i) ? null : cursor.getString(i));
                }
                result.add(row);
            }
        } catch (SqliteException e) {
            throw e;
        } catch (Exception e) {
            throw new SqliteException(sql, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public void excuteBySql(SQLiteDatabase db, String sql) throws SqliteException {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            throw new SqliteException(sql, e);
        }
    }

    /** Runs the work in one transaction; any exception rolls it back and is thrown on. */
    public synchronized void doInOneTx(DB.IDoInTx work) throws SqliteException {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            work.doInTx(db);
            db.setTransactionSuccessful();
        } catch (SqliteException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new SqliteException("transaction failed", e);
        } finally {
            db.endTransaction();
        }
    }
}
