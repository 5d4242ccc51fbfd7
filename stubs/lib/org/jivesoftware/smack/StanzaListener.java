// Stand-in for the chat client library (a Smack 4.2 fork) used by the IM service; small working replacement written from its callers.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Stanza;

public interface StanzaListener {
    void processPacket(Stanza packet) throws SmackException.NotConnectedException, InterruptedException;
}
