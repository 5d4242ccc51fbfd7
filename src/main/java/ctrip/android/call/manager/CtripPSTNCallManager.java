/*
 * Places an ordinary phone call. If no SIM is present it shows a toast and does not call. On
 * Android M and later it first goes through the permission dispatcher. The number is built with
 * the extension after a comma and an optional suffix; the code tries ACTION_CALL and falls back to
 * ACTION_DIAL. When asked, it logs an "o_voip_pstncall" trace after the call is started.
 */
package ctrip.android.call.manager;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import ctrip.android.call.R;
import ctrip.android.call.util.OperatorUtil;
import ctrip.base.core.util.permission.PermissionListener;
import ctrip.base.core.util.permission.PermissionsDispatcher;

/**
 * 功能描述:PSTN拨打电话业务处理类
 */
public class CtripPSTNCallManager {

    public static void call(final Activity activity, String phoneNumber,
                             String extensionPart, String transparentPart,
                             final boolean isWriteLog) {
        // With no SIM there is no call and no log entry; the toast is posted to the UI thread
        // because callers may be off it.
        if (OperatorUtil.isNoHaveSIM()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.call_please_insert_sim,Toast.LENGTH_LONG).show();
                }
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below M, CALL_PHONE is granted at install time, so the else branch calls directly.
            checkPermissionAndCall(activity, phoneNumber, extensionPart, transparentPart, isWriteLog);
        } else {
            call(activity, phoneNumber, extensionPart, transparentPart);
            if (isWriteLog) {
                CtripCallLogManager.voipLogTrace("o_voip_pstncall", "");
            }
        }
    }

    private static void call(Context context, String phoneNumber,String extensionPart, String transparentPart) {
        // Example: number "12345", extension "678" and suffix ",9" give "tel:12345,678,9"; the
        // comma makes the dialer pause before sending the digits that follow.
        if (!TextUtils.isEmpty(extensionPart)) {
            phoneNumber = phoneNumber + "," + extensionPart;
        }
        if (!TextUtils.isEmpty(transparentPart)) {
            phoneNumber = phoneNumber + transparentPart;
        }

        // ACTION_CALL can fail, for example with a SecurityException when the permission is
        // missing. The fallback, ACTION_DIAL, only opens the dialer with the number filled in. If
        // both fail, nothing is shown.
        try {
            Uri uri = Uri.parse("tel:" + phoneNumber);
            Intent intent = new Intent(Intent.ACTION_CALL, uri);
            // Required because this overload accepts any Context, and starting an activity from
            // outside an Activity needs a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                Uri uri = Uri.parse("tel:" + phoneNumber);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e1) {

            }
        }
    }

    /**
     * 判断电话权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void checkPermissionAndCall(final Activity activity, final String phoneNumber,
                                               final String extensionPart, final String transparentPart,
                                               final boolean isWriteLog ) {
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onPermissionsGranted(int requestCode, int[] grantResults, String... permission) {
                // The call is placed, and the trace written, only if CALL_PHONE appears among the
                // granted permissions.
                if (permission == null) {
                    return;
                }
                for (String p : permission) {
                    if (Manifest.permission.CALL_PHONE.equals(p)) {
                        call(activity, phoneNumber, extensionPart, transparentPart);
                        if (isWriteLog) {
                            CtripCallLogManager.voipLogTrace("o_voip_pstncall", "");
                        }
                    }
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode, int[] grantResults, String... permission) {

                if (permission == null) {
                    return;
                }
                for (String p : permission) {
                    if (Manifest.permission.CALL_PHONE.equals(p)) {
                        Toast.makeText(activity, R.string.call_phone_permission_died,Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onShowRequestPermissionRationale(int requestCode, boolean force, String... permission) {
                if (permission == null) {
                    return;
                }
                for (String p : permission) {
                    if (Manifest.permission.CALL_PHONE.equals(p)) {
                        // When a rationale would be shown, the code skips it and requests
                        // CALL_PHONE again with request code 0.
                        PermissionsDispatcher.requestPermissions(activity, 0, Manifest.permission.CALL_PHONE);
                    }
                }
            }

            @Override
            public void onPermissionsError(int requestCode, int[] grantResults, String errorCode, String... permission) {

            }
        };
        // Request code 0 is used here and in the re-request above; the listener receives the
        // result.
        PermissionsDispatcher.checkPermissions(activity, 0, listener, false, Manifest.permission.CALL_PHONE);
    }

}
