package ctrip.android.view.h5.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Utility answers for pages and for the package manager.
 */
public class H5UtilPlugin extends H5Plugin {
    public static final String TAG = "Util_a";

    /** The app's version name, or "" when it cannot be read. */
    public static String getAppVersion(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
