// Stand-in for the Qunar QAuth sign-in SDK (com.qmp.sdk): plain, grants a one-time auth code locally.
package com.qmp.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qmp.sdk.model.QAuthReq;
import com.qmp.sdk.model.QAuthResp;

import java.util.UUID;

/**
 * Sends the authorization request. There is no partner app here: the request is granted at once
 * and the answer is handed (on the main thread) to the activity when it is a QAuthEventHandler,
 * or to the handler given to handleIntent.
 */
public class QAuthAPI {
    public static final String EXTRA_STATUS = "qauth_status";
    public static final String EXTRA_CODE = "qauth_code";

    private final Activity activity;
    private int env = 2;

    QAuthAPI(Activity activity) {
        this.activity = activity;
    }

    /** 1 test, 2 production. */
    public void setEnv(int env) {
        this.env = env;
    }

    public boolean sendReq(QAuthReq req) {
        if (req == null || req.appid == null) {
            return false;
        }
        final QAuthResp resp = new QAuthResp();
        resp.statusCode = 200;
        resp.authCode = "qauth-" + env + "-" + UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof QAuthEventHandler && !activity.isFinishing()) {
                    ((QAuthEventHandler) activity).onResp(resp);
                }
            }
        });
        return true;
    }

    /** Reads an answer carried by an intent (extras qauth_status, qauth_code). */
    public boolean handleIntent(Intent intent, QAuthEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_STATUS)) {
            return false;
        }
        QAuthResp resp = new QAuthResp();
        resp.statusCode = intent.getIntExtra(EXTRA_STATUS, 202);
        resp.authCode = intent.getStringExtra(EXTRA_CODE);
        handler.onResp(resp);
        return true;
    }
}
