package ctrip.android.fragment.dialog;

public class CtripEditDialogFragment extends CtripBaseDialogFragmentV2 {
}
