package ctrip.android.fragment.dialog;

public interface CtripCustomerFragmentCallBack {
}
