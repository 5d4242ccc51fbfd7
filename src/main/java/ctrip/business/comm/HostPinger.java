package ctrip.business.comm;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * Measures how long a TCP connect to a host takes (the host may be an address, "host:port" or a URL;
 * port 80/443 by default). The listener gets the time in ms, or -1 when the host cannot be reached.
 */
public class HostPinger {
    private static final int TIMEOUT_MILLIS = 3000;

    public interface HostPingFinishedListener {
        void onHostPingFinished(String host, float pingInterval);
    }

    private final HostPingFinishedListener listener;

    public HostPinger(HostPingFinishedListener listener) {
        this.listener = listener;
    }

    /** Blocks for at most 3 s. */
    public void pingHost(String host) {
        float interval = ping(host, 80);
        if (listener != null) {
            listener.onHostPingFinished(host, interval);
        }
    }

    static float ping(String host, int defaultPort) {
        String name = host;
        int port = defaultPort;
        try {
            if (host.contains("://")) {
                URI uri = URI.create(host);
                name = uri.getHost();
                port = uri.getPort() > 0 ? uri.getPort() : ("https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80);
            } else if (host.indexOf(':') > 0) {
                name = host.substring(0, host.indexOf(':'));
                port = Integer.parseInt(host.substring(host.indexOf(':') + 1));
            }
            long start = System.nanoTime();
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(name, port), TIMEOUT_MILLIS);
            } finally {
                socket.close();
            }
            return (System.nanoTime() - start) / 1000000f;
        } catch (Exception e) {
            return -1;
        }
    }
}
