package ctrip.sender;

import java.io.Serializable;

public class SenderResultModel implements Serializable
{
	/**
	 * Keep this value, or instances serialized with it can no longer be deserialized.
	 */
	private static final long serialVersionUID = 7861359584211892420L;
	/**
	 * addInfo starts as "" rather than null. errorInfo stays null unless checkValue runs in the
	 * test environment.
	 */
	private String addInfo = "";
    /** @Fields canSender : 是否发送任务 */
    private boolean canSender;
    /** @Fields errorInfo : 错误信息 */
    private String errorInfo;
    /** @Fields token : 网络请求的唯一标识 */
    private String token;
    
    /** @Fields isUnSync : 是否继续请求 */
    private boolean isUnSync = true;
    /** @Fields taskType : 请求任务类型 */
    private int taskType;
    
    /** @Fields isLocation : 发送方式 */
    private boolean isLocation = false;
    
    /**
     * @return addInfo addInfo
     */
    public String getAddInfo() {
		return addInfo;
	}
    /**
     * @param addInfo
     *            赋值给addInfo
     */
    public void setAddInfo(String addInfo) {
    	this.addInfo = addInfo;
	}

    /**
     * @return token token
     */
    public String getToken()
    {
        return token;
    }

    /**
     * @param token
     *            赋值给token
     */
    public void setToken(String token)
    {
        this.token = token;
    }

    /**
     * @return errorInfo errorInfo
     */
    public String getErrorInfo()
    {
        return errorInfo;
    }

    /**
     * @param errorInfo
     *            赋值给errorInfo
     */
    public void setErrorInfo(String errorInfo)
    {
        this.errorInfo = errorInfo;
    }

    /**
     * @return canSender canSender
     */
    public boolean isCanSender()
    {
        return canSender;
    }

    /**
     * @param canSender
     *            赋值给canSender
     */
    public void setCanSender(boolean canSender)
    {
        this.canSender = canSender;
    }

    /**
     * @return isUnSync isUnSync
     */
    public boolean isUnSync()
    {
        return isUnSync;
    }

    /**
     * @param isUnSync
     *            赋值给isUnSync
     */
    public void setUnSync(boolean isUnSync)
    {
        this.isUnSync = isUnSync;
    }
    /**
     * @Description: 获取taskType
     * @return
     */
	public int getTaskType() {
		return taskType;
	}
	/**
     * @Description: 设置taskType
     */
	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}
    /**
     * @Description: 获取isLocation
     * @return
     */
	public boolean isLocation() {
		return isLocation;
	}
	/**
     * @Description: 设置isLocation
     */
	public void setLocation(boolean isLocation) {
		this.isLocation = isLocation;
	}
}
