/*
 * Creates a home-screen launcher shortcut on a background thread when the app's version code
 * differs from the one kept in default SharedPreferences, then stores the new code. hasShortcut
 * first looks for a row titled with the app label in the launcher settings provider, choosing the
 * URI by API level. If none is found, it falls back to the first provider guarded by the launcher
 * READ_SETTINGS permission. The shortcut itself is requested through the INSTALL_SHORTCUT
 * broadcast and opens the splash activity.
 */
package ctrip.base.init;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import ctrip.android.view.splash.CtripSplashActivity;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.R;
import ctrip.foundation.util.StringUtil;

import java.util.List;

/**
 * 桌面快捷方式的初始化操作放到线程里执行
 */
public final class AppShortcutInit {
    /**
     * Preference key for the version code seen on the last run; reads return 0 when it was never
     * stored.
     */
    private static final String VERSION_CODE = "shortcut_version_code";


    public static void asyncInitShortcut(Context context) {
        // Only the application context is captured, so the thread keeps no reference to the
        // caller's context.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences mSharedPreferences =  PreferenceManager.getDefaultSharedPreferences(appContext);
                int currentCode = getVersionCode(appContext);
                int historyCode = mSharedPreferences.getInt(VERSION_CODE, 0);
                // 正常更新安装先判断是否存在快捷方式,不存在就创建
                if (currentCode != historyCode && (!hasShortcut(appContext))&& !CtripBaseApplication.getInstance().isPreInstall){
                    addShortcutEvent(appContext);
                }
                // 卸载之后重新安装还是要存version_code,所以此处判断不等则更新
                if(currentCode != historyCode){
                    mSharedPreferences.edit().putInt(VERSION_CODE,currentCode).commit();
                }
            }
        }).start();

    }

    /**
     * 增加快捷方式
     */
    private static void addShortcutEvent(Context context) {
        // Launcher broadcast; the duplicate extra set to false asks the launcher not to add a
        // second copy.
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getAppLabel(context));
        shortcutIntent.putExtra("duplicate", false);
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        String pkgName = context.getPackageName();
        // The shortcut names the splash activity explicitly, so it does not depend on which
        // activity is marked as the launcher activity.
        mainIntent.setComponent(new ComponentName(pkgName, CtripSplashActivity.class.getCanonicalName()));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent);
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
                context, R.drawable.common_ic_launcher);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        context.sendBroadcast(shortcutIntent);
    }

    private static int getVersionCode(Context context)
    {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 0 means the package info could not be read.
        return 0;
    }

    private static String getAppLabel(Context context) {
        String sLabelName = "";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            0);
            PackageManager pm = context.getPackageManager();
            sLabelName = pm.getApplicationLabel(applicationInfo).toString();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to the app_name resource when the package manager gives no label or throws.
        if (StringUtil.emptyOrNull(sLabelName)) {
            sLabelName = context.getString(R.string.app_name);
        }
        return sLabelName;
    }

    private static  boolean hasShortcut(Context context)
    {
        boolean result = false;
        try {
            String uriStr;
            // The stock launcher's provider authority differs by platform generation, so the URI
            // is chosen by API level.
            if (Build.VERSION.SDK_INT < 8) { // Android 2.1.x(API 7)以及以下的
                uriStr = "content://com.android.launcher.settings/favorites?notify=true";
            } else if (Build.VERSION.SDK_INT < 19) { // Android 2.2(API 8)到 4.3(API 18) 的
                uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
            } else { // 4.4(API 19)及以上的
                uriStr = "content://com.android.launcher3.settings/favorites?notify=true";
            }

            result = queryCursor(context,uriStr);

            // Other launchers use their own authority, which is found by scanning the installed
            // providers for the READ_SETTINGS read permission.
            if(!result){
                result = false;
                String readPermission = "com.android.launcher.permission.READ_SETTINGS";
                String authority = getAuthority(context,readPermission);
                if(!TextUtils.isEmpty(authority)){

                    uriStr = "content://"+authority+"/favorites?notify=true";
                    result = queryCursor(context,uriStr);
                }
            }

        }catch (Exception e){
            result = false;
        }

        return result;
    }

    private static boolean queryCursor(Context context,String uriStr){
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        try{
            // Matches rows whose title equals the current app label, so a shortcut saved under a
            // different label counts as missing.
            cursor = resolver.query(Uri.parse(uriStr), new String[] { "title", "iconResource"}, "title=?",
                    new String[] { getAppLabel(context)}, null);
            if (cursor != null && cursor.getCount() > 0){
                return true;
            }else{
                return false;
            }
        }catch (Exception e){
            // Any exception, such as a provider that cannot be queried, counts as no shortcut.
            return false;
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
    }

    /**
     * 根据权限查询出设定此权限的包的authority字段
     * @param permission
     */
    private static String getAuthority(Context context,String permission) {
        String authority = null;
        if (permission != null) {
            List<PackageInfo> packs = context.getPackageManager()
                    .getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packs != null) {
                for (PackageInfo pack : packs) {
                    ProviderInfo[] providers = pack.providers;
                    if (providers != null) {
                        for (ProviderInfo provider : providers) {
                            // The first provider in the installed-package list whose
                            // readPermission matches wins; the result is null when none matches.
                            if (permission.equals(provider.readPermission)) {
                                authority = provider.authority;
                                return authority;
                            }
                        }
                    }
                }
            }
        }
        return authority;
    }

}
