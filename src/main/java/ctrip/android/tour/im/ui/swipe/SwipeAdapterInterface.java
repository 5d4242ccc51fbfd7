package ctrip.android.tour.im.ui.swipe;

/**
 * describe how to add a swipeLayout Resource to the Item
 */
public interface SwipeAdapterInterface {

    /**
     * Get the SwipeLayout resource id, bind to Adapter's position.
     *
     * @param position
     * @return
     */
    public int getSwipeLayoutResourceId(int position);

}
