/*
 * Abstract base for the holders that extension factories return; it only hands the item view to
 * BaseChatHolder.
 */
package ctrip.android.imkit.extend;

import android.view.View;

import ctrip.android.imkit.widget.chat.BaseChatHolder;

public abstract class ChatExtendBaseHolder extends BaseChatHolder {


    public ChatExtendBaseHolder(View itemView) {
        super(itemView);
    }
}
