// Stand-in for the Tinker hot-patch engine's log, which Bugly's upgrade SDK sets and writes to;
// Tinker is not served, and no patch is ever loaded here.
package com.tencent.tinker.lib.util;

import android.util.Log;

public class TinkerLog {
    public interface TinkerLogImp {
        void v(String tag, String format, Object... args);

        void i(String tag, String format, Object... args);

        void w(String tag, String format, Object... args);

        void d(String tag, String format, Object... args);

        void e(String tag, String format, Object... args);

        void printErrStackTrace(String tag, Throwable tr, String format, Object... args);
    }

    private static TinkerLogImp imp;

    public static void setTinkerLogImp(TinkerLogImp logImp) {
        imp = logImp;
    }

    private static String text(String format, Object... args) {
        return args == null || args.length == 0 ? format : String.format(format, args);
    }

    public static void d(String tag, String format, Object... args) {
        if (imp != null) imp.d(tag, format, args); else Log.d(tag, text(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        if (imp != null) imp.i(tag, format, args); else Log.i(tag, text(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        if (imp != null) imp.w(tag, format, args); else Log.w(tag, text(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        if (imp != null) imp.e(tag, format, args); else Log.e(tag, text(format, args));
    }
}
