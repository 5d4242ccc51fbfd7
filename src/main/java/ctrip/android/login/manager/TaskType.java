package ctrip.android.login.manager;

/**
 * 描述：会员任务类型（登录后服务端下发的任务）
 *
 */
public enum TaskType {
    CHANGE_PASSWORD("T001");   //密码安全检查，修改密码
    private String code;

    private TaskType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
