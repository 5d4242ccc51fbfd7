package ctrip.business.comm;

/** A connection kept open in the ConnectionPool and used for one request at a time. */
public class KeepAliveConnection extends AbstractConnection {
    public KeepAliveConnection(String host, int port) {
        super(host, port);
    }
}
