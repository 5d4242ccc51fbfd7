/*
 * Shows a non-cancelable dialog with an image, message, optional version label and confirm/cancel
 * controls, sized to 80% of the screen width. One constructor takes message, image URL, version
 * and listener directly; the other takes a vbkDialogBuilder for content and title and leaves the
 * listener unset until setClicklistener is called. init() runs from both constructors, so every
 * field it reads must be assigned before the call. After inflating, it scales the image area to
 * the window width and shrinks a font size until a fixed sample line fits, then applies that size
 * to two side labels.
 */
package ctrip.link.ctlocal.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.base.logical.pic.support.ImageLoaderHelper;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.builder.vbkDialogBuilder;
import ctrip.link.ctlocal.util.AndroidUtil;

public class ConfirmDialog extends Dialog {
	private Context context;
	private String content;
	/**
	 * Null in the builder path until setClicklistener runs; both click handlers check it, so
	 * clicks before then do nothing.
	 */
	private ClickListenerInterface clickListenerInterface;
	private TextView title;
	private View line;
	private vbkDialogBuilder builder;
	private ImageView tvCancel;
	private String mImgUrl;
	private String mVer;
	private ImageView mIcon;

	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();

		/**
		 * Declared for callers, but no code in this class invokes it.
		 */
		void doNotNotivce();
	}

	public ConfirmDialog(Context context, String msg, String url, String ver, ClickListenerInterface clickListenerInterface) {

		super(context, R.style.customDialog);
		this.context = context;
		content = msg;
		this.clickListenerInterface = clickListenerInterface;
		mImgUrl = url;
		mVer = ver;
		init();
	}

	public ConfirmDialog(Context context, vbkDialogBuilder builder) {
		super(context, R.style.customDialog);
		this.context = context;
		this.builder = builder;
		init();
	}

	/**
	 * Reads context, builder, content, mVer and mImgUrl, so constructors assign them first.
	 */
	public void init() {
		setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.fragment_xiangce_dialog, null);
		setContentView(view);

		TextView text = (TextView) view.findViewById(R.id.content);
		Button tvConfirm = (Button) view.findViewById(R.id.queren);
		tvCancel = (ImageView) view.findViewById(R.id.quxiao);
		mIcon = (ImageView) view.findViewById(R.id.img);
		title = (TextView) view.findViewById(R.id.title);
		line = view.findViewById(R.id.line);
		TextView mVerTV = (TextView) view.findViewById(R.id.ver_text);
		// In the builder path mVer is never set, so the label stays empty.
		mVerTV.setText(mVer != null ? "V" + mVer : "");
		// A non-null builder supplies both content and title; otherwise only the message text is
		// set and the layout's own title remains.
		if (builder != null) {
			text.setText(builder.getContent());
			title.setText(builder.getTitle());

		} else {
			text.setText(content);
		}
		// Confirm does not dismiss the dialog; closing it is left to the listener.
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (clickListenerInterface != null) {
					clickListenerInterface.doConfirm();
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
		ImageLoaderHelper.displayImage(mImgUrl, mIcon);

		//设置dialog显示的屏幕宽度。
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		// Example: a 1080 px wide screen gives lp.width = 864.
		lp.width = (int) (d.widthPixels * 0.8); // 宽度为屏幕宽度0.8
		this.getWindow().setAttributes(lp);

		// 设置显示图片部分高度，按宽度等比例缩放

		mIcon.getLayoutParams().height = (int) ((float) lp.width * 0.55202824F);
		RelativeLayout img_layout = (RelativeLayout) view.findViewById(R.id.img_layout);

		img_layout.getLayoutParams().height = (int) ((float) lp.width * 0.55202824F);
		//文字自适应
		int textSize = 14;
		Paint mPaint = new Paint();
		mPaint.setTextSize(AndroidUtil.dp2px(context, textSize));
		// 需要减去的左右padding值
		int padding = AndroidUtil.dp2px(context, 10f);
		float singleTextWidth = mPaint.measureText("78%的用户已升级,wifi环境下更新不到20秒哦") + padding;
		// Drops the size 1 dp at a time until the sample line plus one padding fits within the
		// width minus another padding.
		while (singleTextWidth > lp.width - padding) {
			textSize += -1;
			mPaint.setTextSize(AndroidUtil.dp2px(context, textSize));
			singleTextWidth = mPaint.measureText("78%的用户已升级,wifi环境下更新不到20秒哦") + padding;
		}

		TextView t_left = (TextView) view.findViewById(R.id.t_left);
		TextView t_right = (TextView) view.findViewById(R.id.t_right);
		// The fitted size is passed as a plain number, so the two labels interpret it in
		// TextView's default unit.
		t_left.setTextSize(textSize);
		t_right.setTextSize(textSize);

	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	/**
	 * Looks up the cancel container on the dialog each call; true hides it so only confirm
	 * remains, false shows it again.
	 */
	public void setForceOf(boolean force) {
		if (force) {
			this.findViewById(R.id.quxiao_layout).setVisibility(View.GONE);
		} else {
			this.findViewById(R.id.quxiao_layout).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Writes into the layout's title view rather than the window title that
	 * Dialog.setTitle(CharSequence) sets.
	 */
	public void setTitle(String s) {
		title.setText(s);
	}
}
