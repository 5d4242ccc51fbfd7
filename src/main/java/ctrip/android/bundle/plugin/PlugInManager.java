/*
 * Downloads and installs a plug-in bundle when BundleCore does not yet have one under the given
 * package name. The HTTP response stream goes to BundleCore.installBundle, the resulting bundle's
 * dex files are optimised, and the delegate resources are rebuilt from RuntimeArgs. The callback
 * then reports either success or the exception that stopped the install.
 */
package ctrip.android.bundle.plugin;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.bundle.framework.BundleCore;
import ctrip.android.bundle.framework.BundleImpl;
import ctrip.android.bundle.runtime.DelegateResources;
import ctrip.android.bundle.runtime.RuntimeArgs;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;

import java.io.IOException;
import java.io.InputStream;

public class PlugInManager {

	private static volatile PlugInManager instance;

	public static PlugInManager getInstance() {
		if (instance == null) {
			synchronized (PlugInManager.class) {
				if (instance == null) {
					instance = new PlugInManager();
				}
			}
		}

		return instance;
	}

	public void installPlugIn(final String packageName, String url,
			final PlugInCompletedCallBack callBack) {

		// A bundle that is already installed reports success at once without any download.
		if (BundleCore.getInstance().getBundle(packageName) == null) {
			CtripHTTPClient httpclient = CtripHTTPClient.getNewClient();
			httpclient.asyncGetWithTimeout(url, null, new CtripHTTPCallback() {

				@Override
				public void onFailure(Request request, IOException exception) {
					callBack.failed(exception);
				}

				@Override
				public void onResponse(Response response) throws IOException {
					try {
						InputStream inputStream = response.body().byteStream();

						// The cast expects installBundle to return a BundleImpl; a
						// ClassCastException lands in the catch below and is reported through
						// failed.
						BundleImpl bundleImpl = (BundleImpl) BundleCore
								.getInstance().installBundle(packageName,
										inputStream);

						bundleImpl.optDexFile();

						// rebuild delegate resources
						DelegateResources.newDelegateResources(
								RuntimeArgs.androidApplication,
								RuntimeArgs.delegateResources);

					} catch (Exception e) {
						callBack.failed(e);
						e.printStackTrace();
						// Returning here keeps successed from also firing after failed.
						return;
					}

					callBack.successed();
				}
			}, 60 * 1000);
		} else {
			callBack.successed();
		}
	}

}
