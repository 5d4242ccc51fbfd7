package ctrip.android.bundle.runtime;

import android.app.Application;
import android.content.res.Resources;

/** The resources the app's screens use: its own plus those of installed bundles. */
public class DelegateResources {
    public static void newDelegateResources(Application application, Resources resources) {
        RuntimeArgs.androidApplication = application;
        RuntimeArgs.delegateResources = resources != null ? resources : application.getResources();
    }
}
