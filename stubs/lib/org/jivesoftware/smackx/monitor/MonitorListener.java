// Stand-in for the chat client library (a Smack 4.2 fork) used by the IM service; small working replacement written from its callers.
package org.jivesoftware.smackx.monitor;

import org.jivesoftware.smack.packet.Message;

public interface MonitorListener {
    /** A sent message got no ack (or could not be sent at all). */
    void sendMessageFail(Message message);
}
