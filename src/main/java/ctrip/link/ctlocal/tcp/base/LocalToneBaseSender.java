/*
 * Sends a LocalTone request bean through the inherited Sender machinery and reports the outcome to
 * a LocalToneResponseCallBack. One lazily created instance is shared. sendLocalToneServer first
 * gets a result model from checkValueAndGetSenderResul. Only when that model allows sending does
 * it build a protobuf request entity and hand it to senderService with a callback. The same model,
 * which carries the request token, is returned to the caller in every case.
 */
package ctrip.link.ctlocal.tcp.base;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

/**
 * 通信基类
 */
public class LocalToneBaseSender extends Sender {
    /**
     * The shared instance, created by the first getInstance call.
     */
    private static LocalToneBaseSender instance;

    private LocalToneBaseSender() {
    }

    public static LocalToneBaseSender getInstance() {
        if (instance == null) {
            instance = new LocalToneBaseSender();
        }
        return instance;
    }

    public SenderResultModel sendLocalToneServer(final LocalToneRequestBean localToneRequestBean, String methodName,
                                              final LocalToneResponseCallBack localToneResponseCallBack) {
        // The validator accepts every token, so whether sending goes ahead depends only on the
        // inherited check for methodName.
        SenderResultModel senderResultModel = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String token, StringBuilder error) {
                return true;
            }
        }, methodName);
        if (senderResultModel.isCanSender()) {
            BusinessRequestEntity businessRequestEntity = BusinessRequestEntity.getInstance();
            businessRequestEntity.setRequestBean(localToneRequestBean);
            // Protobuf encoding matches the ProtoBufferField annotations on the bean classes.
            businessRequestEntity.setProtocolBuffer(true);

            SenderCallBack senderCallBack = new SenderCallBack() {
                @Override
                public boolean senderSuccess(SenderTask task, int index) {
                    // index picks this request's response out of the task's response array.
                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
                    LocalToneResponseBean localToneResponseBean = (LocalToneResponseBean) responseEntity.getResponseBean();
                    if (localToneResponseBean != null) {
                        // The response gets the token from the result model, so it matches the
                        // model returned to the caller; a null bean is reported as failure code 0
                        // with no model.
                        localToneResponseBean.setToken(senderResultModel.getToken());
                        localToneResponseCallBack.onSuccess(localToneResponseBean);
                    } else {
                        localToneResponseCallBack.onFail(0, null);
                    }
                    return true;
                }

                @Override
                public boolean senderFail(SenderTask task, int index) {
                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
                    ResponseModel responseModel = new ResponseModel();
                    responseModel.setBusinessCode(task.getToken());
                    responseModel.setTaskType(task.getTaskType());
                    responseModel.setSuccess(false);
                    // For task type 2, the child task indexes and their count are also copied into
                    // the failure model.
                    if (task.getTaskType() == 2) {
                        responseModel.setChildTaskCount(task.getChildTaskIndexArr().length);
                        responseModel.setChildTaskIndexArr(task.getChildTaskIndexArr());
                    }
                    // With no response entity, the error code passed to onFail is whatever
                    // ResponseModel holds by default.
                    if (responseEntity != null) {
                        responseModel.setErrorCode(responseEntity.getErrorCode());
                        responseModel.setErrorInfo(responseEntity.getErrorInfo());
                    }
                    localToneResponseCallBack.onFail(responseModel.getErrorCode(), responseModel);
                    return false;
                }
            };
            senderService(senderResultModel, senderCallBack, businessRequestEntity);
        }
        return senderResultModel;
    }
}
