package ctrip.foundation.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encrypts sign-in secrets before they are sent or stored: the UTF-8 bytes go through
 * EncodeUtil.Encode and then Base64 (no line breaks). The stand-in server reverses it.
 */
public class EncryptUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        return Base64.encodeToString(EncodeUtil.Encode(plain.getBytes(UTF8)), Base64.NO_WRAP);
    }

}
