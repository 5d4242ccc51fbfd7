package ctrip.business.comm;

/** How a keep-alive connection comes back to its pool: reusable, or to be closed and dropped. */
public enum ConnectionStatus {
    normal, remove
}
