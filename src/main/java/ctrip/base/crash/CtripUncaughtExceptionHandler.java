/*
 * Handles a fatal crash in a fixed order. It logs the stack in test builds and writes the crash to
 * the local cache when the test switch allows. For Java crashes it then starts CrashLogService and
 * hands over to the previous handler. It kills the process last. Native crashes come in through
 * the static method with no previous handler, so they are only cached before the kill.
 */
package ctrip.base.crash;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import ctrip.android.bundle.framework.HealthChecker;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.LogUtil;

import java.util.concurrent.TimeoutException;

public class CtripUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Context mContext;

    private Thread.UncaughtExceptionHandler mOtherHandler;

    public CtripUncaughtExceptionHandler(Context context, Thread.UncaughtExceptionHandler otherHandler) {
        mContext = context;
        mOtherHandler = otherHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        uncaughtException(thread, ex, mContext, mOtherHandler, false);
    }

    public static void uncaughtException(Thread thread, Throwable ex, Context context, Thread.UncaughtExceptionHandler otherHandler, boolean isNativeException) {
        //调试环境下堆栈输出到控制台
        if (CtripConfig.isTestEnv()) {
            final long threadId = thread.getId();
            String str = Log.getStackTraceString(ex);
            Log.e(context.getPackageName(), "FATAL EXCEPTION: " + threadId + "\n" + str);
        }

        // A failure while writing the cache is logged and does not stop the handling steps that
        // follow.
        if(CrashUtils.isCrashABTestB()){
            //写入本地
            try {
                CrashCache.writeToCache(thread, ex, isNativeException);
            } catch (Exception e) {
                LogUtil.e("error when write to cache",e);
            }
        }

        //启动service，交给原有handler处理后杀掉app
        if (!isNativeException && otherHandler != null && !isIgnoreException(ex)) {
            Intent intent = new Intent(context, CrashLogService.class);
            context.startService(intent);
            otherHandler.uncaughtException(thread, ex);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Filtered out are TimeoutExceptions whose message names AssetInputStream.finalize(), plus
     * anything HealthChecker chooses to filter.
     */
    private static boolean isIgnoreException(Throwable throwable) {
        if (throwable instanceof TimeoutException && !TextUtils.isEmpty(throwable.getMessage())
                && throwable.getMessage().contains("android.content.res.AssetManager$AssetInputStream.finalize()")) {
            return true;
        }
        return HealthChecker.getInstance().needFilter(throwable);
    }
}
