/*
 * Holds the outcome of one service call: a state string, an error code and message, extra info,
 * the parsed response bean and a server error enum that starts at NULL. Instances come only from
 * getInstance. Each one starts as a success with code 0, empty texts and no bean, so code that
 * builds a failure must set the state and error fields itself.
 */
package ctrip.business;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.foundation.util.EncodeUtil;

public class BusinessResponseEntity {
	/** 成功 */
	public static final String RESPONSE_SUCCES = "0";
	/** 失败 */
	public static final String RESPONSE_FAIL = "1";
	/** 取消 */
	public static final String RESPONSE_CANCEL = "2";

	public ErrorCodeFromServerEnum errorCodeFromServer = ErrorCodeFromServerEnum.NULL;
	private CtripBusinessBean responseBean = null;
	/**
	 * The handlers in this document compare the state with equals against these string constants.
	 */
	private String responseState = RESPONSE_SUCCES;
	private int errorCode;
	private String errorInfo = "";
	private String addInfo = "";

	/**
	 * Constructor
	 */
	private BusinessResponseEntity() {
		if (EncodeUtil.classVerify) {
			System.out.println(ClassLoadVerifyPatch.class);
		}
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public static BusinessResponseEntity getInstance() {
		BusinessResponseEntity response = new BusinessResponseEntity();
		return response;
	}

	public String getErrorInfo() {
		return this.errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public String getAddInfo() {
		return this.addInfo;
	}

	public void setAddInfo(String addInfo) {
		this.addInfo = addInfo;
	}

	public void setResponseBean(CtripBusinessBean inputBean) {
		responseBean = inputBean;
	}

	public CtripBusinessBean getResponseBean() {
		return responseBean;
	}

	public void setResponseState(String inputName) {
		responseState = inputName;
	}

	public String getResponseState() {
		return responseState;
	}

}
