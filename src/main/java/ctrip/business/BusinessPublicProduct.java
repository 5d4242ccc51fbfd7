/*
 * Dispatches a request entity by its numeric service code to one of five handlers, each of which
 * sends the request through CtripBusiness.sendServer with the response bean class for that code.
 * Two handlers then check the bean's result field and turn a transport success into a failure when
 * the server reports a nonzero result. One handler marks the response failed when no bean came
 * back. Every case code here is also mapped under partition 80 in CtripBusiness.codeMap.
 */
package ctrip.business;

import ctrip.android.view.h5.service.H5PackageServiceResponse;
import ctrip.business.other.CtripAppHttpResponse;
import ctrip.business.other.OtherPushMsgSubscribeResponse;
import ctrip.business.other.OtherUpdateCheckResponse;
import ctrip.business.other.PlatformPiplineResponse;

public class BusinessPublicProduct {

	public static BusinessResponseEntity execCommand(BusinessRequestEntity requestEntity) {
		BusinessResponseEntity responseEntity;
		// The real service code must be a decimal string that fits in an int; anything else throws
		// NumberFormatException instead of reaching the default branch.
		switch (Integer.parseInt(requestEntity.getRequestBean().getRealServiceCode())) {
		case 95002001:
			responseEntity = BusinessPublicProduct.getUpdateCheck(requestEntity);
			break;
		case 95004301:
			responseEntity = BusinessPublicProduct.getOtherPushMsgSubscribe(requestEntity);
			break;
		case 95100304:
		case 95100307:
			responseEntity = BusinessPublicProduct.getHybridPackageService(requestEntity);
			break;
		case 95000000:
			responseEntity = BusinessPublicProduct.getAppHttpResponseEntity(requestEntity);
			break;
		case 95007701:
			responseEntity = BusinessPublicProduct.getPlatformPipline(requestEntity);
			break;
		default:
			// An unknown code sends nothing and returns a fresh failed entity with error 91002 and
			// the message ServerExceptionDefine gives for it.
			responseEntity = BusinessResponseEntity.getInstance();
			responseEntity.setResponseState(BusinessResponseEntity.RESPONSE_FAIL);
			responseEntity.setErrorCode(91002);
			responseEntity.setErrorInfo(ServerExceptionDefine.getExceptionMsg(91002));
		}
		return (responseEntity);
	}

	/**
	 * 获取升级信息
	 * 
	 * @param requestEntity
	 * @return
	 */
	public static BusinessResponseEntity getUpdateCheck(BusinessRequestEntity requestEntity) {
		BusinessResponseEntity responseEntity = CtripBusiness.sendServer(requestEntity, OtherUpdateCheckResponse.class);
		return (responseEntity);
	}

	/**
	 * 推送消息订阅
	 * 
	 * @param requestEntity
	 * @return
	 */
	public static BusinessResponseEntity getOtherPushMsgSubscribe(BusinessRequestEntity requestEntity) {
		BusinessResponseEntity responseEntity = CtripBusiness.sendServer(requestEntity, OtherPushMsgSubscribeResponse.class);
		OtherPushMsgSubscribeResponse responseBean = (OtherPushMsgSubscribeResponse) responseEntity.getResponseBean();
		// The business check runs only after the transport has already reported success, so
		// transport failures keep their own code and message. For example, a result of 3 changes
		// state "0" to "1", with error 10001 and the server's resultMessage.
		if (responseEntity.getResponseState().equals(BusinessResponseEntity.RESPONSE_SUCCES)) {
			if (responseBean.result != 0) {
				responseEntity.setResponseState(BusinessResponseEntity.RESPONSE_FAIL);
				responseEntity.setErrorCode(10001);
				responseEntity.setErrorInfo(responseBean.resultMessage);
			}
		}
		return (responseEntity);
	}

	public static BusinessResponseEntity getHybridPackageService(BusinessRequestEntity requestEntity) {
		BusinessResponseEntity responseEntity = CtripBusiness.sendServer(requestEntity, H5PackageServiceResponse.class);
		return (responseEntity);
	}

	/**
	 * App http请求消息接口
	 * 
	 * @param requestEntity
	 * @return
	 */
	public static BusinessResponseEntity getAppHttpResponseEntity(BusinessRequestEntity requestEntity) {
		BusinessResponseEntity responseEntity = CtripBusiness.sendServer(requestEntity, CtripAppHttpResponse.class);
		CtripAppHttpResponse responseBean = (CtripAppHttpResponse) responseEntity.getResponseBean();
		// With no bean, the state is forced to failure and the error code and info already on the
		// entity are kept.
		if (responseBean == null) {
			responseEntity.setResponseState(BusinessResponseEntity.RESPONSE_FAIL);
			responseEntity.setErrorCode(responseEntity.getErrorCode());
			responseEntity.setErrorInfo(responseEntity.getErrorInfo());
		}
		return (responseEntity);
	}

	/**
	 * 获取平台流水号
	 * 
	 * @param requestEntity
	 * @return
	 */
	public static BusinessResponseEntity getPlatformPipline(BusinessRequestEntity requestEntity) {
		BusinessResponseEntity responseEntity = CtripBusiness.sendServer(requestEntity, PlatformPiplineResponse.class);
		PlatformPiplineResponse responseBean = (PlatformPiplineResponse) responseEntity.getResponseBean();
		// This uses the same rule as the push subscription handler: a nonzero result on a
		// successful send becomes failure 10001 with the server's message.
		if (responseEntity.getResponseState().equals(BusinessResponseEntity.RESPONSE_SUCCES)) {
			if (responseBean.result != 0) {
				responseEntity.setResponseState(BusinessResponseEntity.RESPONSE_FAIL);
				responseEntity.setErrorCode(10001);
				responseEntity.setErrorInfo(responseBean.resultMessage);
			}
		}

		return (responseEntity);
	}

}
