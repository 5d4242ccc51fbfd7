package ctrip.android.activity.interfaces;

import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

/** The request callbacks with empty defaults; callers override what they need. */
public abstract class CtripServerInterfaceNormal implements BaseServerInterface {
    @Override
    public void bussinessStar(SenderResultModel senderResultModel) {
    }

    @Override
    public void bussinessSuccess(String token, ResponseModel responseModel, boolean isLocalData) {
    }

    @Override
    public void bussinessFail(String token, ResponseModel responseModel, boolean isLocalData) {
    }

    @Override
    public void bussinessCancel(String token, ResponseModel responseModel) {
    }
}
