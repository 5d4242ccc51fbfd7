package ctrip.android.fragment.dialog;

public class CtripCustomerDialogFragmentV2 extends CtripBaseDialogFragmentV2 {
}
