package ctrip.android.classverify;

/**
 * Marker class of the hot-patch pre-verify trick: bean constructors reference it (when
 * EncodeUtil.classVerify is on) so their classes are not pre-verified into one dex.
 */
public class ClassLoadVerifyPatch {
}
