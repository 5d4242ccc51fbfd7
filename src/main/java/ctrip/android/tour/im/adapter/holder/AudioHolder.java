/*
 * Holds the widget references an audio message row fills in, on top of those BaseHolder already
 * carries.
 */
package ctrip.android.tour.im.adapter.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class AudioHolder extends BaseHolder {
	public TextView text;
	public TextView recorderTimeTv;
	public View recorderAnimV;
	public FrameLayout recorderLengthLayout;
	public ImageView audio_unread_message;
}
