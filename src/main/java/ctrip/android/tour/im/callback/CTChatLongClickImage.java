/*
 * Receives long presses on chat images, with the view, message and row position.
 */
package ctrip.android.tour.im.callback;

import android.view.View;

import ctrip.android.imlib.service.CTChatMessage;

public interface CTChatLongClickImage {
    void onLongItemImageClick(View view, CTChatMessage msg, int position);
}
