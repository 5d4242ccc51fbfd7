// Stand-in for the chat client library (a Smack 4.2 fork) used by the IM service; small working replacement written from its callers.
package org.jivesoftware.smack;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;

public interface XMPPConnection {
    boolean isConnected();

    boolean isAuthenticated();

    void sendStanza(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException;

    void addConnectionListener(ConnectionListener listener);

    void addSyncStanzaListener(StanzaListener listener, StanzaFilter filter);
}
