/*
 * Dialog with the loading-dialog theme that shows the chat-list loading layout, inflated once in
 * the constructor.
 */
package ctrip.android.imkit.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import ctrip.android.imkit.R;

public class LoadingDialogFragment extends Dialog {
    private View mRootView;
    private boolean isShowTip = false;
    public LoadingDialogFragment(Context context) {
        super(context, R.style.Theme_LoadingDialog);
        init();
    }

    /**
     * Runs from the constructor while isShowTip is still false, so the tip can appear only through
     * setShowTip.
     */
    public void init(){
        mRootView = LayoutInflater.from(this.getContext()).inflate(R.layout.imkit_chat_list_loading, null);
        if(isShowTip){
            mRootView.findViewById(R.id.tip).setVisibility(View.VISIBLE);
        }
        setContentView(mRootView);
    }

    public boolean isShowTip() {
        return isShowTip;
    }

    /**
     * Passing true reveals the tip view; passing false leaves its current visibility unchanged.
     */
    public void setShowTip(boolean showTip) {
        isShowTip = showTip;
        if(isShowTip){
            mRootView.findViewById(R.id.tip).setVisibility(View.VISIBLE);
        }
    }
}
