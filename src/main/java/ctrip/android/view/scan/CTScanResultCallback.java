/*
 * Receives the end of a scan, called by CTScanner after its cleanup: onCancel, or onComplete with
 * the result.
 */
package ctrip.android.view.scan;

/**
 * 回调
 */
public interface CTScanResultCallback {
    void onCancel();
    void onComplete(CTScanResultModel resultModel);
}
