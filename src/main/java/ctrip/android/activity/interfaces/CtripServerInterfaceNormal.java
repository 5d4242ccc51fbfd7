package ctrip.android.activity.interfaces;

public abstract class CtripServerInterfaceNormal {
}
