package ctrip.android.pay.bus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import ctrip.android.pay.bus.initpay.ICtripPay;
import ctrip.android.pay.bus.initpay.ICtripPayCallBack;
import ctrip.android.pay.bus.initpay.IOnPayCallBack;
import ctrip.base.core.bus.BusObject;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.ServerExceptionDefine;
import ctrip.foundation.util.LogUtil;

/**
 * 支付模块的总线对象（host "payment"）。本应用不含支付模块：每次支付都以"未支付"结束
 * （提交时回调支付失败），支付相关的服务请求返回失败。
 */
public class PaymentBusObject extends BusObject {

    /** 未支付时回调的错误码与提示 */
    public static final int UNPAID_ERROR_CODE = -1;
    public static final String UNPAID_MESSAGE = "支付未完成";
    /** 快捷支付回调的结果串 */
    public static final String UNPAID_RESULT = "{\"resultStatus\":\"6001\",\"memo\":\"" + UNPAID_MESSAGE + "\"}";

    public PaymentBusObject() {
        super("payment");
    }

    @Override
    public Object doDataJob(Context context, String bizName, Object... param) {
        LogUtil.d("payment bus:" + bizName);
        if ("payment/initCtripPay".equalsIgnoreCase(bizName)) {
            final ICtripPayCallBack callBack = (ICtripPayCallBack) param[1];
            return new ICtripPay() {
                @Override
                public void commit(Activity activity) {
                    if (callBack != null) {
                        callBack.ctripPayFailed(activity, new Bundle(), UNPAID_ERROR_CODE, UNPAID_MESSAGE);
                    }
                }
            };
        } else if ("payment/initFastPay".equalsIgnoreCase(bizName)) {
            final IOnPayCallBack callBack = (IOnPayCallBack) param[3];
            return new ICtripPay() {
                @Override
                public void commit(Activity activity) {
                    if (callBack != null) {
                        callBack.onResult(activity, UNPAID_RESULT);
                    }
                }
            };
        } else if ("payment/getCardResId".equalsIgnoreCase(bizName)) {
            // 没有银行卡图标
            return Integer.valueOf(0);
        } else if ("payment/ExecCommand".equalsIgnoreCase(bizName)
                || "payment/walletExecCommand".equalsIgnoreCase(bizName)) {
            return unavailable();
        }
        // payment/showRefund, payment/sendSOTPPipeRequest, payment/startTestActivity: 无支付模块，不处理
        return null;
    }

    private BusinessResponseEntity unavailable() {
        BusinessResponseEntity responseEntity = BusinessResponseEntity.getInstance();
        responseEntity.setResponseState("1");
        responseEntity.setErrorCode(91002);
        responseEntity.setErrorInfo(ServerExceptionDefine.getExceptionMsg(91002));
        return responseEntity;
    }

    @Override
    public void doAsyncDataJob(Context context, String bizName, AsyncCallResultListener resultListener, Object... params) {
    }

    @Override
    public Object doURLJob(Context context, String url) {
        return null;
    }

    @Override
    public void doAsyncURLJob(Context context, String url, AsyncCallResultListener resultListener) {
    }
}
