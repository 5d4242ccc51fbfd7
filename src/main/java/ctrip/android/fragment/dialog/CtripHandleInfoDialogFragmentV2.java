package ctrip.android.fragment.dialog;

public class CtripHandleInfoDialogFragmentV2 extends CtripBaseDialogFragmentV2 {
}
