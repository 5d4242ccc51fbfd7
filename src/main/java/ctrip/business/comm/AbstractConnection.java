package ctrip.business.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/** One TCP connection to a server address, carrying frames (ProcoltolHandle). */
public abstract class AbstractConnection {
    protected final String host;
    protected final int port;
    protected Socket socket;
    private long lastUsed = System.currentTimeMillis();

    protected AbstractConnection(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public synchronized void connect(int timeoutMillis) throws IOException {
        if (isConnected()) {
            return;
        }
        Socket s = new Socket();
        s.setTcpNoDelay(true);
        s.connect(new InetSocketAddress(host, port), timeoutMillis);
        socket = s;
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public void send(byte[] frame) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(frame);
        out.flush();
        lastUsed = System.currentTimeMillis();
    }

    /** Waits up to timeoutMillis for one frame and returns its content. */
    public byte[] receive(int timeoutMillis) throws IOException {
        socket.setSoTimeout(timeoutMillis);
        InputStream in = socket.getInputStream();
        byte[] content = ProcoltolHandle.readFrame(in);
        lastUsed = System.currentTimeMillis();
        return content;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            socket = null;
        }
    }
}
