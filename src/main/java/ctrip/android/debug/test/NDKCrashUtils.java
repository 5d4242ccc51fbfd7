/*
 * Loads the debugcrash native library and declares two native crash triggers; a load failure is
 * only printed.
 */
package ctrip.android.debug.test;

public class NDKCrashUtils {
	static {
		try {
			System.loadLibrary("debugcrash");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public native int makeCrash();

	public native int makeCrash2();

}
