/*
 * Sends login, registration, verification-code and third-party account requests to the server and
 * normalizes the replies into BusinessResponseEntity results. execCommand picks a handler by the
 * request's numeric service code, and each handler calls CtripBusiness.sendServer with its own
 * response class. Most handlers then turn a transport success whose bean carries a nonzero result
 * into a failure: state "1", an error code and the bean's resultMessage. getUserRegister,
 * getNonmemberLogin and getRegisterByMobileAuthToken return the sender's entity unchanged. One
 * lazily created instance serves all calls.
 */
package ctrip.android.login.manager;

import ctrip.android.login.businessBean.LoginByDynamicPasswordResponse;
import ctrip.android.login.businessBean.LoginByMoblieAuthTokenResponse;
import ctrip.android.login.businessBean.OtherNonmemberLoginResponse;
import ctrip.android.login.businessBean.OtherNonmemberRegisterResponse;
import ctrip.android.login.businessBean.OtherUserLoginResponse;
import ctrip.android.login.businessBean.OtherUserRegisterResponse;
import ctrip.android.login.businessBean.RegisterByMobileAuthTokenResponse;
import ctrip.android.login.businessBean.ResetPasswordByMobileAuthTokenResponse;
import ctrip.android.login.businessBean.SendDynamicPasswordResponse;
import ctrip.android.login.businessBean.SendVerifyCodeResponse;
import ctrip.android.login.businessBean.ThirdPartAuthenticateResponse;
import ctrip.android.login.businessBean.ThirdPartBindAndLoginResponse;
import ctrip.android.login.businessBean.ThirdPartLoginResponse;
import ctrip.android.login.businessBean.UserSummaryInfoResponse;
import ctrip.android.login.businessBean.ValidateMobilePhoneResponse;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusiness;
import ctrip.business.ServerExceptionDefine;

public class BusinessLogin {
	
	/**
	 * Set by getInstance on first use. execCommand dispatches through this field, which is
	 * non-null there because the private constructor is only called from getInstance.
	 */
	private static BusinessLogin instance;
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static BusinessLogin getInstance(){
		if (instance == null) {
			instance = new BusinessLogin();
		}
		
		return instance;
	}
	
	/**
     * <p>登录</p>
     *
     * @see OtherUserLoginResponse
     */
    public BusinessResponseEntity getUserLogin(BusinessRequestEntity requestEntity) {
        // The cast on the next statement assumes getResponseBean returns an object of the class
        // passed here.
        BusinessResponseEntity result = CtripBusiness.sendServer(requestEntity,
                OtherUserLoginResponse.class);
        // The bean is fetched before the state is checked, but its fields are read only after the
        // check passes.
        OtherUserLoginResponse responseBean = (OtherUserLoginResponse) result
                .getResponseBean();
        // The state test comes first, so && short-circuits and responseBean.result is not read
        // when the transport state is anything but "0". Example: state "0" with result 2 becomes
        // state "1" and code 10001, carrying the server's message.
        if (result.getResponseState().equals("0") && responseBean.result != 0) {
            result.setResponseState("1");
            // 10001 is a fixed code shared by most handlers, so the specific reason is only in the
            // error info.
            result.setErrorCode(10001);
            result.setErrorInfo(responseBean.resultMessage);
        }
        return result;
    }
    
	/**
     * <p>注册</p>
     *
     * @see OtherUserRegisterResponse
     */
    public BusinessResponseEntity getUserRegister(BusinessRequestEntity requestEntity) {
        // No result check here: a state of "0" is passed on even when the bean reports a nonzero
        // result, so callers must inspect the bean themselves.
        BusinessResponseEntity result = CtripBusiness.sendServer(requestEntity,
                OtherUserRegisterResponse.class);
        
        return result;
    }
    
    /**
     * <p>访客注册</p>
     *
     * @see OtherNonmemberRegisterResponse
     */
    public BusinessResponseEntity getNonmemberRegister(BusinessRequestEntity requestEntity) {
        BusinessResponseEntity result = CtripBusiness.sendServer(requestEntity,
        		OtherNonmemberRegisterResponse.class);
        OtherNonmemberRegisterResponse responseBean = (OtherNonmemberRegisterResponse) result
                .getResponseBean();
        // Same normalization as login: a nonzero result under state "0" becomes state "1" with the
        // generic code 10001.
        if (result.getResponseState().equals("0") && responseBean.result != 0) {
            result.setResponseState("1");
            result.setErrorCode(10001);
            result.setErrorInfo(responseBean.resultMessage);
        }
        return result;
    }
    
    /**
     * <p>访客登录</p>
     *
     * @see OtherNonmemberLoginResponse
     */
    public BusinessResponseEntity getNonmemberLogin(BusinessRequestEntity requestEntity) {
    	// Returned as sent; the bean's result is not checked.
    	BusinessResponseEntity result = CtripBusiness.sendServer(requestEntity,
    			OtherNonmemberLoginResponse.class);
    	return result;
    }
    
    /**
     * <p>发送动态登录密码验证码</p>
     *
     * @see SendDynamicPasswordResponse
     */
    public BusinessResponseEntity getSendDynamicPassword(BusinessRequestEntity requestEntity) {
    	BusinessResponseEntity result = CtripBusiness.sendServer(requestEntity,
    			SendDynamicPasswordResponse.class);
    	SendDynamicPasswordResponse responseBean = (SendDynamicPasswordResponse) result
    			.getResponseBean();
    	// A refused send is marked as a failure with code 10001 and the server's message, e.g.
    	// result 1 under state "0".
    	if (result.getResponseState().equals("0") && responseBean.result != 0) {
    		result.setResponseState("1");
    		result.setErrorCode(10001);
    		result.setErrorInfo(responseBean.resultMessage);
    	}
    	return result;
    }
    
    /**
     * <p>通过手机验证码登录</p>
     *
     * @see LoginByMoblieAuthTokenResponse
     */
    public BusinessResponseEntity getLoginByMobileAuthToken(BusinessRequestEntity requestEntity) {
    	BusinessResponseEntity result = CtripBusiness.sendServer(requestEntity,
    			LoginByMoblieAuthTokenResponse.class);
    	LoginByMoblieAuthTokenResponse responseBean = (LoginByMoblieAuthTokenResponse) result
    			.getResponseBean();
    	// Unlike most handlers, the server's own result becomes the error code, so callers can
    	// tell failure reasons apart; e.g. result 3 gives state "1" and errorCode 3.
    	if (result.getResponseState().equals("0") && responseBean.result != 0) {
    		result.setResponseState("1");
    		result.setErrorCode(responseBean.result);
    		result.setErrorInfo(responseBean.resultMessage);
    	}
    	return result;
    }
    
    /**
     * <p>通过验证码重置用户密码</p>
     *
     * @see ResetPasswordByMobileAuthTokenResponse
     */
    public BusinessResponseEntity getResetPasswordByMobileAuthToken(BusinessRequestEntity requestEntity) {
    	BusinessResponseEntity result = CtripBusiness.sendServer(requestEntity,
    			ResetPasswordByMobileAuthTokenResponse.class);
    	ResetPasswordByMobileAuthTokenResponse responseBean = (ResetPasswordByMobileAuthTokenResponse) result
    			.getResponseBean();
    	if (result.getResponseState().equals("0") && responseBean.result != 0) {
    		result.setResponseState("1");
    		// This handler also passes the bean's result through as the error code, instead of
    		// using 10001.
    		result.setErrorCode(responseBean.result);
    		result.setErrorInfo(responseBean.resultMessage);
    	}
    	return result;
    }
    
    /**
     * <p>发送验证码</p>
     *
     * @see SendVerifyCodeResponse
     */
    public BusinessResponseEntity getSendVerifyCode(BusinessRequestEntity requestEntity) {
    	BusinessResponseEntity result = CtripBusiness.sendServer(requestEntity,
    			SendVerifyCodeResponse.class);
    	SendVerifyCodeResponse responseBean = (SendVerifyCodeResponse) result
    			.getResponseBean();
    	// The generic 10001 is used here, so the specific server result is kept only in the bean
    	// and the message.
    	if (result.getResponseState().equals("0") && responseBean.result != 0) {
    		result.setResponseState("1");
    		result.setErrorCode(10001);
    		result.setErrorInfo(responseBean.resultMessage);
    	}
    	return result;
    }
    
    /**
     * <p>检查手机是否存在</p>
     *
     * @see ValidateMobilePhoneResponse
     */
    public BusinessResponseEntity getValidateMobilePhone(BusinessRequestEntity requestEntity) {
    	BusinessResponseEntity result = CtripBusiness.sendServer(requestEntity,
    			ValidateMobilePhoneResponse.class);
    	ValidateMobilePhoneResponse responseBean = (ValidateMobilePhoneResponse) result
    			.getResponseBean();
    	// A nonzero result under state "0" becomes state "1" with code 10001 and the server's
    	// message.
    	if (result.getResponseState().equals("0") && responseBean.result != 0) {
    		result.setResponseState("1");
    		result.setErrorCode(10001);
    		result.setErrorInfo(responseBean.resultMessage);
    	}
    	return result;
    }
    
    /**
     * <p>获取用户概要信息</p>
     *
     * @see UserSummaryInfoResponse
     */
    public BusinessResponseEntity getUserSummaryInfo(BusinessRequestEntity requestEntity) {
    	BusinessResponseEntity result = CtripBusiness.sendServer(requestEntity,
    			UserSummaryInfoResponse.class);
    	UserSummaryInfoResponse responseBean = (UserSummaryInfoResponse) result
    			.getResponseBean();
    	// Same rule as the other handlers: state "1", code 10001 and the bean's message whenever
    	// the result is nonzero.
    	if (result.getResponseState().equals("0") && responseBean.result != 0) {
    		result.setResponseState("1");
    		result.setErrorCode(10001);
    		result.setErrorInfo(responseBean.resultMessage);
    	}
    	return result;
    }
    
    /**
     * <p>第三方帐户绑定、登录</p>
     *
     * @see ThirdPartBindAndLoginResponse
     */
    public BusinessResponseEntity getThirdPartBindAndLogin(BusinessRequestEntity requestEntity) {
    	BusinessResponseEntity result = CtripBusiness.sendServer(requestEntity,
    			ThirdPartBindAndLoginResponse.class);
    	ThirdPartBindAndLoginResponse responseBean = (ThirdPartBindAndLoginResponse) result
    			.getResponseBean();
    	// A nonzero bind-and-login result is reported as failure code 10001, with the message
    	// copied from the bean.
    	if (result.getResponseState().equals("0") && responseBean.result != 0) {
    		result.setResponseState("1");
    		result.setErrorCode(10001);
    		result.setErrorInfo(responseBean.resultMessage);
    	}
    	return result;
    }
    
    /**
     * <p>第三方登录</p>
     *
     * @see ThirdPartLoginResponse
     */
    public BusinessResponseEntity getThirdPartLogin(BusinessRequestEntity requestEntity) {
    	BusinessResponseEntity result = CtripBusiness.sendServer(requestEntity,
    			ThirdPartLoginResponse.class);
    	ThirdPartLoginResponse responseBean = (ThirdPartLoginResponse) result
    			.getResponseBean();
    	// Third-party login failures are normalized the same way: state "1", code 10001 and the
    	// server's message.
    	if (result.getResponseState().equals("0") && responseBean.result != 0) {
    		result.setResponseState("1");
    		result.setErrorCode(10001);
    		result.setErrorInfo(responseBean.resultMessage);
    	}
    	return result;
    }
    
    /**
     * <p>通过动态密码登录</p>
     *
     * @see LoginByDynamicPasswordResponse
     */
    public BusinessResponseEntity getLoginByDynamicPassword(BusinessRequestEntity requestEntity) {
    	BusinessResponseEntity result = CtripBusiness.sendServer(requestEntity,
    			LoginByDynamicPasswordResponse.class);
    	LoginByDynamicPasswordResponse responseBean = (LoginByDynamicPasswordResponse) result
    			.getResponseBean();
    	// Dynamic-password login failures are mapped to the generic code 10001, not to the
    	// server's result value.
    	if (result.getResponseState().equals("0") && responseBean.result != 0) {
    		result.setResponseState("1");
    		result.setErrorCode(10001);
    		result.setErrorInfo(responseBean.resultMessage);
    	}
    	return result;
    }
    
    /**
     * <p>第三方授权</p>
     *
     * @see ThirdPartAuthenticateResponse
     */
    public BusinessResponseEntity getThirdPartAuthenticate(BusinessRequestEntity requestEntity) {
    	BusinessResponseEntity result = CtripBusiness.sendServer(requestEntity,
    			ThirdPartAuthenticateResponse.class);
    	ThirdPartAuthenticateResponse responseBean = (ThirdPartAuthenticateResponse) result
    			.getResponseBean();
    	// An authorization refusal under state "0" becomes state "1" with code 10001 and the
    	// server's message.
    	if (result.getResponseState().equals("0") && responseBean.result != 0) {
    		result.setResponseState("1");
    		result.setErrorCode(10001);
    		result.setErrorInfo(responseBean.resultMessage);
    	}
    	return result;
    }
    
    /**
     * <p>注册账号</p>
     *
     * @see RegisterByMobileAuthTokenResponse
     */
    public BusinessResponseEntity getRegisterByMobileAuthToken(BusinessRequestEntity requestEntity) {
    	// Returned as-is; the caller sees state "0" even when the bean's result is nonzero.
    	BusinessResponseEntity result = CtripBusiness.sendServer(requestEntity,
    			RegisterByMobileAuthTokenResponse.class);
    	return result;
    }
    
    /**
     * Private, so instances come only from getInstance.
     */
    private BusinessLogin() {
    }
    
    /**
     * Maps a request's service code to its handler and returns that handler's entity; unmatched
     * codes get a failure entity obtained from BusinessResponseEntity.getInstance.
     */
    public BusinessResponseEntity execCommand(BusinessRequestEntity requestEntity) {

        BusinessResponseEntity result = null;

        // Integer.parseInt throws NumberFormatException if the real service code is not a decimal
        // integer, and that exception reaches the caller. Codes are eight-digit values such as
        // 95003001.
        switch (Integer.parseInt(requestEntity.getRequestBean().getRealServiceCode())) {
            // Each code maps to exactly one handler, and each break stops control from falling
            // through into the next case.
            case 95003001:
                result = instance.getUserLogin(requestEntity);
                break;
            case 95003101:
                result = instance.getUserRegister(requestEntity);
                break;
            case 95003601:
                result = instance.getNonmemberLogin(requestEntity);
                break;
            case 95003701:
                result = instance.getNonmemberRegister(requestEntity);
                break;
            case 95007901:
                result = instance.getSendDynamicPassword(requestEntity);
                break;
            case 95008301:
                result = instance.getLoginByMobileAuthToken(requestEntity);
                break;
            case 95008401:
                result = instance.getResetPasswordByMobileAuthToken(requestEntity);
                break;
            case 95008501:
                result = instance.getSendVerifyCode(requestEntity);
                break;
            case 95008601:
                result = instance.getValidateMobilePhone(requestEntity);
                break;
            case 95008701:
                result = instance.getRegisterByMobileAuthToken(requestEntity);
                break;
            case 95009101:
                result = instance.getThirdPartLogin(requestEntity);
                break;
            case 95009201:
                result = instance.getLoginByDynamicPassword(requestEntity);
                break;
            case 95009501:
                result = instance.getThirdPartBindAndLogin(requestEntity);
                break;
            case 95009601:
                result = instance.getThirdPartAuthenticate(requestEntity);
                break;
            case 95009701:
                result = instance.getUserSummaryInfo(requestEntity);
                break;
            // Any other code, e.g. 95009901, yields state "1" with error 91002 and the message
            // that ServerExceptionDefine supplies for that code.
            default:
                result = BusinessResponseEntity.getInstance();
                result.setResponseState("1");
                result.setErrorCode(91002);
                result.setErrorInfo(ServerExceptionDefine.getExceptionMsg(91002));
                break;
        }
        // Every branch assigns result, so the initial null survives only if a handler itself
        // returns null.
        return result;
    }

}
