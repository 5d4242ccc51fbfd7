/*
 * Callbacks that AntiCheatManager uses to report a check's start, its network success or error,
 * and its end.
 */
package ctrip.base.init;

public interface AntiCheckListener {
    /**
     * 开始监测
     */
    void onCheckBegin();

    /**
     * 结束监检测
     */
    void onCheckEnd();

    /**
     * 联网监测错误
     */
    void onCheckError();

    /**
     * 联网监测成功
     */
    void onCheckSuccess();
}
