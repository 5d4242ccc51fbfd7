/*
 * Chat row holder that adds chat_listview, a ListView, to the shared views.
 */
package ctrip.android.tour.im.adapter.holder;

import android.widget.ListView;

public class TextRobotHolder extends BaseHolder {
    public ListView chat_listview;
}
