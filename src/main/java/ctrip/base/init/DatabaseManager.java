/*
 * Runs per-business database upgrades and cache cleaning by asking the bus for each business's
 * DatabaseHandler and skipping any that return none. Upgrades are split by priority: auto-load
 * businesses upgrade at once, while lazy-load ones upgrade only when their bundle is already opted
 * or once it is installed, or at once in debuggable builds. Upgrades happen only in the main
 * process.
 */
package ctrip.base.init;

import android.content.Context;

import ctrip.android.bundle.config.BundleConfigFactory;
import ctrip.android.bundle.config.BundleConfigModel;
import ctrip.android.bundle.framework.BundleCore;
import ctrip.android.bundle.runtime.BundleInstalledListener;
import ctrip.base.core.bus.Bus;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.util.AppInfoUtil;

import java.util.ArrayList;

public class DatabaseManager {

    public final static int Database_Priority_AutoLoad = 1; // 自动加载
    public final static int Database_Priority_LazyLoad = 2; // 懒加载

    static class DatabasePriorty {
        public DatabasePriorty(String buName, int level) {
            this.busName = buName;
            this.level = level;
        }

        public String busName;
        public int level;
    }

    /**
     * Iteration follows insertion order, so auto-load businesses are visited in the order added
     * here; the list is filled once and never changed.
     */
    private static ArrayList<DatabasePriorty> buDatabaseBusNameList = new ArrayList<DatabasePriorty>();

    static {
        buDatabaseBusNameList.add(new DatabasePriorty("common", Database_Priority_AutoLoad));
        buDatabaseBusNameList.add(new DatabasePriorty("hotel", Database_Priority_AutoLoad));
        buDatabaseBusNameList.add(new DatabasePriorty("flight", Database_Priority_AutoLoad));
        buDatabaseBusNameList.add(new DatabasePriorty("train", Database_Priority_LazyLoad));
        buDatabaseBusNameList.add(new DatabasePriorty("payment", Database_Priority_LazyLoad));
        buDatabaseBusNameList.add(new DatabasePriorty("destination", Database_Priority_LazyLoad));
        buDatabaseBusNameList.add(new DatabasePriorty("schedule", Database_Priority_LazyLoad));
    }

    /**
     * 仅在主进程中，按优先级分别执行每个BU单独的数据库升级
     */
    public static void doDatabaseUpgradeWithPriority(Context context, int level) {
        if (!isMainProcess())
            return;
        for (DatabasePriorty priorty : buDatabaseBusNameList) {
            if (priorty.level == level) {
                // Each business is reached through the bus route formed as its name followed by
                // "/db/getDatabaseHandler", for example "hotel/db/getDatabaseHandler".
                DatabaseHandler dbHandler = (DatabaseHandler) Bus.callData(context, priorty.busName + "/db/getDatabaseHandler");
                if (dbHandler != null) {
                    dbHandler.upgradeDatabase(context);
                }
            }
        }
    }

    /**
     * The main process is the one whose name equals the package name; a null process name counts
     * as not main.
     */
    public static boolean isMainProcess() {
        String processName = AppInfoUtil.getProcessName(CtripBaseApplication.getInstance());
        return processName != null && processName.equals(CtripBaseApplication.getInstance().getPackageName());
    }

    /**
     * 执行每个BU单独的数据库升级；懒加载的BU在其bundle已优化或安装后再升级
     */
    public static void doDatabaseUpgrade(final Context context) {
        // auto first part
        doDatabaseUpgradeWithPriority(context, Database_Priority_AutoLoad);
        // lazy load part
        if (AppInfoUtil.isApkDebugable()) {
            // In debuggable builds lazy-load businesses are upgraded immediately, and they can be
            // upgraded again by the loop and listener below.
            doDatabaseUpgradeWithPriority(context, Database_Priority_LazyLoad);
        }

        // Lazy-load businesses whose bundle is already opted are upgraded now, since no install
        // callback may arrive for them.
        for (DatabasePriorty priorty : buDatabaseBusNameList) {
            if (priorty.level == Database_Priority_LazyLoad) {
                BundleConfigModel bundle = BundleConfigFactory.getBundleConfigModelByModuleName(priorty.busName);
                if (isMainProcess() && bundle != null && BundleCore.getInstance().isBundleOpted(bundle.packageName)) {
                    DatabaseHandler dbReHandler = (DatabaseHandler) Bus.callData(context, priorty.busName + "/db/getDatabaseHandler");
                    if (dbReHandler != null) {
                        dbReHandler.upgradeDatabase(context);
                    }
                }
            }
        }

        // Handles bundles installed later: the installed package is matched to a lazy-load
        // business by package name, ignoring case, and the process check is repeated on each
        // callback.
        BundleCore.getInstance().addBundleLazyLoadListener(new BundleInstalledListener() {
            @Override
            public void onBundleInstalled(String packageName) {
                if (!isMainProcess())
                    return;
                for (DatabasePriorty priorty : buDatabaseBusNameList) {
                    if (priorty.level == Database_Priority_LazyLoad) {
                        BundleConfigModel bundle = BundleConfigFactory.getBundleConfigModelByModuleName(priorty.busName);
                        if (bundle != null && bundle.packageName.equalsIgnoreCase(packageName)) {
                            DatabaseHandler dbHandler = (DatabaseHandler) Bus.callData(context, priorty.busName + "/db/getDatabaseHandler");
                            if (dbHandler != null) {
                                dbHandler.upgradeDatabase(context);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 清理每个BU的数据库缓存
     */
    public static boolean doDatabaseCacheClean(Context context) {
        // Visits every business regardless of priority and without a main-process check; the
        // result is always true whatever the handlers return.
        for (DatabasePriorty priorty : buDatabaseBusNameList) {
            DatabaseHandler dbHandler = (DatabaseHandler) Bus.callData(context, priorty.busName + "/db/getDatabaseHandler");
            if (dbHandler != null) {
                dbHandler.cleanDatabaseCache(context);
            }
        }
        return true;
    }

}
