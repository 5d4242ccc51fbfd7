/*
 * Carries a screen-capture request's callback id and function name.
 */
package ctrip.crn.event;

public class CaptureScreenEvent {

    public String mCallbackId;
    public String mFunction;
}
