package ctrip.android.imlib.framework.chatdb.util;

import android.util.Log;

/**
 * Logger of the chat database layer, tagged with the owning class.
 */
public class CTChatLogger {
    private final String tag;

    private CTChatLogger(String tag) {
        this.tag = tag;
    }

    public static CTChatLogger getLogger(Class<?> cls) {
        return new CTChatLogger(cls.getSimpleName());
    }

    /** The arguments are appended to the message as they are. */
    public void i(String msg, Object... args) {
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        Log.i(tag, sb.toString());
    }

    public void e(String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
