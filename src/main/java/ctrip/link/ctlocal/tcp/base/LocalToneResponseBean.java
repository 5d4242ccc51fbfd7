package ctrip.link.ctlocal.tcp.base;

/**
 * Base of the local app's TCP responses. The token is the sender token of the request the
 * response answers; it is set by LocalToneBaseSender and not part of the message.
 */
public class LocalToneResponseBean extends LocalToneBusinessBean {
    private transient String token = "";

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
