/*
 * Holds permission names as string constants in a nested permission class, so code can refer to
 * the app's push and messaging permissions by name.
 */
package ctrip.local.link;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "ctrip.local.link.permission.C2D_MESSAGE";
    public static final String JPUSH_MESSAGE = "ctrip.local.link.permission.JPUSH_MESSAGE";
    public static final String MESSAGE = "ctrip.local.link.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "ctrip.local.link.permission.MIPUSH_RECEIVE";
    public static final String push = "ctrip.android.view.push";
  }
}
