/*
 * Holds a conversation record and a boolean fronNet, both passed through the constructor
 * unchanged. The explicit super call only runs Object's constructor.
 */
package ctrip.android.imkit.viewmodel.events;

import ctrip.android.imlib.model.CTConversationInfo;

public class GetConversationEvent {
    public CTConversationInfo conversationInfo;

    public boolean fronNet;

    public GetConversationEvent(CTConversationInfo conversationInfo, boolean fronNet) {
        super();
        this.conversationInfo = conversationInfo;
        this.fronNet = fronNet;
    }

}
