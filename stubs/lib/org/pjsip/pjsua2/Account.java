// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

/**
 * A SIP account. setRegistration answers on the stack's thread with onRegState:
 * 200 and the configured expiry when a registrar is set, 0 expiry on unregistration.
 */
public class Account {
    private AccountConfig config;
    private boolean valid;

    public Account() {
    }

    public void create(AccountConfig cfg) {
        config = cfg;
        valid = true;
    }

    public void modify(AccountConfig cfg) {
        config = cfg;
    }

    public boolean isValid() {
        return valid;
    }

    public void setRegistration(final boolean renew) {
        final AccountConfig cfg = config;
        Worker.post(new Runnable() {
            @Override
            public void run() {
                OnRegStateParam prm = new OnRegStateParam();
                String registrar = cfg == null ? "" : cfg.getRegConfig().getRegistrarUri();
                if (registrar == null || registrar.length() == 0) {
                    prm.setCode(pjsip_status_code.PJSIP_SC_SERVICE_UNAVAILABLE);
                    prm.setReason("Service Unavailable");
                    prm.setExpiration(renew ? 1 : 0);
                } else {
                    prm.setCode(pjsip_status_code.PJSIP_SC_OK);
                    prm.setReason("OK");
                    prm.setExpiration(renew ? cfg.getRegConfig().getTimeoutSec() : 0);
                }
                Endpoint.log("registration " + registrar + ": " + prm.getCode().swigValue());
                onRegState(prm);
            }
        }, 50);
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    public void onInstantMessage(OnInstantMessageParam prm) {
    }

    public void delete() {
        valid = false;
    }
}
