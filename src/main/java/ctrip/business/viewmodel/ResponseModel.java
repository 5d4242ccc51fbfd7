package ctrip.business.viewmodel;

/**
 * The outcome of one sender task as the screens read it: success or error (code, text), the token
 * (business code) it belongs to, and for task type 2 the count and indexes of its child tasks.
 */
public class ResponseModel {
    private String businessCode = "";
    private boolean isSuccess = false;
    private boolean isCanceled = false;
    private int errorCode = 0;
    private String errorInfo = "";
    private String addInfo = "";
    private int taskType = 1;
    private int childTaskCount = 0;
    private int[] childTaskIndexArr = new int[0];

    public String getBusinessCode() {
        return businessCode;
    }

    public void setBusinessCode(String businessCode) {
        this.businessCode = businessCode;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getAddInfo() {
        return addInfo;
    }

    public void setAddInfo(String addInfo) {
        this.addInfo = addInfo;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getChildTaskCount() {
        return childTaskCount;
    }

    public void setChildTaskCount(int childTaskCount) {
        this.childTaskCount = childTaskCount;
    }

    public int[] getChildTaskIndexArr() {
        return childTaskIndexArr;
    }

    public void setChildTaskIndexArr(int[] childTaskIndexArr) {
        this.childTaskIndexArr = childTaskIndexArr;
    }
}
