/*
 * The outer class only contains the nested ChatInpuStatusEvent. That class pairs an int input
 * status, marked with the CTChatInputStatus annotation, with a partner jid.
 */
package ctrip.android.imkit.viewmodel.events;

import ctrip.android.imlib.CTChatGlobalDefs;

public class SingleChatMessageEvent {

    public static class ChatInpuStatusEvent {
        public String paternerJid;
        @CTChatGlobalDefs.CTChatInputStatus
        public int status;

        public ChatInpuStatusEvent(@CTChatGlobalDefs.CTChatInputStatus int status, String paternerJid) {
            this.status = status;
            this.paternerJid = paternerJid;
        }
    }

}
