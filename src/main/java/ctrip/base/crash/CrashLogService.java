package ctrip.base.crash;

import android.app.IntentService;
import android.content.Intent;

/** Started after a crash was cached: uploads the cached crash logs in its own process. */
public class CrashLogService extends IntentService {

    public CrashLogService() {
        super("CrashLogService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        CrashSender.checkUploadCrashLog(getApplicationContext());
    }
}
