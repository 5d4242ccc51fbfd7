/*
 * Writes crash records to disk in two forms under one timestamp name. A readable text report goes
 * to a crash directory, but only outside production or when a marker file exists. An upload record
 * goes under cache/log/cache: a JSON payload of device, thread, activity, logcat and stack data,
 * then encoded, compressed, Base64 encoded and wrapped under "key". getAllUploadFile lists the
 * upload files for sending later.
 */
package ctrip.base.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.android.asyncimageloader.utils.StorageUtils;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.CtripConfig;
import ctrip.business.util.AppInfoUtil;
import ctrip.foundation.util.EncodeUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CrashCache {
    private static final String ERROR_LOG_DIR = "log";
    private static final String ERROR_LOG_UPLOAD_CACHE = "cache";
    /**
     * Native traces skip this many leading frames; Java traces start counting at 1, so no frames
     * are skipped.
     */
    private static final int JMP_NATIVE_LINES = 1;

    public static File getDiskCacheDir(String uniqueName) {
        File cacheDir = StorageUtils.getCacheDirectory(CtripBaseApplication.getInstance());
        return new File(cacheDir.getPath() + File.separator + uniqueName);
    }


    /**
     * Both copies share the name from getFileName, so the text and upload records of one crash can
     * be matched.
     */
    public static void writeToCache(Thread thread, Throwable tr,boolean isNativeException) {
        String name = getFileName();
        File dir = StorageUtils.getOwnCacheDirectory(CtripBaseApplication.getInstance(), "/" + "TravelApp" + "/crash");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File debugFile = new File("/sdcard/d.x");

        // Neither environment check stops the upload record, which is always written below.
        if (!CtripConfig.isProductEnv() || debugFile.exists()) {
            File log = new File(dir.getAbsolutePath() + File.separator + name);
            writeToFile(log, thread, tr);
        }

        File uploadDir = getDiskCacheDir(ERROR_LOG_DIR + File.separator + ERROR_LOG_UPLOAD_CACHE);
        if (!uploadDir.exists()) {
            uploadDir.mkdirs();
        }
        File uploadLog = new File(uploadDir.getAbsolutePath() + File.separator + name);
        writeToUpLoadFile(uploadLog, tr,isNativeException);
    }

    /**
     * Appends, so crashes with the same second-resolution name go into one file. Any failure is
     * caught and printed, so writing the log never throws to the crash path.
     */
    private static void writeToFile(File log, Thread thread, Throwable tr) {
        PrintWriter printWriter = null;
        Context context = CtripBaseApplication.getInstance();
        try {
            printWriter = new PrintWriter(new FileWriter(log, true));
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Heap size is maxMemory in MB; for example 268435456 bytes becomes 256.
            String message = String.format("%s\r\n" +
                            "\r\n" +
                            "Thread: %d\r\n" +
                            "\r\n" +
                            "Message: %s\r\n" +
                            "\r\n" +
                            "Manufacturer: %s\r\n" +
                            "Model: %s\r\n" +
                            "Product: %s\r\n" +
                            "\r\n" +
                            "Android Version: %s\r\n" +
                            "API Level: %d\r\n" +
                            "Heap Size: %sMB\r\n" +
                            "\r\n" +
                            "Version Code: %s\r\n" +
                            "Version Name: %s\r\n" +
                            "\r\n" +
                            "Stack Trace:\r\n" +
                            "\r\n" +
                            "%s",
                    new Date(),
                    thread.getId(),
                    tr.getMessage(),
                    Build.MANUFACTURER,
                    Build.MODEL,
                    Build.PRODUCT,
                    Build.VERSION.RELEASE,
                    Build.VERSION.SDK_INT,
                    Runtime.getRuntime().maxMemory() / 1024 / 1024,
                    pinfo.versionCode,
                    pinfo.versionName,
                    Log.getStackTraceString(tr)
            );
            printWriter.print(message);
            printWriter.print("\n\n---------------------------------------------------------------------------\n\n");
        } catch (Throwable tr2) {
            tr2.printStackTrace();
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
    }

    private static void writeToUpLoadFile(File log, Throwable tr,boolean isNativeException) {
        PrintWriter printWriter = null;
        try {
            JSONObject json = new JSONObject();
            json.put("deviceInfo", CrashDeviceInfoCollector.collector());
            json.put("isForeground", AppInfoUtil.isAppOnForeground());
            json.put("appValues", CrashDeviceInfoCollector.staticInfos());
            // A page-flow failure is ignored so the rest of the report is still written.
            try {
                json.put("pageFlow", PageCollector.getPageFlow());
            } catch (Exception e) {
            }

            StringBuilder result = new StringBuilder();
            StackTraceElement[] elements = tr.getStackTrace();
            // For a native crash with frames a, b and c, frame a is read at count 0 and skipped,
            // and b and c are appended. A Java trace appends every frame after its class name and
            // message.
            int count = isNativeException ? 0 : 1;
            if(!isNativeException) {
                //append exception name
                result.append(tr.getClass().getCanonicalName()).append("\n");
                //append message
                if (!TextUtils.isEmpty(tr.getMessage())) {
                    result.append(tr.getMessage()).append("\n");
                }
            }else{
                result.append("Native Crash:\n");
            }
            for (StackTraceElement element : elements) {
                if (count >= JMP_NATIVE_LINES) {
                    result.append(element.toString()).append("\n");
                }
                ++count;
            }
            json.put("crashInfo", result.toString());
            json.put("appId", CtripConfig.isProductEnv() ? "YOUR_PRODUCT_APP_ID" : "YOUR_TEST_APP_ID");
            json.put("timestamp", System.currentTimeMillis());
            json.put("logcat", LogCatCollector.collectLogCat(null));
            json.put("thread", ThreadCollector.collect());
            json.put("activity", ActivityCollector.collect());
            JSONObject logObject = new JSONObject();
            // The order is encode, then compress, then Base64 without line wraps; a reader must
            // undo the steps in reverse.
            byte[] crashBytes = json.toString().getBytes();
            byte[] tmp = EncodeUtil.Encode(crashBytes);
            String b64Str = Base64.encodeToString(CrashUtils.compressUploadByte(tmp), Base64.NO_WRAP);
            logObject.put("key", b64Str);

            printWriter = new PrintWriter(new FileWriter(log, true));
            printWriter.print(logObject.toJSONString());
        } catch (Throwable tr2) {
            tr2.printStackTrace();
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
    }

    /**
     * Second resolution, for example "crash_time_" followed by the date and time and ".txt".
     */
    private static String getFileName() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        return "crash_time_" + df.format(new Date()) + ".txt";
    }


    /**
     * Returns an empty list when the upload directory does not exist yet.
     */
    public static List<File> getAllUploadFile(Context context) {
        List<File> list = new ArrayList<>();
        File uploadDir = getDiskCacheDir(ERROR_LOG_DIR + File.separator + ERROR_LOG_UPLOAD_CACHE);
        if (uploadDir.exists()) {
            File[] files = uploadDir.listFiles();

            for (File file : files) {
                list.add(file);
            }
        }
        return list;
    }
}
