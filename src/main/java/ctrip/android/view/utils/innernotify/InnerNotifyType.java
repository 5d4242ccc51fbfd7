package ctrip.android.view.utils.innernotify;

/**
 * Kinds of in-app notice.
 */
public enum InnerNotifyType {
    IM_SINGLE_MESSAGE
}
