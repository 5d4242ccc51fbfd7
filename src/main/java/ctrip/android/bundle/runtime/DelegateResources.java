package ctrip.android.bundle.runtime;

public class DelegateResources {
}
