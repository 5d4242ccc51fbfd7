/*
 * Shows a centered confirmation dialog with an image message's thumbnail before it is sent. The
 * constructor builds the view once. Cancel only dismisses, while OK first runs the send listener,
 * when one is set, and then dismisses. The listener field is read at click time, so
 * setOnSendClickListener can replace it after construction.
 */
package ctrip.android.imkit.widget.chat;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ctrip.android.imkit.R;
import ctrip.android.imkit.manager.ImageLoaderManager;
import ctrip.android.imkit.utils.Utils;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.base.logical.component.widget.RoundAngleImageView;
import ctrip.business.util.DeviceInfoUtil;

public class ChatImagePreviewDialog extends Dialog {

	private View.OnClickListener onSendClickListener;

	public ChatImagePreviewDialog(Context context, CTChatMessage message, View.OnClickListener listener) {
		super(context, R.style.Theme_imagePreviewDialog);
		onSendClickListener = listener;
		setContentView(getDialogView(context, message));
	}

	private View getDialogView(Context context, CTChatMessage message) {
		View mDialogView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.chat_image_preview_dialog, null);

		// The view was inflated with a null parent, so its XML root layout parameters are dropped;
		// these fixed 270 by 180 dp parameters, converted to pixels for this screen, size and
		// center it instead.
		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(DeviceInfoUtil.getPixelFromDip(getContext().getResources().getDisplayMetrics(), 270f), DeviceInfoUtil.getPixelFromDip(getContext().getResources().getDisplayMetrics(), 180f));
		fp.gravity = Gravity.CENTER;
		mDialogView.setLayoutParams(fp);

		mDialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mDialogView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onSendClickListener != null) {
					onSendClickListener.onClick(v);
				}
				dismiss();
			}
		});

		RoundAngleImageView imageView = (RoundAngleImageView) mDialogView.findViewById(R.id.iv_preview);

		// The content is cast to CTChatImageMessage, so a message with any other content throws
		// ClassCastException here; Utils picks the URL from the thumbnail path, the thumbnail URL
		// and the sender JId.
		ImageLoaderManager.instance()
				.displayImage(Utils.getImageMessageUrl(((CTChatImageMessage) message.getContent()).getThumbPath(), ((CTChatImageMessage) message.getContent()).getThumbUrl(), message.getSenderJId()), imageView);
		return mDialogView;
	}

	public void setOnSendClickListener(View.OnClickListener listener) {
		onSendClickListener = listener;
	}

}
