package ctrip.business.comm;

import java.util.ArrayList;
import java.util.Iterator;

/** Idle keep-alive connections by address; a connection is lent to one request at a time. */
public class ConnectionPool {
    /** Idle connections older than this are closed instead of reused. */
    private static final long MAX_IDLE_MILLIS = 60 * 1000;
    private final ArrayList<KeepAliveConnection> idle = new ArrayList<KeepAliveConnection>();

    /** An idle open connection to host:port, or a new (not yet connected) one. */
    public synchronized KeepAliveConnection getConnection(String host, int port) {
        Iterator<KeepAliveConnection> it = idle.iterator();
        long now = System.currentTimeMillis();
        while (it.hasNext()) {
            KeepAliveConnection conn = it.next();
            if (!conn.isConnected() || now - conn.getLastUsed() > MAX_IDLE_MILLIS) {
                it.remove();
                conn.close();
            } else if (conn.getHost().equals(host) && conn.getPort() == port) {
                it.remove();
                return conn;
            }
        }
        return new KeepAliveConnection(host, port);
    }

    public synchronized void returnConnection(KeepAliveConnection conn, ConnectionStatus status) {
        if (conn == null) {
            return;
        }
        if (status == ConnectionStatus.normal && conn.isConnected()) {
            if (!idle.contains(conn)) {
                idle.add(conn);
            }
        } else {
            idle.remove(conn);
            conn.close();
        }
    }

    public synchronized void closeAll() {
        for (KeepAliveConnection conn : idle) {
            conn.close();
        }
        idle.clear();
    }
}
