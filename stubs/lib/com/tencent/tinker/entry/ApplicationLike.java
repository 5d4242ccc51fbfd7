// Stand-in for the Tinker hot-patch engine's application delegate, which Bugly's upgrade SDK names;
// Tinker is not served, and no patch is ever loaded here.
package com.tencent.tinker.entry;

import android.app.Application;

public abstract class ApplicationLike {
    private final Application application;

    public ApplicationLike(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
