/*
 * Drives two kinds of loading UI from JavaScript. show and hide pass straight to the current
 * CRNBaseActivity on the UI thread and do nothing on any other activity. showMaskLoading builds a
 * progress dialog fragment and keeps it in currentProgressFragment, which hideMaskLoading later
 * dismisses. The only callback comes from the mask dialog's button; no function reports its own
 * success.
 */
package ctrip.crn.coreplugin;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.activity.task.UiHandler;
import ctrip.android.fragment.dialog.CtripBaseDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripProcessDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripSingleDialogFragmentCallBack;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.crn.CRNBaseActivity;
import ctrip.crn.manager.ReactNativeJson;

public class CRNLoadingPlugin extends CRNPlugin{
    /**
     * Passed whole to CRNBaseActivity.showLoading; extOffset starts at -1.
     */
    public static class LoadingParams {
        public boolean needBack;
        public boolean needOffset;
        public String tips;
        public float extOffset = -1;
    }

    /**
     * cancelable becomes the dialog's business-cancel flag, and text becomes its message.
     */
    public static class ProgressParams{
        public boolean cancelable;
        public String text;
    }

    @Override
    public String getPluginName() {
        return "Loading";
    }

    /**
     * Holds only the most recent mask dialog; a second showMaskLoading replaces the reference, so
     * hideMaskLoading then dismisses only the newer one.
     */
    private CtripBaseDialogFragmentV2 currentProgressFragment;

    @Override
    public void callFunction(String function, ReadableMap param, final Callback callback) {
            if(isFunctionMatch(function,"show")){
            // The activity is read when the call arrives, not when the posted runnable runs.
            final Activity activity = CtripBaseApplication.getInstance().getCurrentActivity();
            final  LoadingParams loadingParams = ReactNativeJson.convertToPOJO(param, LoadingParams.class);
            if (activity instanceof CRNBaseActivity) {
                UiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((CRNBaseActivity) activity).showLoading(loadingParams);
                    }
                });
            }
        }else if(isFunctionMatch(function,"hide")){
            final Activity activity = CtripBaseApplication.getInstance().getCurrentActivity();
            if (activity instanceof CRNBaseActivity) {
                UiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((CRNBaseActivity) activity).hideLoading();
                    }
                });
            }
            }else if(isFunctionMatch(function,"showMaskLoading")){
            // The dialog is created and shown through UiHandler.
            final FragmentActivity activity = CtripBaseApplication.getInstance().getCurrentActivity();
            final ProgressParams progressParams = ReactNativeJson.convertToPOJO(param, ProgressParams.class);
            UiHandler.post(new Runnable() {
                @Override
                public void run() {
            CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
                    CtripDialogType.PROGRESS, "progress_crn");
            // Back press does not close the dialog; the cancelable param decides the business
            // cancel option.
            builder.setBackable(false).setBussinessCancleable(progressParams.cancelable).setSpaceable(false).setDialogContext(progressParams.text);
            currentProgressFragment = CtripDialogManager.showDialogFragment(activity.getSupportFragmentManager(), builder.creat(),
                    null, activity);
            ((CtripProcessDialogFragmentV2)currentProgressFragment).setSingleDialogFragmentCallBack(new CtripSingleDialogFragmentCallBack() {
                @Override
                public void onSingleBtnClick(String tag) {
                    // The callback reports status 0 under the name showProgress, not
                    // showMaskLoading, when the dialog's single button is tapped.
                    invokeCallback(callback, buildSuccessMap("showProgress"));
                }
            });
                }
            });
            }else if(isFunctionMatch(function,"hideMaskLoading")){
            UiHandler.post(new Runnable() {
                @Override
                public void run() {
            // Nothing is dismissed if no mask dialog has been shown yet, and the field is not
            // cleared afterwards.
            if(currentProgressFragment!=null)
            currentProgressFragment.dismissSelf();
                }
            });
            }
    }
}
