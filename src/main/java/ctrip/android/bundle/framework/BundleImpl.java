package ctrip.android.bundle.framework;

public class BundleImpl {
}
