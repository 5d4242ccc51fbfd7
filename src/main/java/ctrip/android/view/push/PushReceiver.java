package ctrip.android.view.push;

/**
 * Names the extra that marks a screen started from a push message.
 */
public class PushReceiver {
    public static final String FROMPUSHINTENT = "from_push_intent";
}
