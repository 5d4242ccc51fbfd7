/*
 * Keeps process-wide static state, namely the application context and the current login info, and
 * adds small helpers: a login check, user ID masking, timestamp normalising and parsing, recursive
 * deletion and a main-process check. The statics are unsynchronised, so setContext and
 * setCTLoginInfo must run before anything reads them; until then getContext and getCTLoginInfo
 * return null.
 */
package ctrip.android.imlib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import ctrip.android.imlib.model.CTLoginInfo;

import java.io.File;
import java.util.List;

public class CommonUtil {
    public static final long BEGIN_TIMESSTAMP = 0;

    private static CTLoginInfo loginInfo;
    private static Context mContext;
    private static boolean mainProcess = false;

    public static Context getContext() {
        return mContext;
    }

    public static void setContext(Context context) {
        // Keeps the application context, not the one passed in, so this static field does not pin
        // a short-lived context; a null argument throws here.
        mContext = context.getApplicationContext();
    }

    public static void setCTLoginInfo(CTLoginInfo info) {
        loginInfo = info;
    }

    public static CTLoginInfo getCTLoginInfo() {
        return loginInfo;
    }

    public static void destroyCTLoginInfo() {
        loginInfo = null;
    }

    /**
     * Info whose user ID or password is empty counts as logged out.
     */
    public static boolean isLogin() {
        return loginInfo != null
                && !TextUtils.isEmpty(getUserId())
                && !TextUtils.isEmpty(getPassword());
    }

    public static String getUserId() {
        return loginInfo != null ? loginInfo.getUserID() : "";
    }

    public static String getPassword() {
        return loginInfo != null ? loginInfo.getPassword() : "";
    }

    /**
     * True only when first is strictly smaller; equal values give false.
     */
    public static boolean isAfter(long first, long second) {
        return first < second;
    }

    /**
     * 将13位或者10位的时间戳转换成13位的
     * 如果是13位，则直接返回
     * 如果是10位，则乘以1000
     */
    public static long timestampToMills(long timestamp) {
        // Decides by decimal digit count: 123456789 has 9 digits and becomes 123456789000, while
        // 13 or more digits pass unchanged.
        String string = timestamp + "";
        if (string.length() < 13) {
            timestamp = timestamp * 1000;
        }
        return timestamp;
    }

    /**
     * 删除文件夹
     */
    public static void deleteFolderAndFile(File file) {
        // Children go before their directory, since a non-empty directory cannot be deleted; a
        // missing path matches neither branch, and failed deletes are ignored.
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                deleteFolderAndFile(f);
            }
            file.delete();
        }
    }

    public static long getLastSyncTimestampServer(String syncTimestampServer) {
        long lastSyncTimestampServer = 0;
        // Null, empty or non-numeric input all give 0.
        if (!TextUtils.isEmpty(syncTimestampServer)) {
            try {
                lastSyncTimestampServer = Long.parseLong(syncTimestampServer);
            } catch (Exception e) {
            }
        }
        return lastSyncTimestampServer;
    }

    public static String encryptUID(String uid) {
        // Keeps a third at the head, writes headCount + 1 stars, then any tail: "ab" gives "a*",
        // "abcd" gives "a**d", "abcdef" gives "ab***f". Null, empty and one-character IDs come
        // back unchanged.
        if (!TextUtils.isEmpty(uid) && uid.length() != 1) {
            if (uid.length() == 2) {
                uid = uid.charAt(0) + "*";
            } else {
                int headCount = uid.length() / 3;
                StringBuilder sb = new StringBuilder();
                sb.append(uid.subSequence(0, headCount));
                int middleCount = Math.min(headCount + 1, uid.length() - headCount);
                for (int i = 0; i < middleCount; i++) {
                    sb.append('*');
                }
                int tailBeginIndex = headCount + middleCount;
                if (tailBeginIndex == uid.length()) {
                    uid = sb.toString();
                } else {
                    sb.append(uid.subSequence(tailBeginIndex, uid.length()));
                    uid = sb.toString();
                }
            }
        }
        return uid;
    }

    /**
     * 返回是否主进程
     */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return true;
        }

        // Only a true result is cached; while false, the name is looked up on every call.
        if (!mainProcess) {
            String curPrcessName = getProcessName(context);
            // An empty name, returned when no running process has this pid, gives false.
            mainProcess = curPrcessName.equals(context.getPackageName());
        }
        return mainProcess;
    }


    /**
     * 获得进程名
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List aps = am.getRunningAppProcesses();
            if (aps != null) {
                for (Object ap : aps) {
                    ActivityManager.RunningAppProcessInfo rap = (ActivityManager.RunningAppProcessInfo) ap;

                    if (rap.pid == pid) {
                        return rap.processName;
                    }
                }
            }
        }
        return "";
    }
}
