/*
 * Reports whether the running app is debuggable by testing FLAG_DEBUGGABLE in its ApplicationInfo
 * flags.
 */
package ctrip.android.view.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DebugOrRelease {

    public static boolean getDebugOrRelease(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
