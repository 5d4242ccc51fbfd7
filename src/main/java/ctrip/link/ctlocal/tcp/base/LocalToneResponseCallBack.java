/*
 * Receives a LocalTone request's result: the decoded response, or an error code and model.
 */
package ctrip.link.ctlocal.tcp.base;

import ctrip.business.viewmodel.ResponseModel;

/**
 * 当地玩乐Response回调基类
 */
public interface LocalToneResponseCallBack<T> {

    void onSuccess(T localToneResponseModel);

    void onFail(int errorCode, ResponseModel responseModel);

}
