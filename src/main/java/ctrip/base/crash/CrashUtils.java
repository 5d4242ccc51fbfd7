/*
 * Shared helpers for crash handling: forwarding heartbeat and upload-check calls, reading a stream
 * into text with an optional line filter, gzip-compressing bytes, and the switch that decides
 * whether crashes are written to the local cache.
 */
package ctrip.base.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.android.internal.util.Predicate;

import ctrip.base.abtest.CtripABTestingManager;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.CtripConfig;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPOutputStream;

public class CrashUtils {
    /**
     * 发送心跳
     */
    public static void heartBeat() {
        HeartBeatSender.sendHeartBeat();
    }

    /**
     * 输入流转化为string
     */
    public static String streamToString(InputStream in) {
        // Uses an accept-all predicate, so every line is kept.
        return streamToString(in, new Predicate<String>() {
            @Override
            public boolean apply(String s) {
                return true;
            }
        });
    }

    /**
     * Each kept line gets a trailing newline, the last one included, so lines "a" and "b" become
     * "a\nb\n". A null stream or a read error is caught, and the method returns the lines gathered
     * so far, which is empty for null.
     */
    public static String streamToString(@Nullable InputStream in, Predicate<String> predicate) {
        StringBuilder logMessage = new StringBuilder();
        try {
            InputStreamReader inputreader = new InputStreamReader(in);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;
            while ((line = buffreader.readLine()) != null) {
                if (predicate.apply(line)) {
                    logMessage.append(line);
                    logMessage.append("\n");
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logMessage.toString();
    }

    /**
     * 检测并上传之前写入的日志
     */
    public static void checkUploadCrashLog(Context context) {
        CtripCrashManager.checkAndUpload(context);
    }

    /**
     * Returns the gzip bytes of the input, or null if writing fails. The stream is closed before
     * toByteArray so that the gzip trailer is in the output.
     */
    public static byte[] compressUploadByte(byte[] needUpload) {
        // 压缩
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        byte[] output = null;
        try {
            GZIPOutputStream gz = new GZIPOutputStream(bs);
            gz.write(needUpload);
            gz.close();
            output = bs.toByteArray();
            bs.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Whenever isProductEnv is false this returns true. In production it reads CRASH_SWITCH_ABTEST
     * from the preferences file named by the AB testing manager, with "A" as the default, so only
     * a stored "B" turns on caching.
     */
    public static boolean isCrashABTestB() {
        if (CtripConfig.isProductEnv()) {
            SharedPreferences mHomeABResult = CtripBaseApplication.getInstance()
                    .getSharedPreferences(CtripABTestingManager.getInstance().mHomeABResult, Context.MODE_PRIVATE);
            return mHomeABResult.getString("CRASH_SWITCH_ABTEST", "A").equals("B");
        }
        return true;
    }
    
}
