package ctrip.android.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress dialog (PROGRESS). When the business request may be cancelled, cancelling the
 * dialog reports a single-button click to the callback.
 */
public class CtripProcessDialogFragmentV2 extends CtripBaseDialogFragmentV2 {
    private CtripSingleDialogFragmentCallBack singleDialogFragmentCallBack;

    public static CtripProcessDialogFragmentV2 getInstance(Bundle bundle) {
        return withArguments(new CtripProcessDialogFragmentV2(), bundle);
    }

    public void setSingleDialogFragmentCallBack(CtripSingleDialogFragmentCallBack callBack) {
        this.singleDialogFragmentCallBack = callBack;
    }

    @Override
    protected void buildContent(LinearLayout root) {
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(new ProgressBar(getActivity()));
        TextView text = new TextView(getActivity());
        text.setText(mContentTxt != null && mContentTxt.length() > 0 ? mContentTxt : "加载中…");
        text.setTextColor(0xFF333333);
        root.addView(text);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mBuilder != null && mBuilder.isBussinessCancleable) {
            if (singleDialogFragmentCallBack != null) {
                singleDialogFragmentCallBack.onSingleBtnClick(mTag);
            } else {
                Object owner = getOwner(CtripSingleDialogFragmentCallBack.class);
                if (owner != null) {
                    ((CtripSingleDialogFragmentCallBack) owner).onSingleBtnClick(mTag);
                }
            }
        }
    }
}
