package ctrip.android.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel.CtripDialogExchangeModelBuilder;

/**
 * Base of the app's dialogs. The content comes from the CtripDialogExchangeModelBuilder in the
 * arguments ("CtripHDBaseDialogFragment"); button clicks go to the target fragment or, failing
 * that, the activity when it implements the matching callback interface.
 */
public class CtripBaseDialogFragmentV2 extends DialogFragment {
    public static final String ARG_BUILDER = "CtripHDBaseDialogFragment";

    protected CtripDialogExchangeModelBuilder mBuilder;
    protected String mTag = "";
    protected String mTitleTxt = "";
    protected CharSequence mContentTxt = "";
    protected String mPositiveBtnTxt = "";
    protected String mNegativeBtnTxt = "";
    protected String mSingleBtnTxt = "";
    protected boolean bIsBackable = true;
    protected boolean bIsSpaceable = true;

    public CtripDialogHandleEvent dismissCallBack;
    public CtripDialogHandleEvent positiveClickCallBack;
    public CtripDialogHandleEvent negativeClickCallBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.getSerializable(ARG_BUILDER) instanceof CtripDialogExchangeModelBuilder) {
            mBuilder = (CtripDialogExchangeModelBuilder) args.getSerializable(ARG_BUILDER);
            mTag = mBuilder.tag;
            mTitleTxt = mBuilder.dialogTitle;
            mContentTxt = mBuilder.dialogContext;
            mPositiveBtnTxt = mBuilder.postiveText;
            mNegativeBtnTxt = mBuilder.negativeText;
            mSingleBtnTxt = mBuilder.singleText;
            bIsBackable = mBuilder.isBackable;
            bIsSpaceable = mBuilder.isSpaceable;
        }
        setCancelable(bIsBackable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(bIsSpaceable);
        }
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        buildContent(root);
        return root;
    }

    /** Subclasses add their views. */
    protected void buildContent(LinearLayout root) {
        addTitleAndContent(root);
    }

    protected void addTitleAndContent(LinearLayout root) {
        if (mTitleTxt != null && mTitleTxt.length() > 0) {
            TextView title = new TextView(getActivity());
            title.setText(mTitleTxt);
            title.setTextSize(18);
            title.setTextColor(0xFF333333);
            title.setGravity(Gravity.CENTER);
            root.addView(title);
        }
        if (mContentTxt != null && mContentTxt.length() > 0) {
            TextView content = new TextView(getActivity());
            content.setText(mContentTxt);
            content.setTextSize(15);
            content.setTextColor(0xFF333333);
            content.setGravity(Gravity.CENTER);
            root.addView(content);
        }
    }

    protected Button addButton(ViewGroup parent, String text, View.OnClickListener listener) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(listener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        parent.addView(button, lp);
        return button;
    }

    /** The owner that receives button events: the target fragment, else the activity. */
    protected Object getOwner(Class<?> type) {
        Fragment target = getTargetFragment();
        if (type.isInstance(target)) {
            return target;
        }
        FragmentActivity activity = getActivity();
        if (type.isInstance(activity)) {
            return activity;
        }
        return null;
    }

    protected void onPositiveClick() {
        dismissSelf();
        if (positiveClickCallBack != null) {
            positiveClickCallBack.callBack();
        }
        Object owner = getOwner(CtripHandleDialogFragmentEvent.class);
        if (owner != null) {
            ((CtripHandleDialogFragmentEvent) owner).onPositiveBtnClick(mTag);
        }
    }

    protected void onNegativeClick() {
        dismissSelf();
        if (negativeClickCallBack != null) {
            negativeClickCallBack.callBack();
        }
        Object owner = getOwner(CtripHandleDialogFragmentEvent.class);
        if (owner != null) {
            ((CtripHandleDialogFragmentEvent) owner).onNegtiveBtnClick(mTag);
        }
    }

    protected void onSingleClick() {
        dismissSelf();
        Object owner = getOwner(CtripSingleDialogFragmentCallBack.class);
        if (owner != null) {
            ((CtripSingleDialogFragmentCallBack) owner).onSingleBtnClick(mTag);
        }
    }

    public void dismissSelf() {
        if (getActivity() instanceof CtripBaseActivityV2) {
            ((CtripBaseActivityV2) getActivity()).dialogFragmentTags.remove(mTag);
        }
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof CtripBaseActivityV2) {
            ((CtripBaseActivityV2) getActivity()).dialogFragmentTags.remove(mTag);
        }
        if (dismissCallBack != null) {
            dismissCallBack.callBack();
        }
    }

    protected static <T extends CtripBaseDialogFragmentV2> T withArguments(T fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        return fragment;
    }
}
