/*
 * Callback interface for the result of a permission request: granted, denied, error, or whether a
 * rationale should be shown. Each callback receives the request code and the permissions involved.
 */
package ctrip.base.core.util.permission;

import android.support.annotation.NonNull;

public interface PermissionListener {
    void onPermissionsGranted(int requestCode, @NonNull int[] grantResults,
            @NonNull String... permissions);

    void onPermissionsDenied(int requestCode, @NonNull int[] grantResults,
            @NonNull String... permissions);

    void onPermissionsError(int requestCode, @NonNull int[] grantResults, String error,
            @NonNull String... permissions);

    void onShowRequestPermissionRationale(int requestCode, final boolean shouldShow,
            @NonNull String... permissions);

}
