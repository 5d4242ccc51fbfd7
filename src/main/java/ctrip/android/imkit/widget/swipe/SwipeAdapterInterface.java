/*
 * Declares what a swipe-capable adapter supplies: a swipe layout id per position and a refresh
 * hook.
 */
package ctrip.android.imkit.widget.swipe;

public interface SwipeAdapterInterface {

    int getSwipeLayoutResourceId(int position);
    void notifyDatasetChanged();
}
