package ctrip.android.crunner.performance.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

/**
 * Memory figures in KB.
 */
public class MemoryUtil {

    /** {allocated, size, free} of the native heap. */
    public static long[] getNativeHeap() {
        return new long[]{Debug.getNativeHeapAllocatedSize() >> 10, Debug.getNativeHeapSize() >> 10,
                Debug.getNativeHeapFreeSize() >> 10};
    }

    /** {used, total, free} of the Java heap. */
    public static long[] getDalvikHeap() {
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory() >> 10;
        long free = runtime.freeMemory() >> 10;
        return new long[]{total - free, total, free};
    }

    /** {dalvik, native, total} private dirty pages. */
    public static long[] getPrivDirty(Context context) {
        Debug.MemoryInfo info = getMemoryInfo(context);
        if (info == null) {
            return new long[]{0, 0, 0};
        }
        return new long[]{info.dalvikPrivateDirty, info.nativePrivateDirty, info.getTotalPrivateDirty()};
    }

    /** {dalvik, native, total} proportional set size. */
    public static long[] getPss(Context context) {
        Debug.MemoryInfo info = getMemoryInfo(context);
        if (info == null) {
            return new long[]{0, 0, 0};
        }
        return new long[]{info.dalvikPss, info.nativePss, info.getTotalPss()};
    }

    private static Debug.MemoryInfo getMemoryInfo(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] infos = am == null ? null : am.getProcessMemoryInfo(new int[]{Process.myPid()});
            if (infos != null && infos.length > 0 && infos[0] != null) {
                return infos[0];
            }
        } catch (Exception ignored) {
        }
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        return info;
    }
}
