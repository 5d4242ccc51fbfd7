package ctrip.business.comm;

/** A received response: its head and its body bytes. */
public class ResponseDataBean {
    public ResponseHead head;
    public byte[] body;

    public int getResponseCode() {
        return head == null ? ResponseHead.CODE_ERROR : head.responseCode;
    }

    public int getErrorCode() {
        return head == null ? 0 : head.errorCode;
    }

    public String getErrorInfo() {
        return head == null ? "" : head.errorInfo;
    }

    public byte[] getBody() {
        return body;
    }
}
