// Stand-in for the chat client library (a Smack 4.2 fork) used by the IM service; small working replacement written from its callers.
package org.jxmpp.jid;

/**
 * An XMPP address: local@domain/resource, each part optional.
 */
public interface Jid extends CharSequence {
    String getLocalpartOrNull();

    String getDomain();

    String getResourceOrNull();

    /** local@domain without the resource. */
    String asBareString();
}
