// Stand-in for the chat client library (a Smack 4.2 fork) used by the IM service; small working replacement written from its callers.
package org.jivesoftware.smackx.ping;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Pings the server at a fixed interval while the connection is logged in and tells the listeners
 * when a ping gets no answer.
 */
public class PingManager {
    private static final Map<XMPPTCPConnection, PingManager> INSTANCES = new WeakHashMap<XMPPTCPConnection, PingManager>();
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Smack Ping");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final XMPPTCPConnection connection;
    private final List<PingFailedListener> listeners = new CopyOnWriteArrayList<PingFailedListener>();
    private int intervalSeconds = 60;

    private PingManager(XMPPTCPConnection connection) {
        this.connection = connection;
        schedule();
    }

    public static synchronized PingManager getInstanceFor(XMPPTCPConnection connection) {
        PingManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new PingManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    public void registerPingFailedListener(PingFailedListener listener) {
        listeners.add(listener);
    }

    public void setPingInterval(int seconds) {
        intervalSeconds = seconds;
    }

    private void schedule() {
        TIMER.schedule(new Runnable() {
            @Override
            public void run() {
                if (connection.isAuthenticated() && !pingMyServer()) {
                    for (PingFailedListener listener : listeners) {
                        listener.pingFailed();
                    }
                }
                schedule();
            }
        }, intervalSeconds, TimeUnit.SECONDS);
    }

    public boolean pingMyServer() {
        try {
            IQ ping = new IQ(IQ.Type.get, "<ping xmlns=\"urn:xmpp:ping\"/>");
            IQ answer = connection.sendIqAndWait(ping, 10000);
            return answer != null && answer.getType() == IQ.Type.result;
        } catch (Exception e) {
            return false;
        }
    }
}
