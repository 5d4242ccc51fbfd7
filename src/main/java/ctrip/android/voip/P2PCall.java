/*
 * Handles peer-to-peer voice calls by sending string action names through the Bus. It can register
 * or unregister the call handler, or start a call. When a started call ends, its result reaches
 * the caller's callback as a VoIPCallEvent.
 */
package ctrip.android.voip;

import android.app.Activity;

import ctrip.base.core.bus.Bus;
import ctrip.base.core.bus.BusObject;

public class P2PCall {

    public static void registerP2P() {
        Bus.callData(null, "call/registerP2PCall");
    }

    public static void unregisterP2P() {
        Bus.callData(null, "call/unregisterP2PCall");
    }

    /**
     * @param activity    当前Activity对象
     * @param userInfo    对方用户信息
     * @param buType      业务编码
     * @param callCallback 通话结束回调
     */
    public static void makeCall(Activity activity, P2PUserInfo userInfo, String buType, final OnP2PCallCallback callCallback) {
        BusObject.AsyncCallResultListener asyncCallResultListener = new BusObject.AsyncCallResultListener() {
            @Override
            public void asyncCallResult(String errorCode, Object... obj) {
                // The first argument of the Bus result is read as the call's end event. The error
                // code is never read, and when the callback is null the event is dropped.
                VoIPCallEvent event = (VoIPCallEvent) obj[0];
                if (callCallback != null) {
                    callCallback.onCallEnd(event);
                }
            }
        };

        Bus.asyncCallData(activity, "call/p2pCall", asyncCallResultListener,
                userInfo.toUid, userInfo.toAvatar, userInfo.toName, buType);
    }

    public interface OnP2PCallCallback {
        void onCallEnd(VoIPCallEvent event);
    }
}
