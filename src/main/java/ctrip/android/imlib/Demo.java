/*
 * Holds a single static method with an empty body; calling it does nothing.
 */
package ctrip.android.imlib;

public class Demo {
    public static void demo(){
    }
}
