// Stand-in for a type of the Tinker hot-patch engine that Bugly's upgrade SDK names; Tinker is not served, and no patch is ever loaded here.
package com.tencent.tinker.lib.service;

import android.app.IntentService;
import android.content.Intent;

public class DefaultTinkerResultService extends IntentService {
    public DefaultTinkerResultService() {
        super("DefaultTinkerResultService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    public void onPatchResult(PatchResult result) {
    }
}
