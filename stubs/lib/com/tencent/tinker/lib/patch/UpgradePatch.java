// Stand-in for a type of the Tinker hot-patch engine that Bugly's upgrade SDK names; Tinker is not served, and no patch is ever loaded here.
package com.tencent.tinker.lib.patch;

public class UpgradePatch extends AbstractPatch {
}
