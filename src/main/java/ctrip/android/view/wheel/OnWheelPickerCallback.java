/*
 * Receives a wheel picker's outcome: a string result map or a cancellation.
 */
package ctrip.android.view.wheel;

import java.util.Map;

public interface OnWheelPickerCallback {
	public void onWheelPickerSuccess(Map<String, String> reusltMap);
	public void onWheelPickerCancel();
}
