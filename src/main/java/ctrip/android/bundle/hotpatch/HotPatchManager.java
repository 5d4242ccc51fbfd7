package ctrip.android.bundle.hotpatch;

public class HotPatchManager {
}
