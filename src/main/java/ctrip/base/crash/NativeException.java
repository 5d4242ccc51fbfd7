/*
 * Empty exception type that stands for a native crash.
 */
package ctrip.base.crash;

public class NativeException extends Exception {
}
