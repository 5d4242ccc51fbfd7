/*
 * Logging contract with a four-step severity enum and per-level shortcut methods, implemented by
 * LogcatLogger.
 */
package ctrip.android.bundle.log;

public interface Logger {
    public enum LogLevel {
        /**
         * The numbers rank severity from 1 to 4; LogcatLogger compares them against a minimum
         * level.
         */
        DBUG(1), INFO(2), WARN(3), ERROR(4);
        
        private int _level;
        private LogLevel(int level) {
            _level = level;
        }
        public int getLevel() {
            return _level;
        }
        /**
         * Linear lookup by number; any unmatched value, such as 0 or 7, falls back to DBUG.
         */
        public static LogLevel getValue(int level) {
            for (LogLevel _level : LogLevel.values()) {
                if (_level.getLevel() == level) {
                    return _level;
                }
            }
            return LogLevel.DBUG;
        }
    }
    public void log(String msg, LogLevel level);
    public void log(String msg, LogLevel level, Throwable tr);
    public void d(String msg);
    public void d(String msg, Throwable tr);
    public void i(String msg);
    public void i(String msg, Throwable tr);
    public void w(String msg);
    public void w(String msg, Throwable tr);
    public void e(String msg);
    public void e(String msg, Throwable tr);
}
