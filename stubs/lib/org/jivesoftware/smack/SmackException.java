// Stand-in for the chat client library (a Smack 4.2 fork) used by the IM service; small working replacement written from its callers.
package org.jivesoftware.smack;

public class SmackException extends Exception {
    public SmackException(String message) {
        super(message);
    }

    public SmackException(Throwable cause) {
        super(cause);
    }

    public static class NotConnectedException extends SmackException {
        public NotConnectedException() {
            super("Client is not, or no longer, connected");
        }
    }

    public static class NoResponseException extends SmackException {
        public NoResponseException(String what) {
            super("No response received within reply timeout: " + what);
        }
    }
}
