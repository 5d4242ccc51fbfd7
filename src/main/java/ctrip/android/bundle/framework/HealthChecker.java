package ctrip.android.bundle.framework;

/**
 * Decides which crashes come from a broken bundle and should not be reported as app crashes:
 * class or resource lookups failing inside a bundle that is not optimized.
 */
public class HealthChecker {
    private static final HealthChecker INSTANCE = new HealthChecker();

    public static HealthChecker getInstance() {
        return INSTANCE;
    }

    public boolean needFilter(Throwable throwable) {
        Throwable t = throwable;
        while (t != null) {
            if (t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError) {
                String msg = String.valueOf(t.getMessage());
                for (String pkg : new String[]{"ctrip.android.hotel", "ctrip.android.flight",
                        "ctrip.android.train", "ctrip.android.destination", "ctrip.android.schedule"}) {
                    if (msg.contains(pkg) || msg.contains(pkg.replace('.', '/'))) {
                        return !BundleCore.getInstance().isBundleOpted(pkg);
                    }
                }
            }
            t = t.getCause();
        }
        return false;
    }
}
