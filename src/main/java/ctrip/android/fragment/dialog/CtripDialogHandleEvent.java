package ctrip.android.fragment.dialog;

/** A dialog event hook (dismissed, positive button...). */
public interface CtripDialogHandleEvent {
    void callBack();
}
