package ctrip.android.bundle.config;

/** A business module (bus host) and the bundle package that carries its code. */
public class BundleConfigModel {
    public String moduleName;
    public String packageName;
    /** Loaded together with the app's classes at start (not lazily). */
    public boolean loadInClass;

    public BundleConfigModel(String moduleName, String packageName, boolean loadInClass) {
        this.moduleName = moduleName;
        this.packageName = packageName;
        this.loadInClass = loadInClass;
    }
}
