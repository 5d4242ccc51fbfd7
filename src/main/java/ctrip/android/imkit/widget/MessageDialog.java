/*
 * Confirm dialog built from a title, a description, optional button labels and optional cancel and
 * confirm listeners. The constructor stores these and then inflates the view, so every field must
 * be set before getDialogView runs; changing a field later does not update the shown text.
 */
package ctrip.android.imkit.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.imkit.R;
import ctrip.foundation.util.StringUtil;

public class MessageDialog extends Dialog {

    String title;
    String desc;
    String positiveBtnDesc;
    String nagativeBtnDesc;

    TextView tvTitle;
    TextView tvDesc;
    TextView btnPositiveDesc;
    TextView btnNagativeDesc;

    View.OnClickListener cancleListener;
    View.OnClickListener confirmListener;

    public MessageDialog(Context context, String title, String desc, String positiveBtnDesc,
                         String nagativeBtnDesc, View.OnClickListener cancleListener, View.OnClickListener confirmListener) {
        super(context, R.style.Theme_messageDialog);
        this.title = title;
        this.desc = desc;
        this.positiveBtnDesc = positiveBtnDesc;
        this.nagativeBtnDesc = nagativeBtnDesc;
        this.cancleListener = cancleListener;
        this.confirmListener = confirmListener;
        setContentView(getDialogView(context));
    }

    public MessageDialog(Context context, String title, String desc, View.OnClickListener cancleListener, View.OnClickListener confirmListener) {
        // Null labels keep whatever button text the layout defines.
        this(context, title, desc, null, null, cancleListener, confirmListener);
    }

    private View getDialogView(Context context) {
        // Inflated with the application context, sized to wrap its content and centred in the
        // dialog frame.
        View mDialogView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.imkit_message_dialog, null);
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fp.gravity = Gravity.CENTER;
        mDialogView.setLayoutParams(fp);
        tvTitle = (TextView) mDialogView.findViewById(R.id.title);
        tvDesc = (TextView) mDialogView.findViewById(R.id.content);
        btnPositiveDesc = (TextView) mDialogView.findViewById(R.id.confirm);
        btnNagativeDesc = (TextView) mDialogView.findViewById(R.id.cancle);

        mDialogView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses before calling its listener, while confirm below calls its
                // listener first and dismisses after.
                MessageDialog.this.dismiss();
                if(cancleListener != null){
                    cancleListener.onClick(v);
                }
            }
        });

        mDialogView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(confirmListener != null){
                    confirmListener.onClick(v);
                }
                MessageDialog.this.dismiss();
            }
        });

        // An empty title or description hides its view instead of leaving a blank line.
        if (StringUtil.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }

        if (StringUtil.isEmpty(desc)) {
            tvDesc.setVisibility(View.GONE);
        } else {
            tvDesc.setText(desc);
        }

        if(!StringUtil.isEmpty(positiveBtnDesc)){
            btnPositiveDesc.setText(positiveBtnDesc);
        }

        if(!StringUtil.isEmpty(nagativeBtnDesc)){
            btnNagativeDesc.setText(nagativeBtnDesc);
        }

        return mDialogView;
    }
}
