/*
 * Sends a CtripAppHttpRequest through the Sender service as a short-connection,
 * non-protocol-buffer business request and reports the outcome through CallBack. The static
 * sendAppHttpRequest returns the result model at once. The callback fires later with error code 0
 * on success, or with the response entity's own code on failure. The numeric constants name error
 * codes, and getInstance returns a lazily made singleton that sendAppHttpRequest does not need.
 */
package ctrip.base.core.http;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.other.CtripAppHttpRequest;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

public class CtripAppHttpSotpManager {
	/**
	 * APP UNKNOW ERROR
	 */
	public static final int APP_UNKNOW_EXCEPTION = 1;

	/**
	 * GATEWAY SERVER COM ERROR
	 */
	public static final int GATEWAY_PARSE_EXCEPTION = 601;
	public static final int GATEWAY_REQUEST_EXCEPTION = 602;

	/**
	 * APP SERVICE COM ERROR
	 */
	public static final int APP_PARSE_RESPONSE_EXCEPTION = 603;
	public static final int APP_PARSE_REQUEST_EXCEPTION = 604;

	private static CtripAppHttpSotpManager instance;

	public static CtripAppHttpSotpManager getInstance() {
		if (instance == null) {
			synchronized (CtripAppHttpSotpManager.class) {
				if (instance == null) {
					instance = new CtripAppHttpSotpManager();
				}
			}
		}
		return instance;
	}

	public interface CallBack {
		void onAppHttpRequestResult(BusinessResponseEntity response, int errorCode);
	}

	public static SenderResultModel sendAppHttpRequest(CtripAppHttpRequest request, final CallBack callback) {
		SenderResultModel resultModel = Sender.createSenderResult("CtripAppHttpRequest", 1);
		resultModel.setCanSender(true);
		// Both handlers read the response at the given index of the task's response array and
		// return their boolean to the caller of the handler. The user callback is optional, and a
		// null one is skipped.
		SenderCallBack callBack = new SenderCallBack() {
			@Override
			public boolean senderSuccess(SenderTask senderTask, int index) {
				BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
				if (callback != null) {
					callback.onAppHttpRequestResult(responseEntity, 0);
				}
				return true;
			}

			@Override
			public boolean senderFail(SenderTask senderTask, int index) {
				BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
				if (callback != null) {
					callback.onAppHttpRequestResult(responseEntity, responseEntity.getErrorCode());
				}
				return false;
			}
		};
		BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
		requestEntity.setRequestBean(request);
		requestEntity.setShortConn(true);
		requestEntity.setProtocolBuffer(false);
		Sender.senderService(resultModel, callBack, requestEntity);
		return resultModel;
	}
}
