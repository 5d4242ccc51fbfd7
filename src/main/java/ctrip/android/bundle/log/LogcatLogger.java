/*
 * Logger implementation that forwards messages to LogUtil under a fixed tag, mapping DBUG and INFO
 * to LogUtil.d and WARN and ERROR to LogUtil.e. The two log methods honour the global
 * LoggerFactory switches isNeedLog and minLevel, while the shortcut methods d, i, w and e write
 * unconditionally.
 */
package ctrip.android.bundle.log;

import ctrip.foundation.util.LogUtil;

public class LogcatLogger implements Logger {

    private final String tag;

    public LogcatLogger(String _tag) {

        tag = _tag;
    }

    /**
     * Uses the class's simple name as the tag, so two classes with the same simple name share a
     * tag.
     */
    public LogcatLogger(Class<?> classType) {

        this(classType.getSimpleName());
    }

    public void log(String msg, LogLevel level) {

        // Drops the message when logging is off or the level ranks below minLevel; with minLevel
        // WARN (3), INFO (2) is skipped while ERROR (4) is written.
        if (!LoggerFactory.isNeedLog || level.getLevel() < LoggerFactory.minLevel.getLevel()) {
            return;
        }

        switch (level) {
            case DBUG:
            case INFO:
                LogUtil.d(tag, msg);
                break;

            case WARN:
            case ERROR:
                LogUtil.e(tag, msg);
                break;
        }
    }

    public void log(String msg, LogLevel level, Throwable tr) {

        if (!LoggerFactory.isNeedLog || level.getLevel() < LoggerFactory.minLevel.getLevel()) {
            return;
        }

        switch (level) {
            case DBUG:
            case INFO:
                LogUtil.d(tag, msg, tr);
                break;

            case WARN:
            case ERROR:
                LogUtil.e(tag, msg, tr);
                break;
        }
    }

    @Override
    public void d(String msg) {

        LogUtil.d(tag, msg);
    }

    @Override
    public void d(String msg, Throwable tr) {

        LogUtil.d(tag, msg, tr);
    }

    @Override
    public void i(String msg) {

        LogUtil.d(tag, msg);
    }

    @Override
    public void i(String msg, Throwable tr) {

        LogUtil.d(tag, msg, tr);
    }

    @Override
    public void w(String msg) {

        LogUtil.e(tag, msg);
    }

    @Override
    public void w(String msg, Throwable tr) {

        LogUtil.e(tag, msg, tr);
    }

    @Override
    public void e(String msg) {

        LogUtil.e(tag, msg);
    }

    @Override
    public void e(String msg, Throwable tr) {

        LogUtil.e(tag, msg, tr);
    }
}
