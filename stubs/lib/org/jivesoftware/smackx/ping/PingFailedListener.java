// Stand-in for the chat client library (a Smack 4.2 fork) used by the IM service; small working replacement written from its callers.
package org.jivesoftware.smackx.ping;

public interface PingFailedListener {
    void pingFailed();
}
