/*
 * Shows a centered confirmation dialog with a text description before sending. Cancel only
 * dismisses. OK runs the current send listener, when one is set, and then dismisses, and
 * setOnSendClickListener may swap that listener after construction.
 */
package ctrip.android.imkit.widget.chat;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.imkit.R;
import ctrip.business.util.DeviceInfoUtil;

public class ChatPreviewDialog extends Dialog {

  private View.OnClickListener onSendClickListener;

  public ChatPreviewDialog(Context context, String desc, View.OnClickListener listener) {
    super(context, R.style.Theme_imagePreviewDialog);
    onSendClickListener = listener;
    setContentView(getDialogView(context, desc));
  }

  private View getDialogView(Context context, String desc) {
    View mDialogView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.chat_share_preview_dialog, null);

    // The view was inflated without a parent, so its XML root layout parameters are lost; these
    // fixed 270 by 180 dp parameters, converted to pixels, size and center it instead.
    FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(DeviceInfoUtil.getPixelFromDip(getContext().getResources().getDisplayMetrics(), 270f), DeviceInfoUtil.getPixelFromDip(getContext().getResources().getDisplayMetrics(), 180f));
    fp.gravity = Gravity.CENTER;
    mDialogView.setLayoutParams(fp);

    mDialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    TextView descView = (TextView) mDialogView.findViewById(R.id.desc);
    descView.setText(desc);

    mDialogView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The listener receives the OK button as its view, and the dialog is dismissed even when
        // no listener is set.
        if (onSendClickListener != null) {
          onSendClickListener.onClick(v);
        }
        dismiss();
      }
    });

    return mDialogView;
  }

  public void setOnSendClickListener(View.OnClickListener listener) {
    onSendClickListener = listener;
  }

}
