/*
 * Base class for the request senders. It declares the callback shapes they report through and a
 * shared timeout, and gives Send and cancelSender no-op bodies that subclasses override.
 */
package ctrip.android.tour.sender;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseSend {
    /**
     * 20,000, passed as the timeout argument to each asyncPostWithTimeout call.
     */
    public static final int DEFAULT_TIMEOUT = 20*1000;

    public static interface CallBack {
        public void CallbackFunction(boolean success, ArrayList<HashMap<String, Object>> data);
    }

    public static interface CallBackObject {
        public void CallbackFunction(boolean success, Object data);
    }

    public static interface CallBackObject_<T> {
        public void CallbackFunction(boolean success, T data);
    }

    public void Send(CallBackObject callBack) {}

    public void cancelSender() {}
}
