package ctrip.android.activity.interfaces;

import ctrip.business.viewmodel.ResponseModel;

/** The usual request callbacks, plus an optional hook for a request the user cancelled. */
public abstract class CtripServerInterfaceNormal implements BaseServerInterface {
    public void bussinessCancel(String token, ResponseModel responseModel) {
    }
}
