/*
 * Callback that receives the name of a bundle once it has been installed.
 */
package ctrip.android.bundle.runtime;

public interface BundleInstalledListener {

    public void onBundleInstalled(String bundleName);

}
