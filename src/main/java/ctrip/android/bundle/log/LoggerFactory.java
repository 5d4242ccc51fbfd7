package ctrip.android.bundle.log;

/** Loggers of the bundle framework; isNeedLog and minLevel filter what they write. */
public class LoggerFactory {
    public static boolean isNeedLog = true;
    public static Logger.LogLevel minLevel = Logger.LogLevel.DBUG;

    public static Logger getLogcatLogger(String tag) {
        return new LogcatLogger(tag);
    }

    public static Logger getLogcatLogger(Class<?> classType) {
        return new LogcatLogger(classType);
    }
}
