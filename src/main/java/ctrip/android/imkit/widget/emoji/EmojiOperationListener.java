/*
 * Callback for an emoji being picked or a backspace being requested.
 */
package ctrip.android.imkit.widget.emoji;

public interface EmojiOperationListener {
    void selectedEmoji(EmojiItemInfo emoji);

    void selectedBackSpace();
}
