package ctrip.business.comm;

/** Owns the pool of keep-alive connections; closeAll drops them (e.g. when the network changes). */
public class KeepAliveManager {
    private static final KeepAliveManager instance = new KeepAliveManager();
    private final ConnectionPool connectionPool = new ConnectionPool();

    public static KeepAliveManager getInstance() {
        return instance;
    }

    public ConnectionPool getConnectionPool() {
        return connectionPool;
    }

    public void closeAll() {
        connectionPool.closeAll();
    }
}
