/*
 * Groups task callback contracts: a single-result callable, a group callback that reports each
 * item's success, error, cancellation and finish and then an all-finished call, a cancel handle,
 * and an unchecked exception passed on cancellation.
 */
package ctrip.android.activity.task;

public interface Callback {

    interface Callable<ResultType> {
        void call(ResultType result);
    }

    interface GroupCallback<ItemType> extends Callback {

        void onSuccess(ItemType item);

        void onError(ItemType item, Throwable ex, boolean isCallbackError);

        void onCancelled(ItemType item, CancelledException cex);

        void onFinished(ItemType item);

        void onAllFinished();
    }

    interface Cancelable {
        void cancel();

        boolean isCancelled();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
