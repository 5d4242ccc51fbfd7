/*
 * Callback for a click on an item at a given list position.
 */
package ctrip.android.tour.im.utils;

import android.view.View;

public interface MyItemClickListener {
    public void onItemClick(View view, int postion);
}
