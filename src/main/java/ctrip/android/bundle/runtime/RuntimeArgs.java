/*
 * Static holders for the Application and delegate Resources that ClassVerifyLoader and
 * PlugInManager read.
 */
package ctrip.android.bundle.runtime;

import android.app.Application;
import android.content.res.Resources;

public class RuntimeArgs {

    public static Application androidApplication;

    public static Resources delegateResources;

}
