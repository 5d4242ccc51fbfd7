/*
 * Queues cached crash files for upload, handing each one to a CrashUploadRunnable on a new
 * PriorityExecutor created for each call.
 */
package ctrip.base.crash;

import android.content.Context;

import ctrip.android.activity.task.PriorityExecutor;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;

public class CrashSender {

    private static final String UPLOAD_CRASH_URL = "https://m.travelapp.example/restapi/soa2/11600/collectCrash.json";

    public static void checkUploadCrashLog(Context context) {
        Executor executor = new PriorityExecutor(1);
        List<File> allCachedFiles = CrashCache.getAllUploadFile(context);
        int count = 0;
        for (File file : allCachedFiles) {
            CrashUploadRunnable crashUploadRunnable = new CrashUploadRunnable(file, UPLOAD_CRASH_URL);
            executor.execute(crashUploadRunnable);
            // The count is tested after execute, so the tenth file is still queued and at most ten
            // go out per call; the rest wait for a later call.
            if (10 <= ++count) {
                break;
            }
        }
    }

}
