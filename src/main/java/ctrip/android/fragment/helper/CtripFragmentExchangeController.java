package ctrip.android.fragment.helper;

public class CtripFragmentExchangeController {
}
