package ctrip.android.activity.manager;

public class CtripServerManager {
}
