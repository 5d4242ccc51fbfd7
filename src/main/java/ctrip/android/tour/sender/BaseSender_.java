/*
 * Typed sender contract: build a request body, parse the response string into T and deliver it.
 */
package ctrip.android.tour.sender;

public abstract class BaseSender_<T> extends BaseSend{
    public abstract void Send(CallBackObject_<T> callBack);

    public abstract String buildRequest();

    public abstract T parseResponseData(String response);

}
