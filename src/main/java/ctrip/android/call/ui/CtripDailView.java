/*
 * A floating overlay that keeps showing the state of a VoIP call after the user leaves the call
 * screen. One shared instance comes from getFloatView on the application context, and the
 * constructor builds its window parameters with top-right gravity. While the view is attached, a
 * Handler runs a 500 ms poll that reads VoIPSipManager's call status. The poll shows the talk time
 * or a dialing label, or asks the manager to remove the view once the call is no longer in
 * progress. A second 100 ms loop pulses the window alpha. Touches drag the window vertically, and
 * short taps go to the stored click listener.
 */
package ctrip.android.call.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.call.R;
import ctrip.android.call.voip.VoIPSipManager;
import ctrip.android.call.voip.VoIPSipManager.CallStatus;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.util.StringUtil;

/**
 * 退出聊天后，沟通时，仍然能够查看到当前通话时间.（父容器）
 */
public class CtripDailView extends RelativeLayout {
    private TextView mStatusTextView;
    /**
     * Shared instance returned by getFloatView; it is built on the application context, so it does
     * not hold any activity.
     */
    public static CtripDailView floatView;
    private float mStartX;
    private float mStartY;
    /**
     * Replaced on every attach and set to null on detach; the poll and fade loops check it for
     * null, so detaching stops both.
     */
    private Handler handler = new Handler();
    /**
     * Window position captured at ACTION_DOWN; drag offsets are added to it.
     */
    private float x, y;
    private View.OnClickListener mClickListener;

    private WindowManager windowManager;
    /**
     * The same object is changed by the fade loop and by dragging, then passed to
     * updateViewLayout; getWindowManagerParams hands out this instance.
     */
    private WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();

    public CtripDailView(Context context) {
        super(context);
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        setUpWindowParams();
    }

    public CtripDailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        setUpWindowParams();
    }

    public static CtripDailView getFloatView() {
        // Created on the first call and reused while the static field stays set.
        if (floatView == null) {
            floatView = new CtripDailView(CtripBaseApplication.getInstance().getApplicationContext());
        }
        return floatView;
    }
    /**
     * True between onAttachedToWindow and onDetachedFromWindow, and reported by isShowing.
     */
    private boolean showing=false;
    /**
     * Poll step scheduled by updateVoipStatus; only the last branch reschedules it, so removing
     * the view for a non-talking state ends the loop.
     */
    private Runnable mRunnable = new Runnable() {
        /**添加通话时间显示*/
        @Override
        public void run() {
            if (VoIPSipManager.instance().isInComming()&& VoIPSipManager.getCalltatus() != CallStatus.TALKING) {
                VoIPSipManager.instance().removeDialViewIfNeed();
            } else if (VoIPSipManager.getCalltatus() == CallStatus.COMMING) {
                VoIPSipManager.instance().removeDialViewIfNeed();
            } else if (VoIPSipManager.getCalltatus() == CallStatus.FINISHED) {
                // On call end, the listener also receives this view, so the owner gets the same
                // callback as a tap.
                VoIPSipManager.instance().removeDialViewIfNeed();
                if (mClickListener != null) {
                    mClickListener.onClick(CtripDailView.this);
                }
            } else if (VoIPSipManager.getCalltatus() == CallStatus.FINISHED) {
                VoIPSipManager.instance().removeDialViewIfNeed();
                if (mClickListener != null) {
                    mClickListener.onClick(CtripDailView.this);
                }
            } else {
                if (VoIPSipManager.getCalltatus() == CallStatus.TALKING) {
                    // The duration from the manager is formatted by StringUtil.getTalkTime.
                    int time = VoIPSipManager.instance().getCallDuration();
                    mStatusTextView.setText(StringUtil.getTalkTime(time));
                } else {
                    mStatusTextView.setText("拨打中...");
                }
                // Queues the next poll in 500 ms; this is the only place the loop continues.
                updateVoipStatus();
            }
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }
    public void setUpWindowParams() {
        // API 19 and later use a toast-type overlay window; older versions use a phone-type
        // window.
        if (Build.VERSION.SDK_INT >= 19) {
            windowManagerParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            windowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        windowManagerParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the app underneath; not touch-modal, so touches
        // outside the view pass through to other windows.
        windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With TOP|RIGHT gravity, x is measured from the right edge and y from the top.
        windowManagerParams.gravity = Gravity.TOP | Gravity.RIGHT;
        Rect outRect = new Rect();
        getWindowVisibleDisplayFrame(outRect);
        windowManagerParams.x = DeviceInfoUtil.getPixelFromDip(getResources().getDisplayMetrics(),10);
        // Places the view 140 dp above the bottom of the visible frame; for example, bottom 1920
        // px at density 3 gives y = 1920 - 420 = 1500.
        windowManagerParams.y = outRect.bottom - DeviceInfoUtil.getPixelFromDip(getResources().getDisplayMetrics(),140);
        windowManagerParams.width = LayoutParams.WRAP_CONTENT; //设置窗口宽高
        windowManagerParams.height = LayoutParams.WRAP_CONTENT;
        // Inflates the layout into this view and keeps the status TextView, so it exists before
        // the first attach.
        View convertView = View.inflate(getContext(), R.layout.call_voip_dail_view, this);
        mStatusTextView = (TextView) convertView.findViewById(R.id.voip_phone_status);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The shared view is reused, so text from an earlier call is cleared before polling
        // refills it.
        if (mStatusTextView!=null) {
            mStatusTextView.setText("");
        }
        // A new Handler is needed because detach sets the field to null.
        handler=new Handler();
        fadeIn();
        updateVoipStatus();
        showing=true;
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending fade frames are not removed here; they stop on their own because fadeInHandler
        // finds handler null.
        handler.removeCallbacks(mRunnable);
        handler=null;
        showing=false;
    }

    public boolean isShowing() {
        return showing;
    }
    private void updateVoipStatus() {
        if (handler!=null) {
            handler.postDelayed(mRunnable, 500);
        }
    }

    private long startTime;

    public void fadeIn(){
        if (handler!=null) {
            // Each fade cycle measures elapsed time from this moment.
            startTime = System.currentTimeMillis();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fadeInHandler(CtripDailView.this, windowManagerParams, startTime);
                }
            }, 100);
        }
    }

    /**
     * Sets one fade frame from the elapsed time t: during the first second, alpha rises from 0.6
     * to 1.0, and during the second it falls back toward 0.6. After 2 s, fadeIn restarts the cycle
     * with a new start time. For example, t = 500 gives 0.6 + 0.5 × 0.4 = 0.8, and t = 1500 gives
     * 1 − 0.5 × 0.4 = 0.8. If updateViewLayout throws, the exception is caught and no next frame
     * is posted, so the loop ends.
     */
    public void fadeInHandler(final View notificationView,final WindowManager.LayoutParams param, final long startTime){
        try {
            if (handler!=null) {
                long nowTime = System.currentTimeMillis();
                if (nowTime - startTime < 1000) {
                    param.alpha = (float) (0.6 + ((float) (nowTime - startTime) / 1000) * 0.4);//fade in
                } else {
                    param.alpha = (float) (1 - ((float) (nowTime - startTime - 1000) / 1000) * 0.4);//faded
                }
                param.alpha = Math.abs(param.alpha);

                windowManager.updateViewLayout(notificationView, param);
                // A frame posts up to 100 ms later, so the last frame of a cycle runs at about
                // 2.0–2.1 s.
                if (nowTime - startTime<=2000) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fadeInHandler(notificationView, param, startTime);
                        }
                    }, 100);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fadeIn();
                        }
                    }, 100);
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Distance in pixels between the finger and where it went down; it separates taps from drags.
     */
    private int offset=0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used so the reference point does not shift as the
                // window moves.
                mStartX = event.getRawX();
                mStartY = event.getRawY();
                x = windowManagerParams.x;
                y = windowManagerParams.y;
                offset=0;
                break;
            case MotionEvent.ACTION_UP:
                // A tap is a gesture that moved under 3 dp in total; at density 2 that is 6 px, so
                // a 5 px wobble still counts as a click. A listener must already be set through
                // setOnClickListener.
                if (offset<DeviceInfoUtil.getPixelFromDip(3)) {
                    mClickListener.onClick(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float endY = event.getRawY() - mStartY;
                float endX = event.getRawX() - mStartX;
                // Straight-line distance; for example, dx = 3 and dy = 4 gives 5.
                offset=(int)Math.sqrt(Math.pow(Math.abs(endY),2)+Math.pow(Math.abs(endX),2));
                // Only y follows the finger, so the window moves vertically and keeps its right
                // margin.
                windowManagerParams.y = (int) (y + endY);
                windowManager.updateViewLayout(this, windowManagerParams);
                break;
            case MotionEvent.ACTION_CANCEL:
                offset=0;
                break;
            default:
                break;
        }
        // Consumes every event so the whole gesture stays with this view.
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        mClickListener = listener;
    }

    public WindowManager.LayoutParams getWindowManagerParams() {
        return windowManagerParams;
    }
}
