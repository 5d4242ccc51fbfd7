/*
 * Bundles a message, the ImageView showing its avatar and an isSelf flag. The constructor takes
 * them in the order message, isSelf, avatar.
 */
package ctrip.android.imkit.viewmodel.events;

import android.widget.ImageView;

import ctrip.android.imkit.viewmodel.ImkitChatMessage;

public class ChatAvatarClickEvent {
    public ImkitChatMessage message;

    public ImageView avatar;

    public boolean isSelf;

    public ChatAvatarClickEvent(ImkitChatMessage message, boolean isSelf, ImageView avatar){
        this.message = message;
        this.isSelf = isSelf;
        this.avatar = avatar;
    }
}
