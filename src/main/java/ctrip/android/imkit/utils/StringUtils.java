/*
 * Delegates to TextUtils.isEmpty, so null and zero-length strings both count as empty.
 */
package ctrip.android.imkit.utils;

import android.text.TextUtils;

public class StringUtils {
    public static boolean isEmpty(String viewText) {
        return TextUtils.isEmpty(viewText);
    }
}
