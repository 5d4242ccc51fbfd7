package ctrip.android.view.splash;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import ctrip.business.other.model.AdURLModel;

/**
 * The "skip" button over a splash video ad, counting down the time left; a tap ends the splash.
 */
public class SplashSkipDialog extends Dialog {
    private final Activity activity;
    private final AdURLModel adURLModel;
    private final TextView skipView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int leftMillis;
    private boolean paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (paused) {
                return;
            }
            updateText();
            if (leftMillis > 0) {
                leftMillis -= 1000;
                handler.postDelayed(this, 1000);
            }
        }
    };

    public SplashSkipDialog(Activity activity, AdURLModel adURLModel) {
        super(activity);
        this.activity = activity;
        this.adURLModel = adURLModel;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        skipView = new TextView(activity);
        skipView.setTextColor(Color.WHITE);
        skipView.setBackgroundColor(Color.parseColor("#80000000"));
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        skipView.setPadding(padding * 2, padding, padding * 2, padding);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (SplashSkipDialog.this.activity instanceof CtripSplashActivity) {
                    ((CtripSplashActivity) SplashSkipDialog.this.activity).clickSkipDialog();
                }
            }
        });
        setContentView(skipView);
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP | Gravity.RIGHT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
    }

    public AdURLModel getAdURLModel() {
        return adURLModel;
    }

    /** The countdown in milliseconds. */
    public void setShowTime(int millis) {
        leftMillis = millis;
        paused = false;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void onDialogResume(int leftTime) {
        setShowTime(leftTime);
    }

    public void onDialogPause() {
        paused = true;
        handler.removeCallbacks(tick);
    }

    public boolean isViewVisiable() {
        return isShowing();
    }

    private void updateText() {
        skipView.setText("跳过 " + Math.max(0, (leftMillis + 999) / 1000) + "s");
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(tick);
        super.dismiss();
    }
}
