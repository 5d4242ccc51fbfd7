package ctrip.android.bundle.framework;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ctrip.android.bundle.config.BundleConfigFactory;
import ctrip.android.bundle.config.BundleConfigModel;
import ctrip.android.bundle.log.Logger;
import ctrip.android.bundle.log.LoggerFactory;
import ctrip.android.bundle.runtime.BundleInstalledListener;
import ctrip.android.bundle.runtime.DelegateResources;
import ctrip.android.bundle.runtime.RuntimeArgs;

/**
 * The registry of bundles. The modules this app carries are built into its class path, so they
 * count as installed and optimized from the start; bundles downloaded later (plugins, upgrades)
 * are stored under files/storage/<package> and reported to the lazy-load listeners.
 */
public class BundleCore {
    private static final BundleCore INSTANCE = new BundleCore();
    private static final Logger log = LoggerFactory.getLogcatLogger("BundleCore");

    private final Map<String, BundleImpl> bundles = new HashMap<String, BundleImpl>();
    private final List<BundleInstalledListener> lazyLoadListeners = new ArrayList<BundleInstalledListener>();
    private long nextId = 1;
    private boolean running;

    public static BundleCore getInstance() {
        return INSTANCE;
    }

    /** The application: the one the runtime was given, else the process-wide context. */
    static android.content.Context appContext() {
        if (RuntimeArgs.androidApplication != null) {
            return RuntimeArgs.androidApplication;
        }
        return ctrip.foundation.FoundationContextHolder.context;
    }

    private File storageDir() {
        if (appContext() == null) {
            return null;
        }
        return new File(appContext().getFilesDir(), "storage");
    }

    /** The installed bundle with this package name (loading a stored one), or null. */
    public synchronized Bundle getBundle(String packageName) {
        if (packageName == null) {
            return null;
        }
        BundleImpl bundle = bundles.get(packageName);
        if (bundle == null && storageDir() != null) {
            File dir = new File(storageDir(), packageName);
            BundleImpl stored = new BundleImpl(nextId, packageName, dir);
            if (stored.getArchive().isFile()) {
                nextId++;
                bundles.put(packageName, stored);
                bundle = stored;
            }
        }
        return bundle;
    }

    public synchronized Bundle installBundle(String packageName, InputStream input) throws BundleException {
        if (storageDir() == null) {
            throw new BundleException("bundle framework not initialised");
        }
        BundleImpl bundle = bundles.get(packageName);
        if (bundle == null) {
            bundle = new BundleImpl(nextId++, packageName, new File(storageDir(), packageName));
            bundles.put(packageName, bundle);
        }
        bundle.update(input);
        log.i("installed bundle " + packageName);
        notifyInstalled(packageName);
        return bundle;
    }

    /** Installs a bundle shipped with the app, then checks its archive. */
    public Bundle installVerifyBundle(String packageName, InputStream input) throws BundleException {
        BundleImpl bundle = (BundleImpl) installBundle(packageName, input);
        bundle.optDexFile();
        return bundle;
    }

    public synchronized void addBundleLazyLoadListener(BundleInstalledListener listener) {
        if (listener != null && !lazyLoadListeners.contains(listener)) {
            lazyLoadListeners.add(listener);
        }
    }

    private void notifyInstalled(String packageName) {
        List<BundleInstalledListener> copy;
        synchronized (this) {
            copy = new ArrayList<BundleInstalledListener>(lazyLoadListeners);
        }
        for (BundleInstalledListener listener : copy) {
            listener.onBundleInstalled(packageName);
        }
    }

    /** True when the bundle's code can run: built in or installed and optimized. */
    public synchronized boolean isBundleOpted(String packageName) {
        if (packageName == null) {
            return false;
        }
        for (BundleConfigModel model : BundleConfigFactory.getLocalLoadBundleConfigModels()) {
            if (packageName.equalsIgnoreCase(model.packageName)) {
                return true;
            }
        }
        BundleImpl bundle = (BundleImpl) getBundle(packageName);
        return bundle != null && bundle.getState() == BundleImpl.RESOLVED;
    }

    /** Checks a stored bundle and, when asked, re-optimizes a broken one. */
    public void ValidateAndFixedBundle(String packageName, boolean fix) {
        BundleImpl bundle = (BundleImpl) getBundle(packageName);
        if (bundle != null && fix && bundle.getState() != BundleImpl.RESOLVED) {
            try {
                bundle.optDexFile();
            } catch (BundleException e) {
                log.e("bundle " + packageName + " invalid", e);
            }
        }
    }

    public void runDelegateResources() {
        if (appContext() instanceof android.app.Application) {
            android.app.Application app = (android.app.Application) appContext();
            DelegateResources.newDelegateResources(app, app.getResources());
        }
    }

    /** Starts the framework: optimizes the stored bundles. */
    public void run(boolean optStored) {
        running = true;
        if (optStored && storageDir() != null && storageDir().isDirectory()) {
            File[] dirs = storageDir().listFiles();
            if (dirs != null) {
                for (File dir : dirs) {
                    ValidateAndFixedBundle(dir.getName(), true);
                }
            }
        }
    }

    /** Reports the lazily loaded modules as installed once the framework runs. */
    public void runBundleInBackground() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                for (BundleConfigModel model : BundleConfigFactory.getLocalLoadBundleConfigModels()) {
                    notifyInstalled(model.packageName);
                }
            }
        }, "BundleBackground");
        t.setDaemon(true);
        t.start();
    }

    /** A child process checks and runs one bundle only. */
    public void childProcessVerifyAndRun(String packageName) {
        ValidateAndFixedBundle(packageName, true);
        running = true;
    }

    public boolean isRunning() {
        return running;
    }
}
