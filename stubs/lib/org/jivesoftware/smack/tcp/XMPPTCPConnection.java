// Stand-in for the chat client library (a Smack 4.2 fork) used by the IM service; small working replacement written from its callers.
package org.jivesoftware.smack.tcp;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smack.util.StanzaReader;
import org.jivesoftware.smack.util.XmlElement;
import org.jivesoftware.smackx.debugger.android.Logger;
import org.jxmpp.jid.parts.Resourcepart;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * XMPP client connection over a plain TCP socket (no TLS): stream setup, SASL PLAIN login,
 * resource binding, then a reader thread that hands incoming stanzas to the listeners. A host
 * written as "host:port" overrides the configured port. Like the JVM's HTTP proxy settings, the
 * system properties xmpp.proxyHost / xmpp.proxyPort, when set, send the connection to that address
 * instead (the XMPP domain stays the configured one).
 */
public class XMPPTCPConnection implements XMPPConnection {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int REPLY_TIMEOUT = 15000;

    private final XMPPTCPConnectionConfiguration config;
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
    private final List<Object[]> syncListeners = new CopyOnWriteArrayList<Object[]>();
    private final Map<String, Object[]> pendingIqs = new ConcurrentHashMap<String, Object[]>();

    private volatile Socket socket;
    private Writer writer;
    private StanzaReader reader;
    private volatile boolean connected;
    private volatile boolean authenticated;
    private volatile boolean closing;
    private String user;

    public static void setUseStreamManagementDefault(boolean use) {
        // stream management is not offered by the chat service
    }

    public static void setUseStreamManagementResumptionDefault(boolean use) {
    }

    public XMPPTCPConnection(XMPPTCPConnectionConfiguration config) {
        this.config = config;
    }

    public XMPPTCPConnectionConfiguration getConfiguration() {
        return config;
    }

    /** The full JID bound at login, null before. */
    public String getUser() {
        return user;
    }

    public synchronized XMPPTCPConnection connect() throws SmackException, IOException, XMPPException, InterruptedException {
        if (connected) {
            return this;
        }
        String host = config.getHost();
        int port = config.getPort();
        int colon = host == null ? -1 : host.lastIndexOf(':');
        if (colon > 0) {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        String proxyHost = System.getProperty("xmpp.proxyHost");
        if (proxyHost != null && proxyHost.length() > 0) {
            host = proxyHost;
            port = Integer.getInteger("xmpp.proxyPort", port);
        }
        Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
        s.setSoTimeout(REPLY_TIMEOUT);
        socket = s;
        writer = new OutputStreamWriter(s.getOutputStream(), UTF8);
        reader = new StanzaReader(new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8)));
        closing = false;
        try {
            openStream();
        } catch (IOException e) {
            closeSocket();
            throw e;
        }
        connected = true;
        for (ConnectionListener listener : connectionListeners) {
            listener.connected(this);
        }
        return this;
    }

    private void openStream() throws IOException, SmackException {
        write("<?xml version='1.0'?><stream:stream to=\"" + XmlElement.escape(config.getXMPPServiceDomain())
                + "\" xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" version=\"1.0\">");
        String header = reader.next();
        if (header == null || !header.startsWith("<stream:stream")) {
            throw new SmackException("no stream header from server");
        }
        String features = reader.next();
        if (features == null || !features.startsWith("<stream:features")) {
            throw new SmackException("no stream features from server");
        }
    }

    public synchronized void login(CharSequence username, String password, Resourcepart resource)
            throws XMPPException, SmackException, IOException, InterruptedException {
        if (!connected) {
            throw new SmackException.NotConnectedException();
        }
        if (authenticated) {
            return;
        }
        String plain = "\u0000" + username + "\u0000" + (password == null ? "" : password);
        write("<auth xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\" mechanism=\"PLAIN\">"
                + Base64.getEncoder().encodeToString(plain.getBytes(UTF8)) + "</auth>");
        String answer = reader.next();
        if (answer == null) {
            throw new SmackException.NotConnectedException();
        }
        XmlElement result = XmlElement.parse(answer);
        if (!"success".equals(result.name)) {
            XmlElement condition = result.children.isEmpty() ? null : result.children.get(0);
            throw new XMPPException.SASLFailure(condition == null ? result.name : condition.name);
        }
        openStream();
        String bindId = StanzaIdUtil.newStanzaId();
        write("<iq type=\"set\" id=\"" + bindId + "\"><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><resource>"
                + XmlElement.escape(resource == null ? config.getResource() : resource.toString()) + "</resource></bind></iq>");
        String bound = reader.next();
        if (bound == null) {
            throw new SmackException.NotConnectedException();
        }
        XmlElement iq = XmlElement.parse(bound);
        if (!"result".equals(iq.attr("type")) || iq.child("bind") == null) {
            throw new XMPPException("resource binding failed");
        }
        user = iq.child("bind").childText("jid");
        authenticated = true;
        socket.setSoTimeout(0);
        startReader();
        for (ConnectionListener listener : connectionListeners) {
            listener.authenticated(this, false);
        }
        sendStanza(new Presence(Presence.Type.available));
    }

    private void startReader() {
        final StanzaReader streamReader = reader;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop(streamReader);
            }
        }, "Smack Reader");
        thread.setDaemon(true);
        thread.start();
    }

    private void readLoop(StanzaReader streamReader) {
        try {
            String piece;
            while ((piece = streamReader.next()) != null) {
                if (StanzaReader.STREAM_END.equals(piece)) {
                    break;
                }
                debug("RECV", piece);
                handle(XmlElement.parse(piece));
            }
            if (!closing) {
                closeOnError(new IOException("stream closed by server"));
            }
        } catch (Exception e) {
            if (!closing) {
                closeOnError(e);
            }
        }
    }

    private void handle(XmlElement element) {
        Stanza stanza;
        if ("message".equals(element.name)) {
            stanza = Message.fromXml(element);
        } else if ("presence".equals(element.name)) {
            stanza = Presence.fromXml(element);
        } else if ("iq".equals(element.name)) {
            IQ iq = IQ.fromXml(element);
            if (iq.getType() == IQ.Type.get && element.child("ping") != null) {
                IQ pong = new IQ(IQ.Type.result, null);
                pong.setStanzaId(iq.getStanzaId());
                try {
                    sendStanza(pong);
                } catch (Exception ignored) {
                }
                return;
            }
            Object[] waiter = iq.getStanzaId() == null ? null : pendingIqs.remove(iq.getStanzaId());
            if (waiter != null) {
                waiter[1] = iq;
                ((CountDownLatch) waiter[0]).countDown();
                return;
            }
            stanza = iq;
        } else {
            return;
        }
        for (Object[] entry : syncListeners) {
            StanzaFilter filter = (StanzaFilter) entry[1];
            if (filter == null || filter.accept(stanza)) {
                try {
                    ((StanzaListener) entry[0]).processPacket(stanza);
                } catch (Exception e) {
                    Logger.getLogger().wirteLog("listener failed: " + e, e);
                }
            }
        }
    }

    /** Sends an iq and waits for the answer with the same id; null on timeout. */
    public IQ sendIqAndWait(IQ iq, long timeoutMillis) throws SmackException.NotConnectedException, InterruptedException {
        if (iq.getStanzaId() == null) {
            iq.setStanzaId(StanzaIdUtil.newStanzaId());
        }
        Object[] waiter = new Object[]{new CountDownLatch(1), null};
        pendingIqs.put(iq.getStanzaId(), waiter);
        sendStanza(iq);
        ((CountDownLatch) waiter[0]).await(timeoutMillis, TimeUnit.MILLISECONDS);
        pendingIqs.remove(iq.getStanzaId());
        return (IQ) waiter[1];
    }

    @Override
    public void sendStanza(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException {
        if (!connected) {
            throw new SmackException.NotConnectedException();
        }
        try {
            write(stanza.toXML());
        } catch (IOException e) {
            closeOnError(e);
            throw new SmackException.NotConnectedException();
        }
    }

    private void write(String xml) throws IOException {
        Writer out = writer;
        if (out == null) {
            throw new IOException("not connected");
        }
        synchronized (out) {
            debug("SENT", xml);
            out.write(xml);
            out.flush();
        }
    }

    private void debug(String direction, String xml) {
        if (config.isDebuggerEnabled()) {
            Logger.getLogger().wirteLog(direction + ": " + xml, null);
        }
    }

    public void disconnect() {
        boolean wasConnected = connected;
        closing = true;
        if (wasConnected) {
            try {
                if (authenticated) {
                    write(new Presence(Presence.Type.unavailable).toXML());
                }
                write(StanzaReader.STREAM_END);
            } catch (IOException ignored) {
            }
        }
        closeSocket();
        if (wasConnected) {
            for (ConnectionListener listener : connectionListeners) {
                listener.connectionClosed();
            }
        }
    }

    private void closeOnError(Exception e) {
        boolean wasConnected = connected;
        closing = true;
        closeSocket();
        if (wasConnected) {
            for (ConnectionListener listener : connectionListeners) {
                listener.connectionClosedOnError(e);
            }
        }
    }

    private synchronized void closeSocket() {
        connected = false;
        authenticated = false;
        writer = null;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    @Override
    public void addSyncStanzaListener(StanzaListener listener, StanzaFilter filter) {
        syncListeners.add(new Object[]{listener, filter});
    }

    /** Reconnection progress, reported by the monitor that drives reconnects. */
    public void notifyReconnectingIn(int seconds) {
        for (ConnectionListener listener : connectionListeners) {
            listener.reconnectingIn(seconds);
        }
    }

    public void notifyReconnectionSuccessful() {
        for (ConnectionListener listener : connectionListeners) {
            listener.reconnectionSuccessful();
        }
    }

    public void notifyReconnectionFailed(Exception e) {
        for (ConnectionListener listener : connectionListeners) {
            listener.reconnectionFailed(e);
        }
    }
}
