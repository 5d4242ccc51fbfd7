package ctrip.android.imkit.utils.diffutil;

/**
 * Receives the update operations that turn one list into another.
 */
public interface ListUpdateCallback {

    /**
     * Called when an item at <code>position</code> is inserted .
     * @param position position
     * @param count inserted count at position
     */
    void onInserted(int position, int count);

    /**
     * Called when an item at <code>position</code> is removed .
     * @param position position
     * @param count removed count at position
     */
    void onRemoved(int position, int count);

    /**
     * Called when an item from <code>position</code> is moved to <code>toPosition</code>.
     * @param fromPosition fromPosition
     * @param toPosition toPosition
     */
    void onMoved(int fromPosition, int toPosition);

    /**
     * Called when a value at <code>position</code> changed, with a payload.
     * @param position position
     * @param count count
     * @param payload payload
     */
    void onChanged(int position, int count, Object payload);
}
