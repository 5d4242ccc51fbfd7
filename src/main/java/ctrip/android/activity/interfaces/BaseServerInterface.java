package ctrip.android.activity.interfaces;

public interface BaseServerInterface {
}
