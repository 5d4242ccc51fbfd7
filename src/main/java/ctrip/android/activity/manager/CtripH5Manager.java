package ctrip.android.activity.manager;

public class CtripH5Manager {
}
