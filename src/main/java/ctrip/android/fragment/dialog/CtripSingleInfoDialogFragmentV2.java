package ctrip.android.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/** A message with one button (SINGLE). */
public class CtripSingleInfoDialogFragmentV2 extends CtripBaseDialogFragmentV2 {

    public static CtripSingleInfoDialogFragmentV2 getInstance(Bundle bundle) {
        return withArguments(new CtripSingleInfoDialogFragmentV2(), bundle);
    }

    @Override
    protected void buildContent(LinearLayout root) {
        addTitleAndContent(root);
        LinearLayout buttons = new LinearLayout(getActivity());
        String text = mSingleBtnTxt != null && mSingleBtnTxt.length() > 0 ? mSingleBtnTxt
                : (mPositiveBtnTxt != null && mPositiveBtnTxt.length() > 0 ? mPositiveBtnTxt : "确定");
        addButton(buttons, text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSingleClick();
            }
        });
        root.addView(buttons);
    }
}
