/*
 * Stores a chat message and a separate MessagePlayStatus given by the caller. That status is kept
 * apart from whatever status the message itself reports.
 */
package ctrip.android.imkit.viewmodel.events;

import ctrip.android.imlib.chatenum.MessagePlayStatus;
import ctrip.android.imlib.service.CTChatMessage;

public class AudioMessageFinishedEvent {
    public CTChatMessage ctChatMessage;

    public MessagePlayStatus lastPlayStatus;

    public AudioMessageFinishedEvent(CTChatMessage chatMessage, MessagePlayStatus lastPlayStatus){
        this.ctChatMessage = chatMessage;
        this.lastPlayStatus = lastPlayStatus;
    }
}
