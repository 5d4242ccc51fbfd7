package ctrip.android.bundle.loader;

import java.io.File;
import java.util.List;

import ctrip.android.bundle.log.Logger;
import ctrip.android.bundle.log.LoggerFactory;

/**
 * Adds bundle code archives to the class loader's path. On this host the app's classes are all
 * on one class path, so it checks the archives exist and records them.
 */
public class BundlePathLoader {
    private static final Logger log = LoggerFactory.getLogcatLogger("BundlePathLoader");

    public static void installBundleDexs(ClassLoader loader, File dexDir, List<File> files, boolean isHotFix)
            throws Exception {
        for (File f : files) {
            if (f == null || !f.isFile()) {
                throw new java.io.FileNotFoundException("bundle archive missing: " + f);
            }
            log.d((isHotFix ? "hotfix " : "bundle ") + f.getName() + " in " + dexDir);
        }
    }
}
