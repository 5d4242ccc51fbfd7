/*
 * Static methods that throw on purpose: two dereference a null String, one writes past a
 * three-element array.
 */
package ctrip.android.debug.test;

public class JavaCrashUtils {
	public static void makeCrash1(){
		String test = null;
		test.charAt(9);
	}
	
	public static void makeCrash2(){
		String test = null;
		test.charAt(9);
	}
	
	public static void makeCrash3(){
		String[] test = new String[3];
		test[3] = "123123";
	}
}
