package ctrip.android.activity.manager;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.dialog.CtripBaseDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripProcessDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripSingleDialogFragmentCallBack;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.controller.BusinessController;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

/**
 * Follows a business request sent by a Sender: tells the callbacks it started, shows the
 * progress cover, waits for the answer the sender task stores under the token and hands it to
 * the callbacks on the main thread (success, fail with the error shown, or cancel).
 */
public class CtripServerManager {
    private static final long POLL_MS = 50;
    private static final long TIMEOUT_MS = 90 * 1000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void getTargetNow(final CtripBussinessExchangeModel model, final Fragment fragment,
                                    final FragmentActivity activity) {
        if (model == null) {
            return;
        }
        final SenderResultModel resultModel = model.getResultModel();
        final ArrayList<BaseServerInterface> interfaces = new ArrayList<BaseServerInterface>(model.getServerInterfaces());
        final String token = resultModel == null ? "" : resultModel.getToken();
        if (resultModel == null || !resultModel.isCanSender()) {
            ResponseModel fail = new ResponseModel();
            fail.setSuccess(false);
            fail.setErrorInfo(resultModel == null ? "" : resultModel.getErrorInfo());
            for (BaseServerInterface i : interfaces) {
                i.bussinessFail(token, fail, false);
            }
            if (model.isShowErrorInfo() && fail.getErrorInfo() != null && fail.getErrorInfo().length() > 0) {
                CommonUtil.showToast(fail.getErrorInfo());
            }
            return;
        }
        for (BaseServerInterface i : interfaces) {
            i.bussinessStar(resultModel);
        }
        final CtripBaseDialogFragmentV2 cover = model.isShowCover() ? showCover(model, token, fragment, activity) : null;
        Thread waiter = new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                ResponseModel response = null;
                while (response == null && System.currentTimeMillis() - start < TIMEOUT_MS) {
                    response = BusinessController.getResponseModel(token);
                    if (response == null) {
                        try {
                            Thread.sleep(POLL_MS);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                if (response == null) {
                    ThreadStateManager.setThreadState(token, ThreadStateEnum.cancel);
                    response = new ResponseModel();
                    response.setSuccess(false);
                    response.setErrorInfo("网络不给力，请稍后重试");
                }
                final ResponseModel answer = response;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(model, interfaces, token, answer, cover);
                    }
                });
            }
        }, "ServerManager-" + token);
        waiter.setDaemon(true);
        waiter.start();
    }

    private static void deliver(CtripBussinessExchangeModel model, ArrayList<BaseServerInterface> interfaces,
                                String token, ResponseModel response, CtripBaseDialogFragmentV2 cover) {
        if (cover != null && cover.getFragmentManager() != null) {
            cover.dismissSelf();
        }
        if (response.isCanceled()) {
            for (BaseServerInterface i : interfaces) {
                i.bussinessCancel(token, response);
            }
            return;
        }
        if (response.isSuccess()) {
            for (BaseServerInterface i : interfaces) {
                i.bussinessSuccess(token, response, false);
            }
        } else {
            for (BaseServerInterface i : interfaces) {
                i.bussinessFail(token, response, false);
            }
            if (model.isShowErrorInfo() && response.getErrorInfo() != null && response.getErrorInfo().length() > 0) {
                CommonUtil.showToast(response.getErrorInfo());
            }
        }
    }

    private static CtripBaseDialogFragmentV2 showCover(CtripBussinessExchangeModel model, final String token,
                                                       Fragment fragment, FragmentActivity activity) {
        FragmentActivity host = activity != null ? activity : (fragment != null ? fragment.getActivity() : null);
        if (host == null) {
            return null;
        }
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder =
                new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, token);
        builder.setBackable(model.isCancleable()).setSpaceable(false)
                .setBussinessCancleable(model.isCancleable()).setDialogContext(model.getProcessText());
        CtripBaseDialogFragmentV2 dialog = CtripDialogManager.showDialogFragment(host.getSupportFragmentManager(),
                builder.creat(), null, host);
        if (dialog instanceof CtripProcessDialogFragmentV2) {
            ((CtripProcessDialogFragmentV2) dialog).setSingleDialogFragmentCallBack(new CtripSingleDialogFragmentCallBack() {
                @Override
                public void onSingleBtnClick(String tag) {
                    ThreadStateManager.setThreadState(token, ThreadStateEnum.cancel);
                    ResponseModel cancelled = new ResponseModel();
                    cancelled.setCanceled(true);
                    BusinessController.putResponseModel(token, cancelled);
                }
            });
        }
        return dialog;
    }
}
