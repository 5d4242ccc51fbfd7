/*
 * Marks a subtask as forced or not forced, each constant holding the code getCode returns.
 */
package ctrip.android.login.manager;

/**
 * 描述：子任务类型，强制或非强制执行
 *
 */
public enum SubTaskType {
    FORCE("ST001"),
    NOT_FORCE("ST002");
    private String code;

    private SubTaskType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
