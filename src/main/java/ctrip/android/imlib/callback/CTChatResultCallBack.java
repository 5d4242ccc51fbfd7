package ctrip.android.imlib.callback;

/**
 * Result of an asynchronous chat SDK call.
 */
public interface CTChatResultCallBack<T> {

    enum ErrorCode {
        SUCCESS, FAILED, LOGIN_FAILED, EXCEPTION, FINISHED, CACHE_SUCCESS
    }

    void onResult(ErrorCode errorCode, T result, Exception exception);
}
