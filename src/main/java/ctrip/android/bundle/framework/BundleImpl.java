package ctrip.android.bundle.framework;

import java.io.File;
import java.io.InputStream;

import ctrip.android.bundle.util.APKUtil;

/**
 * An installed bundle: its archive is kept at <storage>/<package>/bundle.zip. The app's code is
 * built into one class path here, so "optimizing" only checks the archive is in place.
 */
public class BundleImpl implements Bundle {
    public static final int INSTALLED = 2;
    public static final int RESOLVED = 4;

    private final long bundleId;
    private final String location;
    private final File bundleDir;
    private int state = INSTALLED;

    BundleImpl(long bundleId, String location, File bundleDir) {
        this.bundleId = bundleId;
        this.location = location;
        this.bundleDir = bundleDir;
    }

    @Override
    public long getBundleId() {
        return bundleId;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void update(InputStream input) throws BundleException {
        try {
            bundleDir.mkdirs();
            APKUtil.copyInputStreamToFile(input, getArchive());
            state = INSTALLED;
        } catch (Exception e) {
            throw new BundleException("could not update bundle " + location, e);
        }
    }

    File getArchive() {
        return new File(bundleDir, "bundle.zip");
    }

    public String getOriginBundlePath() {
        return getArchive().getAbsolutePath();
    }

    public void optDexFile() throws BundleException {
        if (!getArchive().isFile()) {
            throw new BundleException("bundle archive missing: " + location);
        }
        state = RESOLVED;
    }
}
