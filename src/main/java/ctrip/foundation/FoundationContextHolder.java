/*
 * Holds one process-wide Android Context in a public static field that each setContext call
 * replaces.
 */
package ctrip.foundation;

import android.content.Context;

public final class FoundationContextHolder {
    public static Context context;

    public static void setContext(Context context) {
        FoundationContextHolder.context = context;
    }
}
