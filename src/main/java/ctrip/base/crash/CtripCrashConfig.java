/*
 * Holds the crash settings: page-history length and whether native crashes are captured; the
 * constructor replaces both defaults.
 */
package ctrip.base.crash;

public class CtripCrashConfig {
    // 页面流记录最大长度
    int pageMaxSize = 20;
    // 是否需要采集native crash
    boolean needNativeCrash = true;

    public CtripCrashConfig(int pageMaxSize, boolean needNativeCrash) {
        this.pageMaxSize = pageMaxSize;
        this.needNativeCrash = needNativeCrash;
    }
}
