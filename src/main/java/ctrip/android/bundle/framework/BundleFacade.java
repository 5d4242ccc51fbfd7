package ctrip.android.bundle.framework;

import java.io.File;
import java.io.FileInputStream;

import ctrip.foundation.util.LogUtil;

/** Entry for remote bundle upgrades. */
public class BundleFacade {
    /** Path value that resets a bundle to the version the app shipped with. */
    private static final String RESET = "to_be_reset_rst";

    public static boolean remoteLoadUpgrade(String packageName, String path) {
        try {
            BundleImpl bundle = (BundleImpl) BundleCore.getInstance().getBundle(packageName);
            if (RESET.equals(path)) {
                if (bundle != null) {
                    return new File(bundle.getOriginBundlePath()).delete();
                }
                return true;
            }
            File file = new File(path);
            if (!file.isFile()) {
                return false;
            }
            FileInputStream in = new FileInputStream(file);
            try {
                BundleImpl upgraded = (BundleImpl) BundleCore.getInstance().installBundle(packageName, in);
                upgraded.optDexFile();
            } finally {
                in.close();
            }
            return true;
        } catch (Exception e) {
            LogUtil.e("BundleFacade", "remoteLoadUpgrade " + packageName, e);
            return false;
        }
    }
}
