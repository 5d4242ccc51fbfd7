package ctrip.android.activity.interfaces;

/** Implemented by the login screen: told when a member login finished. */
public interface CtripLoginInterface {
    void onMemberLogin(boolean success);
}
