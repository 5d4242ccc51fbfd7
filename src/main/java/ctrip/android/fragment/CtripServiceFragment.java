/*
 * Base fragment that starts its service requests once the page is visible. Subclasses return
 * interfaces from getServerInterfaces, given the token of the previous result; these are added to
 * mCtripBussinessExchangeModel and passed to CtripServerManager.getTargetNow, either in onResume
 * or, while an enter animation runs, at its end. onDestroy clears the handlers of the data threads
 * named in tokenList, and serverMap keeps one current token per session key.
 */
package ctrip.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.util.DataReadThread;
import ctrip.business.util.ThreadPool;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.Tick;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment主要用来做网络及创建Dialog 以及Activity的切换
 */
public class CtripServiceFragment extends  CtripBaseFragmentV2 {

    public ArrayList<String> tokenList = new ArrayList<String>();
    protected HashMap<String, String> serverMap = new HashMap<String, String>();

    @Override
    public void onResume() {
        Tick.start("CtripServiceFragment_onResume");
        super.onResume();
        // Skipped while an enter animation is pending, in which case onAnimationEnd starts the
        // request. The model is nulled only after a non-empty list is sent, so a later resume can
        // still try again.
        if (!waitForAnimation && mCtripBussinessExchangeModel != null) {
            String oldToken = "";
            SenderResultModel result = mCtripBussinessExchangeModel.getResultModel();
            if (result != null) {
                oldToken = result.getToken();
            }
            ArrayList<BaseServerInterface> interfaces = getServerInterfaces(oldToken);
            if (interfaces != null && !interfaces.isEmpty()) {
                mCtripBussinessExchangeModel.addServerInterfaces(interfaces);
                CtripServerManager.getTargetNow(mCtripBussinessExchangeModel, this, mCtripBaseActivityV2);
                mCtripBussinessExchangeModel = null;
            }
        }
        Tick.end();

    }


    protected boolean waitForAnimation = false;

    /**
     * 最后一个动画 结束之后再进行网络请求
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);
        if (animation != null) {
            if (enter) {
                // Set when an enter animation exists, so an onResume during the animation leaves
                // the request to onAnimationEnd.
                waitForAnimation = true;
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (mCtripBussinessExchangeModel != null) {
                            SenderResultModel result = mCtripBussinessExchangeModel.getResultModel();
                            String oldToken = result != null ? result.getToken() : "";
                            mCtripBussinessExchangeModel.addServerInterfaces(getServerInterfaces(oldToken));
                            CtripServerManager.getTargetNow(mCtripBussinessExchangeModel, CtripServiceFragment.this, mCtripBaseActivityV2);
                            // Nulled so a later onResume does not send the same model again.
                            mCtripBussinessExchangeModel = null;
                        }
                        // Cleared even when there was no model, so later resumes check
                        // mCtripBussinessExchangeModel normally.
                        waitForAnimation = false;
                    }
                });
            } else {
                // Exit animations get no listener, so they never start requests.
                animation.setAnimationListener(null);
            }
        }
        return animation;
    }

    @Override
    public void onDestroy() {
        // Handler里面容易有内存泄露的问题，destroy 有handle的线程还在
        super.onDestroy();
        // Iterates over a copy, so tokenList can change during the loop without breaking the
        // iteration.
        ArrayList<String> list = new ArrayList<String>();
        list.addAll(tokenList);
        for (String token : list) {
            DataReadThread readThread = ThreadPool.getInstance().findDataThread(token);
            if (readThread != null) {
                // Clearing the handler detaches each still-running thread from this destroyed
                // fragment.
                readThread.setHandler(null);
                readThread.setWait(false);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            mCtripBaseActivityV2 = (CtripBaseActivityV2) getActivity();
        } catch (Exception e) {
            LogUtil.e("not instance of CtripBaseActivityV2*****" + e);
        }
    }

    public void excuteActivity(String nextClass) {
        try {
            Intent intent = new Intent(FoundationContextHolder.context, Class.forName(nextClass));
            // A negative request code means no result is delivered back; class lookup or start
            // errors are only logged.
            startActivityForResult(intent, -1);
        } catch (Exception e) {
            LogUtil.e("" + e);
        }
    }

    public void cancelOtherSession(String session, String token) {
        // Example: session "A" holds "t1" and is then called with ("A", "t2"): "t1" is marked
        // cancel and "t2" is stored.
        String oldToken = serverMap.get(session);
        if (!StringUtil.emptyOrNull(oldToken)) {
            ThreadStateManager.setThreadState(oldToken, ThreadStateEnum.cancel);
        }
        serverMap.put(session, token);
    }

    /**
     * 子类重载此方法，返回服务接口列表
     */
    public ArrayList<BaseServerInterface> getServerInterfaces(String token) {
            // The default empty list makes onResume send nothing.
            return new ArrayList<BaseServerInterface>();
    }
}
