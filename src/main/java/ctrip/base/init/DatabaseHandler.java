/*
 * Gives each business database a base that registers its type and file name with DbManage at
 * construction and answers whether its files exist on disk. Subclasses override the upgrade and
 * cache-clean hooks, whose defaults do nothing and report true.
 */
package ctrip.base.init;

import android.content.Context;
import android.os.Build;

import ctrip.business.controller.BusinessController;
import ctrip.business.orm.DB;
import ctrip.business.orm.DbManage;
import ctrip.business.util.DeviceInfoUtil;

import java.io.File;

public abstract class DatabaseHandler {
    private DbManage.DBType dbType;
    private String dbFileName;
    public static File fileUserinfoDb = null;

    /**
     * Calls the overridable getDbFileName, so a subclass override runs here before the subclass's
     * own field initializers.
     */
    public DatabaseHandler(DbManage.DBType dbType, String dbFileName) {
        this.dbFileName = dbFileName;
        this.dbType = dbType;
        DbManage.configDB(dbType, getDbFileName());
    }

    /**
     * Registers each type with the file name at the same index; if the array lengths differ
     * nothing is registered. The single-file fields stay unset, so getDbType and getDbFileName
     * return null.
     */
    public DatabaseHandler(DbManage.DBType[] dbType, String[] dbFileName) {
        if (dbType.length == dbFileName.length) {
            for (int i = 0; i < dbFileName.length; i++) {
                DbManage.configDB(dbType[i], dbFileName[i]);
            }
        }
    }


    public static DB getUserInfoDB(Context context) {
        return null;
    }

    public DbManage.DBType getDbType() {
        return dbType;
    }

    public String getDbFileName() {
        return dbFileName;
    }

    public boolean upgradeDatabase(Context context) {
        return true;
    }

    public boolean cleanDatabaseCache(Context context) {
        return true;
    }

    /**
     * From API 16 the path comes from the application's database directory; older versions build a
     * fixed path from the package data directory.
     */
    public boolean isDbFileExist() {
        boolean bExist = false;

        File file;
        if (DeviceInfoUtil.getSDKVersionInt() >= Build.VERSION_CODES.JELLY_BEAN) {
            file = BusinessController.getApplication().getDatabasePath(dbFileName);
        } else {
            String fileDir = "/data/data/ctrip.android.view/databases" + File.separator + dbFileName;
            file = new File(fileDir);
        }
        if (file != null && file.exists()) {
            bExist = true;
        }

        return bExist;
    }

    public boolean isDbFileExist(String dbFileName) {
        boolean bExist = false;

        File file;
        if (DeviceInfoUtil.getSDKVersionInt() >= Build.VERSION_CODES.JELLY_BEAN) {
            file = BusinessController.getApplication().getDatabasePath(dbFileName);
        } else {
            String fileDir = "/data/data/ctrip.android.view/databases" + File.separator + dbFileName;
            file = new File(fileDir);
        }
        if (file != null && file.exists()) {
            bExist = true;
        }

        return bExist;
    }

    /**
     * True only if every named file exists; it stops at the first missing one. An empty array
     * gives true.
     */
    public boolean isDbFileExist(String[] dbFileName) {
        boolean bExist = true;
        int nLen = dbFileName.length;
        for (int i = 0; i < nLen; i++) {
            File file;
            if (DeviceInfoUtil.getSDKVersionInt() >= Build.VERSION_CODES.JELLY_BEAN) {
                file = BusinessController.getApplication().getDatabasePath(dbFileName[i]);
            } else {
                String fileDir = "/data/data/ctrip.android.view/databases" + File.separator + dbFileName[i];
                file = new File(fileDir);
            }
            if (file == null || !file.exists()) {
                bExist = false;
                break;
            }
        }

        return bExist;
    }
}
