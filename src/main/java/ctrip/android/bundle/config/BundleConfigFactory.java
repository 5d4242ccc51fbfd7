package ctrip.android.bundle.config;

import java.util.ArrayList;
import java.util.List;

/** The table of the app's bundles: module name → package. */
public class BundleConfigFactory {
    private static final List<BundleConfigModel> CONFIGS = new ArrayList<BundleConfigModel>();

    static {
        CONFIGS.add(new BundleConfigModel("common", "ctrip.android.publicproduct", true));
        CONFIGS.add(new BundleConfigModel("login", "ctrip.android.login", true));
        CONFIGS.add(new BundleConfigModel("call", "ctrip.android.call", true));
        CONFIGS.add(new BundleConfigModel("chat", "ctrip.android.chat", true));
        CONFIGS.add(new BundleConfigModel("imkit", "ctrip.android.imkit", true));
        CONFIGS.add(new BundleConfigModel("tour", "ctrip.android.tour", true));
        CONFIGS.add(new BundleConfigModel("local", "ctrip.link.ctlocal", true));
        CONFIGS.add(new BundleConfigModel("reactnative", "ctrip.android.reactnative", true));
        CONFIGS.add(new BundleConfigModel("hotel", "ctrip.android.hotel", false));
        CONFIGS.add(new BundleConfigModel("flight", "ctrip.android.flight", false));
        CONFIGS.add(new BundleConfigModel("train", "ctrip.android.train", false));
        CONFIGS.add(new BundleConfigModel("payment", "ctrip.android.pay", false));
        CONFIGS.add(new BundleConfigModel("destination", "ctrip.android.destination", false));
        CONFIGS.add(new BundleConfigModel("schedule", "ctrip.android.schedule", false));
    }

    public static BundleConfigModel getBundleConfigModelByModuleName(String moduleName) {
        for (BundleConfigModel model : CONFIGS) {
            if (model.moduleName.equalsIgnoreCase(moduleName)) {
                return model;
            }
        }
        return null;
    }

    public static List<BundleConfigModel> getLocalLoadBundleConfigModels() {
        List<BundleConfigModel> list = new ArrayList<BundleConfigModel>();
        for (BundleConfigModel model : CONFIGS) {
            if (model.loadInClass) {
                list.add(model);
            }
        }
        return list;
    }
}
