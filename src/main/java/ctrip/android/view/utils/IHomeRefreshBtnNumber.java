/*
 * Declares one no-argument refresh callback for implementing classes to provide.
 */
package ctrip.android.view.utils;

public interface IHomeRefreshBtnNumber {
    public void refresh();
}
