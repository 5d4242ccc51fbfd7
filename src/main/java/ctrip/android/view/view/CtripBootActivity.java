package ctrip.android.view.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.view.urihandle.IntentHandlerUtil;

/**
 * Entry for notifications and shared links: "load url" opens the address in the hybrid
 * container, a ctrip://wireless link goes to its screen; otherwise the app opens normally.
 */
public class CtripBootActivity extends Activity {
    public static final String ACTION_LOAD_URL = "load url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri data = intent == null ? null : intent.getData();
        boolean handled = false;
        if (data != null) {
            if (ACTION_LOAD_URL.equals(intent.getAction())) {
                CtripH5Manager.goToH5Container(this, data.toString(), "");
                handled = true;
            } else {
                handled = IntentHandlerUtil.isJumpByUrl(data.toString());
            }
        }
        if (!handled) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                launch.setData(data);
                startActivity(launch);
            }
        }
        finish();
    }
}
