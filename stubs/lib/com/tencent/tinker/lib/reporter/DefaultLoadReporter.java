// Stand-in for a type of the Tinker hot-patch engine that Bugly's upgrade SDK names; Tinker is not served, and no patch is ever loaded here.
package com.tencent.tinker.lib.reporter;

import android.content.Context;

public class DefaultLoadReporter implements LoadReporter {
    protected final Context context;

    public DefaultLoadReporter(Context context) {
        this.context = context;
    }
}
