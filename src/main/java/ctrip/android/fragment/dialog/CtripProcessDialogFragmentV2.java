package ctrip.android.fragment.dialog;

public class CtripProcessDialogFragmentV2 extends CtripBaseDialogFragmentV2 {
}
