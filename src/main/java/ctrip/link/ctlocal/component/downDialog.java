/*
 * Shows a non-cancelable download progress dialog at 80% of the screen width, with a title line
 * and a progress bar. Callers update it through setBar; the listener is stored but no button in
 * the shown layout code is wired to it.
 */
package ctrip.link.ctlocal.component;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import ctrip.link.ctlocal.R;

public class downDialog extends Dialog {
	private Context context;
	private String title;
	private ClickListenerInterface clickListenerInterface;
	private TextView titleTv;
	private View line;
	private TextView tvCancel;
	private ProgressBar bar;

	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();
	}


	public downDialog(Context context, String title, ClickListenerInterface clickListenerInterface) {
		super(context, R.style.customDialog);
		this.context = context;
		this.title = title;
		this.clickListenerInterface = clickListenerInterface;
		init();
	}

	public void init() {
		// With no wired buttons and cancel disabled, closing the dialog is up to the caller.
		setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(context);
		View           view     = inflater.inflate(R.layout.fragment_xiangce_dialog_down, null);
		setContentView(view);

		titleTv = (TextView) view.findViewById(R.id.title);
		bar = (ProgressBar) view.findViewById(R.id.prg);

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
	 * Expects a percentage 0–100; for 42 the title reads "正在下载...42/100" and the bar moves to 42.
	 */
	public void setBar(int d) {
		titleTv.setText("正在下载..." + d + "/100");
		bar.setProgress(d);
	}

}
