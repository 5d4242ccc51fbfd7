/*
 * Shows a modal dialog with one message and either one or two buttons, all taken from a fixed
 * layout. The constructor applies the dialog style and inflates the layout, and init caches the
 * views once. Each show overload then fills in the text, attaches click handlers and shows the
 * dialog. Every handler dismisses the dialog first and then runs the caller's listener, if one was
 * given.
 */
package ctrip.android.call.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ctrip.android.call.R;

/**
 * voip自定义对话框
 */
public class VoIPAlertDialog extends Dialog {

    /**
     * These views are looked up once in init and reused by both show overloads; they are non-null
     * only once the constructor has finished.
     */
    private TextView tvContent;

    private TextView tvLeft;

    private TextView tvRight;

    private View vLine;

    /**
     * The layout is inflated here, so both show overloads can use the cached views straight away.
     */
    public VoIPAlertDialog(Context context) {
        super(context, R.style.CtripCustomDialog);
        init();
    }


    private void init() {
        setContentView(R.layout.call_network_dialog);

        tvContent = (TextView) findViewById(R.id.content);
        tvLeft = (TextView) findViewById(R.id.lef_btn);
        tvRight = (TextView) findViewById(R.id.right_btn);
        vLine = findViewById(R.id.btn_line);
    }


    public void show(String content, String leftText, String rightText,
                     final View.OnClickListener leftBtnListener, final View.OnClickListener rightBtnListener) {
        // If the dialog belongs to an Activity that is finishing, the method returns before
        // changing any text or listener and shows nothing.
        if (getContext() instanceof Activity) {
            if (((Activity) getContext()).isFinishing()) {
                return;
            }
        }

        tvContent.setText(content);
        tvLeft.setText(leftText);
        tvRight.setText(rightText);
        // A null listener still gets a handler, so the button always closes the dialog.
        if (null == leftBtnListener) {
            tvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            // dismiss runs before the caller's listener, so the dialog is already closing when the
            // listener starts.
            tvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    leftBtnListener.onClick(v);
                }
            });
        }

        if (null == rightBtnListener) {
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    rightBtnListener.onClick(v);
                }
            });
        }

        // This calls the no-argument Dialog.show(), not this overload.
        show();
    }

    /**
     * The left view serves as the only button, and the right button and divider are hidden.
     */
    public void show(String content, String text, final View.OnClickListener btnListenener) {
        if (getContext() instanceof Activity) {
            if (((Activity) getContext()).isFinishing()) {
                return;
            }
        }


        tvContent.setText(content);
        tvLeft.setText(text);
        tvRight.setVisibility(View.GONE);
        vLine.setVisibility(View.GONE);
        if (null == btnListenener) {
            tvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            tvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    btnListenener.onClick(v);
                }
            });
        }

        show();
    }
}
