// Stand-in for the chat client library (a Smack 4.2 fork) used by the IM service; small working replacement written from its callers.
package org.jxmpp.jid.impl;

import org.jxmpp.jid.Jid;

public final class JidCreate {
    private JidCreate() {
    }

    public static Jid from(String jid) {
        return new SimpleJid(jid);
    }

    static final class SimpleJid implements Jid {
        private final String value;
        private final String local;
        private final String domain;
        private final String resource;

        SimpleJid(String value) {
            if (value == null) {
                throw new IllegalArgumentException("jid is null");
            }
            this.value = value;
            int slash = value.indexOf('/');
            String bare = slash >= 0 ? value.substring(0, slash) : value;
            resource = slash >= 0 ? value.substring(slash + 1) : null;
            int at = bare.indexOf('@');
            local = at >= 0 ? bare.substring(0, at) : null;
            domain = at >= 0 ? bare.substring(at + 1) : bare;
        }

        public String getLocalpartOrNull() {
            return local;
        }

        public String getDomain() {
            return domain;
        }

        public String getResourceOrNull() {
            return resource;
        }

        public String asBareString() {
            return local == null ? domain : local + "@" + domain;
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

        @Override
        public boolean equals(Object o) {
            return o instanceof Jid && value.equals(o.toString());
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }
    }
}
