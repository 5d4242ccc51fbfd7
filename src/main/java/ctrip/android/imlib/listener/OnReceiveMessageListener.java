/*
 * A callback that receives incoming chat messages as one list per call, so a batch arrives
 * together.
 */
package ctrip.android.imlib.listener;

import ctrip.android.imlib.service.CTChatMessage;

import java.util.List;

public interface OnReceiveMessageListener {

    /**
     * 收到消息.
     */
    public void onReceived(List<CTChatMessage> ctChatMessages);
}
