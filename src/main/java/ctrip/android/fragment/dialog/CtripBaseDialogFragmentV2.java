package ctrip.android.fragment.dialog;

public class CtripBaseDialogFragmentV2 extends android.support.v4.app.DialogFragment {
}
