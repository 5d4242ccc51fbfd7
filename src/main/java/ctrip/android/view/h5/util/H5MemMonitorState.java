/*
 * Tracks a single process-wide H5 memory-monitoring state, read and set through static methods,
 * starting at NONEED.
 */
package ctrip.android.view.h5.util;

public enum H5MemMonitorState {
    NONEED,     // 不需要监控
    NEED,       // 等待开启
    RUNNING,      // 监控中
    STOPED,     // 已经停止
    ;

    private static H5MemMonitorState memMonitorState = NONEED;

    public static H5MemMonitorState getState() {
        return memMonitorState;
    }

    public static void setState(H5MemMonitorState state) {
        memMonitorState = state;
    }
}
