package ctrip.android.fragment.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/** A message with a negative and a positive button (EXCUTE). */
public class CtripHandleInfoDialogFragmentV2 extends CtripBaseDialogFragmentV2 {
    /** Tag of a message that holds the service number: the positive button dials it. */
    private static final String TAG_HAS_NUMBER = "content has number";

    public static CtripHandleInfoDialogFragmentV2 getInstance(Bundle bundle) {
        return withArguments(new CtripHandleInfoDialogFragmentV2(), bundle);
    }

    @Override
    protected void buildContent(LinearLayout root) {
        addTitleAndContent(root);
        LinearLayout buttons = new LinearLayout(getActivity());
        addButton(buttons, mNegativeBtnTxt != null && mNegativeBtnTxt.length() > 0 ? mNegativeBtnTxt : "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNegativeClick();
                    }
                });
        addButton(buttons, mPositiveBtnTxt != null && mPositiveBtnTxt.length() > 0 ? mPositiveBtnTxt : "确定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TAG_HAS_NUMBER.equals(mTag) && getActivity() != null) {
                            getActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000")));
                        }
                        onPositiveClick();
                    }
                });
        root.addView(buttons);
    }
}
