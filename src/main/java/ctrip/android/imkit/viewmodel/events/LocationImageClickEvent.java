/*
 * Wraps one location message in a public field, set once by the constructor.
 */
package ctrip.android.imkit.viewmodel.events;

import ctrip.android.imlib.model.CTChatLocationMessage;

public class LocationImageClickEvent {
    public CTChatLocationMessage message;

    public LocationImageClickEvent(CTChatLocationMessage message){
        this.message = message;
    }
}
