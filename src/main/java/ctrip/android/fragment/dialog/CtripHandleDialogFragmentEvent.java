package ctrip.android.fragment.dialog;

/** Implemented by the fragment/activity that shows a two-button dialog; tag names the dialog. */
public interface CtripHandleDialogFragmentEvent {
    void onPositiveBtnClick(String tag);

    void onNegtiveBtnClick(String tag);
}
