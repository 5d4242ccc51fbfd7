/*
 * Chat row holder that adds the otherUid text view to the shared ones.
 */
package ctrip.android.tour.im.adapter.holder;

import android.widget.TextView;

public class TextHolder extends BaseHolder {
    public TextView otherUid;
}
