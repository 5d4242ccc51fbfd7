package ctrip.android.fragment.dialog;

/** Implemented by the owner of a one-button (or cancellable progress) dialog. */
public interface CtripSingleDialogFragmentCallBack {
    void onSingleBtnClick(String tag);
}
