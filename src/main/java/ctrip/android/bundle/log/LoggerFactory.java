package ctrip.android.bundle.log;

public class LoggerFactory {
}
