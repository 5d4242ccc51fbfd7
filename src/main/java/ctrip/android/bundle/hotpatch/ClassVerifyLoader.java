/*
 * Makes sure a zip named classverify.zip exists in a classverify folder under the app's files
 * directory, copying it from the APK assets when it is absent, then hands it to
 * BundlePathLoader.installBundleDexs with the app class loader. verify() and installClassVerify()
 * both set the shared fields storageDir and hotFixFile, which optDexFile() then reads, so
 * attchClassVerify must run the check or the install before loading. Any exception is logged at
 * ERROR and swallowed.
 */
package ctrip.android.bundle.hotpatch;

import ctrip.android.bundle.loader.BundlePathLoader;
import ctrip.android.bundle.log.Logger;
import ctrip.android.bundle.log.LoggerFactory;
import ctrip.android.bundle.runtime.RuntimeArgs;
import ctrip.android.bundle.util.APKUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClassVerifyLoader {

	private static volatile ClassVerifyLoader instance;
	private static final Logger log = LoggerFactory
			.getLogcatLogger(ClassVerifyLoader.class.getSimpleName());
	private File hotFixFile;
	private File storageDir;
	private static final String CLASSVERIFY_PATH = "classverify.zip";

	private ClassVerifyLoader() {
	}

	public static ClassVerifyLoader getInstance() {
		if (instance == null) {
			synchronized (ClassVerifyLoader.class) {
				if (instance == null) {
					instance = new ClassVerifyLoader();
				}
			}
		}

		return instance;
	}

	/**
	 * Order matters: verify() always assigns storageDir, and assigns hotFixFile when the zip
	 * exists; otherwise installClassVerify() assigns both before optDexFile() uses them.
	 */
	public void attchClassVerify() {
		try {
			if (!verify()) {
				installClassVerify();
			}

			optDexFile();

		} catch (Exception e) {
			log.log("error:" + e.getMessage(), Logger.LogLevel.ERROR);
		}
	}

	private void installClassVerify() {
		try {
			File baseFile = RuntimeArgs.androidApplication.getFilesDir();
			storageDir = new File(baseFile, "classverify");
			if (!storageDir.exists()) {
				storageDir.mkdirs();
			}
			hotFixFile = new File(storageDir, CLASSVERIFY_PATH);

			// Overwrites hotFixFile with the asset contents; copyInputStreamToFile closes the
			// asset stream itself.
			APKUtil.copyInputStreamToFile(RuntimeArgs.androidApplication
					.getAssets().open(CLASSVERIFY_PATH), hotFixFile);

		} catch (Exception e) {
			log.log("error:" + e.getMessage(), Logger.LogLevel.ERROR);
		}

	}

	private boolean verify() {
		boolean verify = false;
		File baseFile = RuntimeArgs.androidApplication.getFilesDir();
		storageDir = new File(baseFile, "classverify");
		if (storageDir.exists()) {
			hotFixFile = new File(storageDir, CLASSVERIFY_PATH);
			if (hotFixFile.exists()) {
				verify = true;
			}
		}

		return verify;
	}

	private void optDexFile() throws Exception {

		List<File> files = new ArrayList<File>();
		files.add(hotFixFile);

		BundlePathLoader.installBundleDexs(RuntimeArgs.androidApplication
				.getClassLoader(), storageDir, files, true);

	}

}
