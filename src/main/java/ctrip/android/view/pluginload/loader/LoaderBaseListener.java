/*
 * Callbacks for one download: byte progress against the total, then success or failure.
 */
package ctrip.android.view.pluginload.loader;

public interface LoaderBaseListener {

	abstract void onDownloadSize(int size, int totalSize);

	abstract void onDownloadSucess();

	abstract void onDownLoadFail();
}
