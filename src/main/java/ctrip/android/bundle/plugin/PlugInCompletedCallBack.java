/*
 * Outcome callback for PlugInManager.installPlugIn: successed on install, failed with the cause.
 */
package ctrip.android.bundle.plugin;

public interface PlugInCompletedCallBack {

	public void successed();

	public void failed(Exception e);

}
