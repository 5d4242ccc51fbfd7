// Stand-in for the chat client library (a Smack 4.2 fork) used by the IM service; small working replacement written from its callers.
package org.jivesoftware.smackx.monitor;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.debugger.android.Logger;
import org.jxmpp.jid.parts.Resourcepart;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Keeps a chat connection alive and watches what is sent on it: logs in synchronously, reconnects
 * (with growing delays) after the connection drops, and reports a sent message as failed when the
 * connection is down or the server's send_result does not come within the reply timeout.
 */
public class MonitorManager {
    private static final long ACK_TIMEOUT_MILLIS = 15000;
    private static final int[] RECONNECT_DELAYS = {2, 5, 10, 30, 60};
    private static final Map<XMPPTCPConnection, MonitorManager> INSTANCES = new WeakHashMap<XMPPTCPConnection, MonitorManager>();
    private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Smack Monitor");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final XMPPTCPConnection connection;
    private final List<MonitorListener> sendFailedListeners = new CopyOnWriteArrayList<MonitorListener>();
    private final Map<String, ScheduledFuture<?>> pendingAcks = new ConcurrentHashMap<String, ScheduledFuture<?>>();
    private final Map<String, Message> pendingMessages = new ConcurrentHashMap<String, Message>();
    private volatile UBTLogListener ubtLogListener;
    private volatile boolean reconnecting;
    private int attempt;

    private MonitorManager(XMPPTCPConnection connection) {
        this.connection = connection;
        connection.addSyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) {
                if (packet.getStanzaId() != null) {
                    pendingMessages.remove(packet.getStanzaId());
                    ScheduledFuture<?> timeout = pendingAcks.remove(packet.getStanzaId());
                    if (timeout != null) {
                        timeout.cancel(false);
                    }
                }
            }
        }, new StanzaFilter() {
            @Override
            public boolean accept(Stanza stanza) {
                return stanza instanceof Message && ((Message) stanza).getType() == Message.Type.send_result;
            }
        });
        connection.addConnectionListener(new ConnectionListener() {
            @Override
            public void connected(XMPPConnection c) {
            }

            @Override
            public void authenticated(XMPPConnection c, boolean resumed) {
            }

            @Override
            public void connectionClosed() {
                failPending();
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                failPending();
                logMonitor("o_imtcp_connection_error", 0d, e.toString());
                reconnect();
            }

            @Override
            public void reconnectionSuccessful() {
            }

            @Override
            public void reconnectingIn(int seconds) {
            }

            @Override
            public void reconnectionFailed(Exception e) {
            }
        });
    }

    public static synchronized MonitorManager getInstanceFor(XMPPTCPConnection connection) {
        MonitorManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new MonitorManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    public void registerSendFailedListener(MonitorListener listener) {
        sendFailedListeners.add(listener);
    }

    public void setUBTLogListener(UBTLogListener listener) {
        ubtLogListener = listener;
    }

    /** Connects and logs in with the configured account; true once logged in. */
    public synchronized boolean connectServerSync() {
        if (connection.isConnected() && connection.isAuthenticated()) {
            return true;
        }
        long begin = System.currentTimeMillis();
        try {
            connection.connect();
            XMPPTCPConnectionConfiguration config = connection.getConfiguration();
            String resource = XMPPTCPConnectionConfiguration.CLIENT_RESOURCE;
            if (resource == null || resource.length() == 0) {
                resource = config.getResource();
            }
            connection.login(config.getUsername(), config.getPassword(), Resourcepart.from(resource));
            attempt = 0;
            logMonitor("o_imtcp_login_success", (System.currentTimeMillis() - begin) / 1000.0, null);
            return true;
        } catch (Exception e) {
            Logger.getLogger().wirteLog("connectServerSync failed", e);
            logMonitor("o_imtcp_login_fail", (System.currentTimeMillis() - begin) / 1000.0, e.toString());
            if (connection.isConnected() && !connection.isAuthenticated()) {
                connection.disconnect();
            }
            return false;
        }
    }

    /** Drops the connection and logs in again in the background, retrying with growing delays. */
    public void reconnect() {
        if (!XMPPTCPConnectionConfiguration.isNeedReConnect || reconnecting) {
            return;
        }
        reconnecting = true;
        final int delay = RECONNECT_DELAYS[Math.min(attempt, RECONNECT_DELAYS.length - 1)];
        attempt++;
        connection.notifyReconnectingIn(delay);
        EXECUTOR.schedule(new Runnable() {
            @Override
            public void run() {
                reconnecting = false;
                if (!XMPPTCPConnectionConfiguration.isNeedReConnect) {
                    return;
                }
                if (connection.isConnected() && !connection.isAuthenticated()) {
                    connection.disconnect();
                }
                if (connectServerSync()) {
                    connection.notifyReconnectionSuccessful();
                } else {
                    connection.notifyReconnectionFailed(new Exception("reconnect failed"));
                    reconnect();
                }
            }
        }, attempt == 1 ? 0 : delay, TimeUnit.SECONDS);
    }

    /** Reconnects when the connection is found down. */
    public void verifyConnection() {
        if (!(connection.isConnected() && connection.isAuthenticated())) {
            attempt = 0;
            reconnect();
        }
    }

    public void sendMessage(final Message message) {
        if (!connection.isAuthenticated()) {
            reportFailed(message);
            verifyConnection();
            return;
        }
        final String id = message.getStanzaId();
        if (id != null) {
            pendingMessages.put(id, message);
            pendingAcks.put(id, EXECUTOR.schedule(new Runnable() {
                @Override
                public void run() {
                    pendingMessages.remove(id);
                    if (pendingAcks.remove(id) != null) {
                        logMonitor("o_imtcp_send_timeout", ACK_TIMEOUT_MILLIS / 1000.0, id);
                        notifyFailed(message);
                    }
                }
            }, ACK_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS));
        }
        try {
            connection.sendStanza(message);
        } catch (Exception e) {
            if (id != null) {
                pendingMessages.remove(id);
                ScheduledFuture<?> timeout = pendingAcks.remove(id);
                if (timeout != null) {
                    timeout.cancel(false);
                }
            }
            reportFailed(message);
        }
    }

    public void sendInputStateMessage(Message message) {
        if (connection.isAuthenticated()) {
            try {
                connection.sendStanza(message);
            } catch (Exception e) {
                Logger.getLogger().wirteLog("input state not sent", e);
            }
        }
    }

    /** Messages still waiting for their ack when the connection goes are reported failed. */
    private void failPending() {
        for (String id : pendingAcks.keySet()) {
            ScheduledFuture<?> timeout = pendingAcks.remove(id);
            Message message = pendingMessages.remove(id);
            if (timeout != null) {
                timeout.cancel(false);
            }
            if (message != null) {
                reportFailed(message);
            }
        }
    }

    /** Reports on another thread, so the sender returns first. */
    private void reportFailed(final Message message) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                notifyFailed(message);
            }
        });
    }

    private void notifyFailed(Message message) {
        for (MonitorListener listener : sendFailedListeners) {
            listener.sendMessageFail(message);
        }
    }

    private void logMonitor(String name, double value, String info) {
        UBTLogListener listener = ubtLogListener;
        if (listener != null) {
            Map<String, String> tags = new HashMap<String, String>();
            if (info != null) {
                tags.put("info", info);
            }
            listener.LogMonitor(name, value, tags);
        }
    }
}
