/*
 * Holds one picker entry's value and displayed label as strings.
 */
package ctrip.android.view.wheel;

public class NumberPickerItem{
	public String value;
	public String label;
}
