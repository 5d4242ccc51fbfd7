// Stand-in for the chat client library (a Smack 4.2 fork) used by the IM service; small working replacement written from its callers.
package org.jivesoftware.smack;

public class XMPPException extends Exception {
    public XMPPException(String message) {
        super(message);
    }

    /** The server refused the credentials. */
    public static class SASLFailure extends XMPPException {
        public SASLFailure(String condition) {
            super("SASL authentication failed: " + condition);
        }
    }
}
