package ctrip.android.imlib.callback;

/**
 * Result of an asynchronous chat SDK call.
 */
public interface CTChatResultCallBack<T> {

    enum ErrorCode {
        SUCCESS(0), FAILED(1), LOGIN_FAILED(2), EXCEPTION(3), FINISHED(4), CACHE_SUCCESS(5);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        /** 0 for success. */
        public int getValue() {
            return value;
        }
    }

    void onResult(ErrorCode errorCode, T result, Exception exception);
}
