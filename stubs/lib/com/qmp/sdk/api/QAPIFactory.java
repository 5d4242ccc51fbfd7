// Stand-in for the Qunar QAuth sign-in SDK (com.qmp.sdk): plain, grants a one-time auth code locally.
package com.qmp.sdk.api;

import android.app.Activity;

/** Creates the auth API for an activity. */
public class QAPIFactory {
    public static QAuthAPI createQAuthAPI(Activity activity) {
        return new QAuthAPI(activity);
    }
}
