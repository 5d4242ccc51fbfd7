package ctrip.android.bundle.loader;

public class BundlePathLoader {
}
