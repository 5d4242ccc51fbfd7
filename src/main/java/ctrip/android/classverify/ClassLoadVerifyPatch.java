package ctrip.android.classverify;

public class ClassLoadVerifyPatch {
}
