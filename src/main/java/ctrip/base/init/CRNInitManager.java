package ctrip.base.init;

import ctrip.android.bundle.framework.BundleCore;
import ctrip.android.bundle.runtime.BundleInstalledListener;
import ctrip.base.core.bus.Bus;
import ctrip.base.logical.component.CtripBaseApplication;

public class CRNInitManager {
    private static final String RN_PACKAGE_ID      = "ctrip.android.reactnative";

    /**
     * CRN 初始化
     */
    public static void doCRNPrepare() {
        Bus.callData(CtripBaseApplication.getInstance(), "reactnative/PREPARE_COMMON_INSTANCE");
    }

    /**
     * CRN 初始化，前置条件
     */
    public static void initCRNIfNeed() {
        // If the RN bundle is already opted, prepare at once. Otherwise wait for its lazy install,
        // so preparation never runs before the bundle is there.
        if (isCRNBundleOpted()) {
            doCRNPrepare();
        } else {
            BundleCore.getInstance().addBundleLazyLoadListener(new BundleInstalledListener() {
                @Override
                public void onBundleInstalled(String packageId) {
                    // Only the main process prepares. The package ID match ignores case, and
                    // installs of other bundles do nothing.
                    if (DatabaseManager.isMainProcess() && RN_PACKAGE_ID.equalsIgnoreCase(packageId)) {
                        doCRNPrepare();
                    }
                }
            });
        }
    }

    /**
     * CRN 包，是否激活
     */
    public static boolean isCRNBundleOpted(){
        return BundleCore.getInstance().isBundleOpted(RN_PACKAGE_ID);
    }
}
