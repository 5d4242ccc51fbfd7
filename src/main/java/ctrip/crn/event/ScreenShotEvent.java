/*
 * Carries a screenshot result's image data with its callback id and function name.
 */
package ctrip.crn.event;

public class ScreenShotEvent {
    public String mCallbackId;
    public String mFunction;
    public String mImageData;

}
