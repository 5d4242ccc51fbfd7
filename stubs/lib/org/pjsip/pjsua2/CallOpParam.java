// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

/** Options of a call operation. */
public class CallOpParam {
    private pjsip_status_code statusCode = pjsip_status_code.PJSIP_SC_NULL;
    private String reason = "";
    private SipTxOption txOption = new SipTxOption();

    public CallOpParam() {
    }

    public CallOpParam(boolean useDefaultCallSetting) {
    }

    public pjsip_status_code getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(pjsip_status_code statusCode) {
        this.statusCode = statusCode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public SipTxOption getTxOption() {
        return txOption;
    }

    public void setTxOption(SipTxOption txOption) {
        this.txOption = txOption;
    }

    public void delete() {
    }
}
