package ctrip.android.imm;

public class CtripInputMethodManager {
}
