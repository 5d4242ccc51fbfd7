/*
 * Trampoline for push launches. It forwards the incoming intent's data URI, tagged as coming from
 * a push, to MainActivity when the home screen already exists and to SplashActivity otherwise,
 * then finishes itself.
 */
package ctrip.link.ctlocal.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import ctrip.base.logical.component.CtripBaseApplication;

public class LocalBootActivity extends DdtBaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null) {
            Uri uri = intent.getData();
            Intent desIntent;
            if ( CtripBaseApplication.getInstance().isHomeCreated) {//浅restart进入
                desIntent = new Intent(this, MainActivity.class);
            } else {
                desIntent = new Intent(this, SplashActivity.class);
            }
            desIntent.putExtra("come","a_push");
            desIntent.putExtra("come_from","prd_push");
            desIntent.setData(uri);
            startActivity(desIntent);
        }
        // Runs on every path, including a null intent, so this activity does not stay on screen.
        finish();
    }
}
