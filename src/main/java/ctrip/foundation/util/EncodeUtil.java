package ctrip.foundation.util;

import android.content.Context;

import java.util.Random;

/**
 * Payload encoding used for crash, heartbeat and cached login data: each byte is XORed with a
 * repeating key "CtripPayload" (Decode is the same operation). The stand-in server reads it back
 * the same way.
 */
public class EncodeUtil {
    /** Hot-patch pre-verify switch (see ctrip.android.classverify); off. */
    public static boolean classVerify = false;

    private static final byte[] KEY = {'C', 't', 'r', 'i', 'p', 'P', 'a', 'y', 'l', 'o', 'a', 'd'};
    private static boolean testEnv;
    private static Context appContext;

    public static void setInfo(boolean isTestEnv, Context context) {
        testEnv = isTestEnv;
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static byte[] Encode(byte[] data) {
        if (data == null) {
            return null;
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }

    public static byte[] Decode(byte[] data) {
        return Encode(data);
    }

    /** A client-made id: 20 digits, time based with random tail. */
    public static String GenCode() {
        String time = String.valueOf(System.currentTimeMillis());
        StringBuilder sb = new StringBuilder("1");
        sb.append(time.length() > 13 ? time.substring(time.length() - 13) : time);
        Random random = new Random();
        while (sb.length() < 20) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
