package ctrip.business.comm;

/** A connection opened for one request and closed after it. */
public class ShortConnection extends AbstractConnection {
    public ShortConnection(String host, int port) {
        super(host, port);
    }
}
