/*
 * Copies the common database file from a bundled raw resource, once for each value of
 * BusinessCommonParameter.VERSION. A SharedPreferences flag records whether the copy is still due.
 * upgradeDatabase checks that flag and calls initCommonDB, which writes the file and then clears
 * the flag. If an IOException occurs, the partial file is deleted and the flag stays set, so the
 * next upgrade tries again. The file location depends on the SDK version.
 */
package ctrip.business.database;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.base.init.DatabaseHandler;
import ctrip.business.R;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.orm.DbManage;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CommonDataBaseHandler extends DatabaseHandler {

    public static final String KCommonDBName = "ctrip_common.db";

    public static final String GET_COMMON_DB_HANDLER = "common/db/getDatabaseHandler";
    public CommonDataBaseHandler(DbManage.DBType type, String dbFullName) {
        super(type, dbFullName);
    }

    /**
     * Returns true when no copy is due for this version; otherwise it returns whether the copy
     * succeeded.
     */
    @Override
    public boolean upgradeDatabase(Context context) {
        boolean result = true;
        if (isNeedDBCopy()) {
            result = initCommonDB();
        }
        return result;
    }

    @Override
    public boolean cleanDatabaseCache(Context context) {
        return super.cleanDatabaseCache(context);
    }

    /**
     * The flag is saved only after writeCommonDB returns, so a failed copy leaves the flag set for
     * a retry.
     */
    private boolean initCommonDB() {
        boolean isSuccess = false;
        try {
            writeCommonDB();
            saveStatus();
            isSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
            deleteCommonDB();
        }

        return isSuccess;
    }

    private void deleteCommonDB() {
        File dbCommonFile = null;
        // From Jelly Bean on, the path comes from Context.getDatabasePath; older SDKs use a fixed
        // path under /data/data.
        if (DeviceInfoUtil.getSDKVersionInt() >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            dbCommonFile = BusinessController.getApplication().getDatabasePath(KCommonDBName);
        }
        else {
            dbCommonFile = new File("/data/data/ctrip.android.view/databases/" + KCommonDBName);
        }
        if (dbCommonFile != null && dbCommonFile.exists()) {
            dbCommonFile.delete();
        }
    }

    /**
     * Deletes any existing file first, so the copy always starts from an empty file rather than
     * mixing with an old one.
     */
    private void writeCommonDB() throws IOException {
        File dbCommonFile = null;
        if (DeviceInfoUtil.getSDKVersionInt() >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            dbCommonFile = BusinessController.getApplication().getDatabasePath(KCommonDBName);
        }
        else {
            dbCommonFile = new File("/data/data/ctrip.android.view/databases/" + KCommonDBName);
        }
        if (dbCommonFile != null && dbCommonFile.exists()) {
            dbCommonFile.delete();
        }

        if (!dbCommonFile.exists()) {
            // The open DbManage instance for the common database is closed before its file is
            // overwritten.
            DbManage.getInstance(BusinessController.getApplication(), DbManage.DBType.DB_Common).close();
            FileOutputStream fos = new FileOutputStream(dbCommonFile);
            InputStream is = BusinessController.getApplication().getResources().openRawResource(R.raw.ctrip_common);
            // The resource is copied in chunks until the end of the stream is reached.
            if (!FileUtil.copyFile(is, fos)) {
                throw new IOException("copy of " + KCommonDBName + " failed");
            }
        }
    }

    /**
     * The key includes VERSION, so every new version starts with an unset key that defaults to
     * true and forces one copy.
     */
    private boolean isNeedDBCopy() {
        SharedPreferences spref = BusinessController.getApplication().getSharedPreferences("CommonDB", Context.MODE_PRIVATE);
        String key = "CommonDBCopy_" + BusinessCommonParameter.VERSION;
        return spref.getBoolean(key, true);
    }

    private void saveStatus() {
        SharedPreferences spref = BusinessController.getApplication().getSharedPreferences("CommonDB", Context.MODE_PRIVATE);
        String key = "CommonDBCopy_" + BusinessCommonParameter.VERSION;
        SharedPreferences.Editor editor = spref.edit();
        editor.putBoolean(key, false);
        // commit writes synchronously, so the flag is stored before upgradeDatabase returns.
        editor.commit();
    }
}
