package ctrip.android.fragment.dialog;

public class CtripSingleInfoDialogFragmentV2 extends CtripBaseDialogFragmentV2 {
}
