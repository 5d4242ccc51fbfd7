/*
 * Unchecked exception that SOAHTTPHelper passes to onFailed when a reply's Ack is "Failure".
 */
package ctrip.base.core.http;

public class SOAACKException extends IllegalStateException {

    public SOAACKException(String response) {
        super(response);
    }
}
