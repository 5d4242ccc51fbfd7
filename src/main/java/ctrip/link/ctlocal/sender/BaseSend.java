/*
 * Base type for the request senders. It declares the callback shapes through which results are
 * delivered, a shared DEFAULT_TIMEOUT of 20000, and no-op send and cancelSender methods that
 * subclasses override.
 */
package ctrip.link.ctlocal.sender;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseSend{

    public interface CallBack{
        /**
         * 请求回调
         */
        public void CallbackFunction(boolean success, ArrayList<HashMap<String, Object>> data);
    }
    public interface CallBackObject{
        /**
         * 请求回调
         */
        public void CallbackFunction(boolean success, Object data);
    }
    public interface CallBackObject_<T>{
        /**
         * 请求回调
         */
        public void CallbackFunction(boolean success, T data);
    }
    public static final int DEFAULT_TIMEOUT = 20000;

    public void send(CallBackObject callBack) {
    }

    public void cancelSender() {
    }
}
