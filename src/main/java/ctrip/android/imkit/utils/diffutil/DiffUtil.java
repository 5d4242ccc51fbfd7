package ctrip.android.imkit.utils.diffutil;

import android.support.v7.widget.RecyclerView;

/**
 * List diffing for the chat lists, done by the support library's DiffUtil.
 */
public class DiffUtil {

    private DiffUtil() {
    }

    public static DiffResult calculateDiff(Callback callback) {
        return calculateDiff(callback, true);
    }

    public static DiffResult calculateDiff(final Callback callback, boolean detectMoves) {
        return new DiffResult(android.support.v7.util.DiffUtil.calculateDiff(new android.support.v7.util.DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return callback.getOldListSize();
            }

            @Override
            public int getNewListSize() {
                return callback.getNewListSize();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return callback.areItemsTheSame(oldItemPosition, newItemPosition);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return callback.areContentsTheSame(oldItemPosition, newItemPosition);
            }

            @Override
            public Object getChangePayload(int oldItemPosition, int newItemPosition) {
                return callback.getChangePayload(oldItemPosition, newItemPosition);
            }
        }, detectMoves));
    }

    public abstract static class Callback {
        public abstract int getOldListSize();

        public abstract int getNewListSize();

        public abstract boolean areItemsTheSame(int oldItemPosition, int newItemPosition);

        public abstract boolean areContentsTheSame(int oldItemPosition, int newItemPosition);

        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            return null;
        }
    }

    public static class DiffResult {
        private final android.support.v7.util.DiffUtil.DiffResult result;

        DiffResult(android.support.v7.util.DiffUtil.DiffResult result) {
            this.result = result;
        }

        public void dispatchUpdatesTo(RecyclerView.Adapter adapter) {
            result.dispatchUpdatesTo(adapter);
        }

        public void dispatchUpdatesTo(final ListUpdateCallback callback) {
            result.dispatchUpdatesTo(new android.support.v7.util.ListUpdateCallback() {
                @Override
                public void onInserted(int position, int count) {
                    callback.onInserted(position, count);
                }

                @Override
                public void onRemoved(int position, int count) {
                    callback.onRemoved(position, count);
                }

                @Override
                public void onMoved(int fromPosition, int toPosition) {
                    callback.onMoved(fromPosition, toPosition);
                }

                @Override
                public void onChanged(int position, int count, Object payload) {
                    callback.onChanged(position, count, payload);
                }
            });
        }
    }
}
