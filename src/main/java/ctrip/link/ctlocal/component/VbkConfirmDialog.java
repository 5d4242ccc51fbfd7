/*
 * Builds a non-cancelable two-button confirm dialog at 80% of the screen width from either a plain
 * message plus listener or a vbkDialogBuilder. In the builder path the builder also supplies
 * button texts, single-button mode and the listener. init() runs from both constructors and both
 * buttons call the listener then dismiss, but only when a listener is present.
 */
package ctrip.link.ctlocal.component;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.builder.vbkDialogBuilder;

public class VbkConfirmDialog extends Dialog {
	private Context context;
	private String content;
	private ClickListenerInterface clickListenerInterface;
	private TextView title;
	private View line;
	private vbkDialogBuilder builder;
	private TextView tvRight;
	private TextView tvCancel;

	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();
	}

	public VbkConfirmDialog(Context context, String msg, ClickListenerInterface clickListenerInterface) {

		super(context, R.style.customDialog);
		this.context = context;
		content = msg;
		this.clickListenerInterface = clickListenerInterface;
		init();
	}

	public VbkConfirmDialog(Context context, vbkDialogBuilder builder) {
		super(context, R.style.customDialog);
		this.context = context;
		this.builder = builder;
		init();
	}

	public void init() {
		setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.fragment_xiangce_dialog, null);
		// Inflates the same layout as ConfirmDialog and reads its confirm and cancel views as
		// TextView.
		setContentView(view);

		TextView text = (TextView) view.findViewById(R.id.content);
		TextView tvConfirm = (TextView) view.findViewById(R.id.queren);
		tvCancel = (TextView) view.findViewById(R.id.quxiao);
		// Same view as tvConfirm, kept as a field so builder text can be set on it.
		tvRight = (TextView) view.findViewById(R.id.queren);
		line = view.findViewById(R.id.line);
		title = (TextView) view.findViewById(R.id.title);
		if (builder != null) {
			text.setText(builder.getContent());
			// Empty or null builder texts keep the layout's default button labels.
			if (!TextUtils.isEmpty(builder.getLeftText()))
				tvCancel.setText(builder.getLeftText());
			if (!TextUtils.isEmpty(builder.getRightText()))
				tvRight.setText(builder.getRightText());
			// Single-button mode hides cancel and its divider line together.
			if (builder.getSingleBtn()) {
				tvCancel.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}
			// Replaces any listener, so a builder without one leaves clicks doing nothing until
			// setClicklistener is called.
			clickListenerInterface = builder.getListenerInterface();
		} else {
			text.setText(content);
		}
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissing only inside the null check means the dialog cannot be closed by the
				// buttons without a listener.
				if (clickListenerInterface != null) {
					clickListenerInterface.doConfirm();
					dismiss();
				}
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (clickListenerInterface != null) {
					clickListenerInterface.doCancel();
					dismiss();
				}
			}
		});
		//设置dialog显示的屏幕宽度。
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp       = dialogWindow.getAttributes();
		DisplayMetrics             d        = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		lp.width = (int) (d.widthPixels * 0.8); // 宽度为屏幕宽度0.8
		this.getWindow().setAttributes(lp);
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	/**
	 * One-way: true hides cancel and the divider, false never shows them again.
	 */
	public void setForceOf(boolean force) {
		if (force) {
			tvCancel.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
	}

	public void setTitle(String s) {
		title.setText(s);
	}
}
