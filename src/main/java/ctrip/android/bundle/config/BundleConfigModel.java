package ctrip.android.bundle.config;

public class BundleConfigModel {
}
