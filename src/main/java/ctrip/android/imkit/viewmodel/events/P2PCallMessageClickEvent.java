/*
 * Pairs a chat message with a Context, which stays referenced for as long as this event object
 * lives.
 */
package ctrip.android.imkit.viewmodel.events;

import android.content.Context;

import ctrip.android.imlib.service.CTChatMessage;

public class P2PCallMessageClickEvent {

    public CTChatMessage message;
    public Context context;

    public P2PCallMessageClickEvent(CTChatMessage message, Context context){
        this.message = message;
        this.context = context;
    }
}
