/*
 * Sends a CtripAppHttpRequest through Sender and reports the outcome to a CallBack. The request is
 * wrapped in a BusinessRequestEntity marked short-connection and not protocol-buffer, and a
 * SenderCallBack picks the response entity at the task's index and passes it on with error type 0
 * on success or the entity's error code on failure. sendAppHttpRequest is static and does not use
 * the singleton that getInstance creates.
 */
package ctrip.sender.commonality.httpsender.system;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.other.CtripAppHttpRequest;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

public class CtripAppHttpSotpManager {


    public static final int APP_UNKNOW_EXCEPTION = 1;
    public static final int APP_PARSE_RESPONSE_EXCEPTION = 603;//app接口解析异常
    public static final int GATEWAY_PARSE_EXCEPTION = 601;//网关解析异常
    public static final int GATEWAY_REQUEST_EXCEPTION = 602;//网关请求解析异常
    public static final int APP_PARSE_REQUEST_EXCEPTION = 604;//app函请求解析异常

    private static CtripAppHttpSotpManager instance;


    public interface CallBack{
        void onAppHttpRequestResult(BusinessResponseEntity model, int errorType);
    }

    public static CtripAppHttpSotpManager getInstance(){
        if(instance==null){
            synchronized (CtripAppHttpSotpManager.class){
                if(instance==null){
                    instance=new CtripAppHttpSotpManager();
                }
            }
        }
        return instance;
    }


    /**
     * @param requestBase 请求
     * @param callback 回调
     * @return sendResultModel
     */
    public static SenderResultModel sendAppHttpRequest(CtripAppHttpRequest requestBase, final CallBack callback){
        // The result model starts with APP_UNKNOW_EXCEPTION and is marked sendable before
        // dispatch; it goes back to the caller at once, before either callback runs.
        SenderResultModel resultModel = Sender.createSenderResult("CtripAppHttpRequest", APP_UNKNOW_EXCEPTION);
        resultModel.setCanSender(true);
        SenderCallBack callBack = new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask task, int idx) {
                BusinessResponseEntity responseEntity = task.getResponseEntityArr()[idx];
                // A null callback is allowed; the response is then simply dropped.
                if(callback != null)
                    callback.onAppHttpRequestResult(responseEntity, 0);
                return true;
            }

            @Override
            public boolean senderFail(SenderTask task, int idx) {
                BusinessResponseEntity responseEntity = task.getResponseEntityArr()[idx];
                if(callback != null)
                    callback.onAppHttpRequestResult(responseEntity,responseEntity.getErrorCode());
                return false;
            }
        };

        BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        requestEntity.setRequestBean(requestBase);
        requestEntity.setShortConn(true);
        requestEntity.setProtocolBuffer(false);
        Sender.senderService(resultModel, callBack, requestEntity);

        return resultModel;
    }
}
