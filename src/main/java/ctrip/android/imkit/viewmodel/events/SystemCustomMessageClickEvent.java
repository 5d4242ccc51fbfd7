/*
 * Pairs a View with an ImkitChatMessage. The constructor takes the view first and the message
 * second.
 */
package ctrip.android.imkit.viewmodel.events;

import android.view.View;

import ctrip.android.imkit.viewmodel.ImkitChatMessage;

public class SystemCustomMessageClickEvent {
    public ImkitChatMessage message;
    public View view;

    public SystemCustomMessageClickEvent(View view, ImkitChatMessage message){
        this.view = view;
        this.message = message;
    }
}
