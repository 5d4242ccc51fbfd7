/*
 * Checked exception carrying a message, declared by the payment commit and by fast-pay setup.
 */
package ctrip.android.pay.bus.component;

public class CtripPayException extends Exception {
    public CtripPayException(String detailMessage) {
        super(detailMessage);
    }
}
