// Stand-in for the chat client library (a Smack 4.2 fork) used by the IM service; small working replacement written from its callers.
package org.jivesoftware.smack;

/**
 * Where and as whom to connect.
 */
public abstract class ConnectionConfiguration {

    public enum SecurityMode {
        required, ifpossible, disabled
    }

    protected final String username;
    protected final String password;
    protected final String xmppDomain;
    protected final String host;
    protected final int port;
    protected final String resource;
    protected final SecurityMode securityMode;
    protected final boolean debuggerEnabled;

    protected ConnectionConfiguration(Builder<?, ?> builder) {
        username = builder.username;
        password = builder.password;
        xmppDomain = builder.xmppDomain;
        host = builder.host;
        port = builder.port;
        resource = builder.resource;
        securityMode = builder.securityMode;
        debuggerEnabled = builder.debuggerEnabled;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getXMPPServiceDomain() {
        return xmppDomain;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getResource() {
        return resource;
    }

    public SecurityMode getSecurityMode() {
        return securityMode;
    }

    public boolean isDebuggerEnabled() {
        return debuggerEnabled;
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B, C>, C extends ConnectionConfiguration> {
        private String username;
        private String password;
        private String xmppDomain;
        private String host;
        private int port = 5222;
        private String resource;
        private SecurityMode securityMode = SecurityMode.ifpossible;
        private boolean debuggerEnabled;

        public B setUsernameAndPassword(CharSequence username, String password) {
            this.username = username == null ? null : username.toString();
            this.password = password;
            return (B) this;
        }

        public B setXmppDomain(String xmppDomain) {
            this.xmppDomain = xmppDomain;
            return (B) this;
        }

        public B setHost(String host) {
            this.host = host;
            return (B) this;
        }

        public B setPort(int port) {
            this.port = port;
            return (B) this;
        }

        public B setResource(String resource) {
            this.resource = resource;
            return (B) this;
        }

        public B setSecurityMode(SecurityMode securityMode) {
            this.securityMode = securityMode;
            return (B) this;
        }

        public B setDebuggerEnabled(boolean enabled) {
            this.debuggerEnabled = enabled;
            return (B) this;
        }

        public abstract C build();
    }
}
