/*
 * An empty class that declares no fields and no methods.
 */
package ctrip.android.imkit.manager;

public class InputMethodManager
{
}
