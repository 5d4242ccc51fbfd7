/*
 * Routes a business request to its handler by its numeric service code, through a single lazily
 * created instance. Only the VOIP customer search code is handled: it is sent to the server and
 * parsed into CustomerVOIPSearchResponse. Every other code gets an error response.
 */
package ctrip.android.call.business;

import ctrip.android.call.manager.network.CustomerVOIPSearchResponse;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusiness;
import ctrip.business.ServerExceptionDefine;

public class BusinessCall {

	private static BusinessCall instance;

	private BusinessCall() {

	}

	public static BusinessCall getInstance() {
		if (instance == null) {
			instance = new BusinessCall();
		}
		return instance;
	}

	public BusinessResponseEntity execCommand(BusinessRequestEntity entity) {
		BusinessResponseEntity responseEntity;
		// The real service code must be a decimal int; a non-numeric value makes parseInt throw
		// NumberFormatException.
		switch (Integer.parseInt(entity.getRequestBean().getRealServiceCode())) {
		case 30200101:
			responseEntity = getCustomerVOIPSearch(entity);
			break;
		// Unknown codes return response state "1" with error 91002 and its message from
		// ServerExceptionDefine.
		default:
			responseEntity = BusinessResponseEntity.getInstance();
			responseEntity.setResponseState("1");
			responseEntity.setErrorCode(91002);
			responseEntity.setErrorInfo(ServerExceptionDefine
					.getExceptionMsg(91002));
			break;

		}

		return responseEntity;
	}

	/**
	 * 获取客服电话
	 */
	public static BusinessResponseEntity getCustomerVOIPSearch(
			BusinessRequestEntity businessRequestEntitiy) {
		// The method is static, so it can be called without getInstance.
		BusinessResponseEntity responseEntity = CtripBusiness.sendServer(
				businessRequestEntitiy, CustomerVOIPSearchResponse.class);

		return responseEntity;

	}

}
