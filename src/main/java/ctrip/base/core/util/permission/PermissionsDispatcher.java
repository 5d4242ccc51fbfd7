package ctrip.base.core.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: checkPermissions reports the granted ones to the listener and hands the
 * missing ones to onShowRequestPermissionRationale (the caller then requests them);
 * onRequestPermissionsResult sorts the system's answer into granted and denied.
 */
public class PermissionsDispatcher {

    public static void checkPermissions(Activity activity, int requestCode, PermissionListener listener,
                                        String... permissions) {
        checkPermissions(activity, requestCode, listener, false, permissions);
    }

    public static void checkPermissions(Activity activity, int requestCode, PermissionListener listener,
                                        boolean byUserDesign, String... permissions) {
        if (activity == null || listener == null || permissions == null) {
            return;
        }
        List<String> granted = new ArrayList<String>();
        List<String> missing = new ArrayList<String>();
        boolean shouldShow = byUserDesign;
        for (String permission : permissions) {
            if (PermissionUtils.hasSelfPermissions(activity, permission)) {
                granted.add(permission);
            } else {
                missing.add(permission);
                shouldShow |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (!granted.isEmpty()) {
            int[] results = new int[granted.size()];
            listener.onPermissionsGranted(requestCode, results, granted.toArray(new String[0]));
        }
        if (!missing.isEmpty()) {
            listener.onShowRequestPermissionRationale(requestCode, shouldShow, missing.toArray(new String[0]));
        }
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        if (activity != null && permissions != null && permissions.length > 0) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static void requestPermissionsByFragment(Fragment fragment, int requestCode, String... permissions) {
        if (fragment != null && permissions != null && permissions.length > 0) {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionListener listener) {
        if (listener == null) {
            return;
        }
        if (permissions == null || grantResults == null || permissions.length != grantResults.length) {
            listener.onPermissionsError(requestCode, grantResults == null ? new int[0] : grantResults,
                    "invalid permission result", permissions == null ? new String[0] : permissions);
            return;
        }
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            int[] r = new int[granted.size()];
            listener.onPermissionsGranted(requestCode, r, granted.toArray(new String[0]));
        }
        if (!denied.isEmpty()) {
            int[] r = new int[denied.size()];
            java.util.Arrays.fill(r, PackageManager.PERMISSION_DENIED);
            listener.onPermissionsDenied(requestCode, r, denied.toArray(new String[0]));
        }
    }
}
