package ctrip.android.activity.interfaces;

import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

/** Callbacks of a business request sent through CtripServerManager. */
public interface BaseServerInterface {
    void bussinessStar(SenderResultModel senderResultModel);

    void bussinessSuccess(String token, ResponseModel responseModel, boolean isLocalData);

    void bussinessFail(String token, ResponseModel responseModel, boolean isLocalData);

    /** The user cancelled the request. */
    void bussinessCancel(String token, ResponseModel responseModel);
}
