package ctrip.android.bundle.framework;

public class HealthChecker {
}
