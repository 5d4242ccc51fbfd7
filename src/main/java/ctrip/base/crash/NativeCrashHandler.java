/*
 * Loads the nativecrash library once when the class loads and offers a one-time native init.
 * uncaughtException passes a native crash into the shared crash handler.
 */
package ctrip.base.crash;

import ctrip.base.logical.component.CtripBaseApplication;

public class NativeCrashHandler {

    private static boolean sInitNativeCrashCapture;
    static {
        sInitNativeCrashCapture = false;
        try {
            System.loadLibrary("nativecrash");
            sInitNativeCrashCapture = true;
        } catch (Throwable ex) {
            sInitNativeCrashCapture = false;
            ex.printStackTrace();
        }
    }

    /**
     * Returns -1 if the library failed to load or init has already run. The flag is cleared before
     * nativeInit, so the native setup runs at most once.
     */
    public static int init() {
        int result = -1;
        if (sInitNativeCrashCapture) {
            sInitNativeCrashCapture = false;
            result = nativeInit();
        }
        return result;
    }

    private static native int nativeInit();

    public native static int test();

    public static void uncaughtException() {
        System.out.println("------CRASH uncaughtException");
        // Passes a new NativeException, a null previous handler and the native flag, so the crash
        // is only cached before the process is killed.
        CtripUncaughtExceptionHandler.uncaughtException(Thread.currentThread(), new NativeException(), CtripBaseApplication.getInstance(), null, true);
    }
}
