package ctrip.business.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;

import com.ctrip.android.asyncimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import ctrip.base.logical.util.CtripApplicationInitUtil;
import ctrip.foundation.FoundationContextHolder;

/**
 * Facts about this app and its process: process name, version, debuggable flag, screen, storage and memory sizes.
 */
public class AppInfoUtil {

    private static Context context() {
        return FoundationContextHolder.context;
    }

    /** The name of the process the given context runs in (the package name, i.e. the main process, when the system does not list it). */
    public static String getProcessName(Context context) {
        int pid = Process.myPid();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list != null) {
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        } catch (Exception e) {
        }
        return context.getPackageName();
    }

    public static boolean isMainProcess(Context context) {
        String name = getProcessName(context);
        return name == null || name.length() == 0 || name.equals(context.getPackageName());
    }

    public static boolean isApkDebugable() {
        try {
            ApplicationInfo info = context().getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName == null ? "" : pi.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isAppOnForeground() {
        try {
            Context context = context();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list != null) {
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.processName.equals(context.getPackageName())) {
                        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static String getTopActivityName(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && tasks.size() > 0) {
                ComponentName top = tasks.get(0).topActivity;
                return top == null ? "" : top.getClassName();
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static int getScreenWidth() {
        return context().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return context().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Sets the image loader up the way the application does, when nothing has done so yet. */
    public static void checkAndInitImageLoader() {
        if (!ImageLoader.getInstance().isInited()) {
            CtripApplicationInitUtil.initImageLoader(context());
        }
    }

    private static long availableBytes(File path) {
        StatFs stat = new StatFs(path.getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    private static long totalBytes(File path) {
        StatFs stat = new StatFs(path.getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /** Free internal storage, in bytes. */
    public static long getDiskAvailableSize() {
        try {
            return availableBytes(Environment.getDataDirectory());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getDiskTotalSize() {
        try {
            return totalBytes(Environment.getDataDirectory());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Free external storage, in bytes (0 without a mounted card). */
    public static long getSDAvailableSize() {
        try {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return 0;
            }
            return availableBytes(Environment.getExternalStorageDirectory());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getSDTotalSize() {
        try {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return 0;
            }
            return totalBytes(Environment.getExternalStorageDirectory());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Free memory of the device, in bytes. */
    public static long getAvailableMemory() {
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    public static long getTotalMemorySize() {
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.totalMem;
    }
}
