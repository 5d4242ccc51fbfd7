package ctrip.android.imkit.widget.emoji;

/**
 * One emoji of the emoji pan, by its code point; -1 stands for the delete key.
 */
public class EmojiItemInfo {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /** The emoji as text (empty for the delete key). */
    public String getValue() {
        return code < 0 ? "" : new String(Character.toChars(code));
    }
}
