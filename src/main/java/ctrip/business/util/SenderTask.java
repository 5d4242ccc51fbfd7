package ctrip.business.util;

import android.os.Handler;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.controller.BusinessController;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;

/**
 * One sender job: its request entities are executed in turn through BusinessController.excuteData,
 * each outcome goes to the SenderCallBack, and one ResponseModel per task (plus one per child request
 * for task type 2) is queued under the token for whoever waits on it.
 */
public class SenderTask implements Runnable {
    private final boolean isLocation;
    private final Handler handler;
    private final String token;
    private final SenderPrepareCall prepareCall;
    private final SenderCallBack callBack;
    private final BusinessRequestEntity[] requestEntityArr;
    private final BusinessResponseEntity[] responseEntityArr;
    private int taskType = 1;
    private int[] childTaskIndexArr = new int[0];

    public SenderTask(boolean isLocation, Handler handler, String token, SenderPrepareCall prepareCall,
                      SenderCallBack callBack, BusinessRequestEntity... requestEntity) {
        this.isLocation = isLocation;
        this.handler = handler;
        this.token = token;
        this.prepareCall = prepareCall;
        this.callBack = callBack;
        this.requestEntityArr = requestEntity == null ? new BusinessRequestEntity[0] : requestEntity;
        this.responseEntityArr = new BusinessResponseEntity[this.requestEntityArr.length];
        int[] indexes = new int[this.requestEntityArr.length];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = i;
        }
        this.childTaskIndexArr = indexes;
    }

    @Override
    public void run() {
        if (prepareCall != null) {
            prepareCall.prepare(this);
        }
        boolean allSuccess = true;
        ResponseModel first = null;
        ArrayList<ResponseModel> children = new ArrayList<ResponseModel>();
        for (int i = 0; i < requestEntityArr.length; i++) {
            BusinessRequestEntity request = requestEntityArr[i];
            if (ThreadStateManager.isThreadStateCancel(token)) {
                allSuccess = false;
                break;
            }
            request.setToken(token);
            BusinessResponseEntity response = BusinessController.excuteData(request);
            responseEntityArr[i] = response;
            boolean success = BusinessResponseEntity.RESPONSE_SUCCES.equals(response.getResponseState());
            if (callBack != null) {
                try {
                    success = success ? callBack.senderSuccess(this, i) : callBack.senderFail(this, i);
                } catch (Exception e) {
                    LogUtil.e("SenderTask callback", e);
                    success = false;
                }
            }
            ResponseModel model = buildModel(response, success);
            if (first == null || (allSuccess && !success)) {
                first = taskType == 2 ? buildModel(response, success) : model;
            }
            children.add(model);
            allSuccess &= success;
            if (!success && taskType != 2) {
                break;
            }
        }
        if (first == null) {
            first = buildModel(null, false);
            first.setCanceled(true);
        }
        first.setBusinessCode(token);
        first.setSuccess(allSuccess);
        first.setTaskType(taskType);
        if (taskType == 2) {
            first.setChildTaskCount(children.size());
            first.setChildTaskIndexArr(childTaskIndexArr);
        }
        ThreadPool.getInstance().offerResponse(token, first);
        if (taskType == 2) {
            for (int i = 0; i < children.size(); i++) {
                ResponseModel child = children.get(i);
                child.setBusinessCode(token + "_" + i);
                ThreadPool.getInstance().offerResponse(token, child);
            }
        }
        if (!ThreadStateManager.isThreadStateCancel(token)) {
            ThreadStateManager.setThreadState(token, ThreadStateEnum.finish);
        }
    }

    private ResponseModel buildModel(BusinessResponseEntity response, boolean success) {
        ResponseModel model = new ResponseModel();
        model.setBusinessCode(token);
        model.setTaskType(taskType);
        model.setSuccess(success);
        if (response != null) {
            model.setCanceled(BusinessResponseEntity.RESPONSE_CANCEL.equals(response.getResponseState()));
            model.setErrorCode(response.getErrorCode());
            model.setErrorInfo(response.getErrorInfo());
            model.setAddInfo(response.getAddInfo());
        }
        return model;
    }

    public void cancel() {
        ThreadStateManager.setThreadState(token, ThreadStateEnum.cancel);
    }

    public boolean isLocation() {
        return isLocation;
    }

    public Handler getHandler() {
        return handler;
    }

    public String getToken() {
        return token;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public BusinessRequestEntity[] getRequestEntityArr() {
        return requestEntityArr;
    }

    public BusinessResponseEntity[] getResponseEntityArr() {
        return responseEntityArr;
    }

    public int[] getChildTaskIndexArr() {
        return childTaskIndexArr;
    }
}
