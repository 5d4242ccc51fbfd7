// Stand-in for the chat client library (a Smack 4.2 fork) used by the IM service; small working replacement written from its callers.
package org.jxmpp.jid.parts;

/**
 * The resource part of a full JID.
 */
public final class Resourcepart implements CharSequence {
    private final String value;

    private Resourcepart(String value) {
        this.value = value;
    }

    public static Resourcepart from(String resource) {
        if (resource == null || resource.length() == 0) {
            throw new IllegalArgumentException("empty resource");
        }
        return new Resourcepart(resource);
    }

    public int length() {
        return value.length();
    }

    public char charAt(int index) {
        return value.charAt(index);
    }

    public CharSequence subSequence(int start, int end) {
        return value.subSequence(start, end);
    }

    @Override
    public String toString() {
        return value;
    }
}
