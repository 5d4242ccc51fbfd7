/*
 * Detects the soft keyboard appearing or disappearing by comparing each new measured height with
 * the previous one, and reports the change to a listener. Tracking happens only while a listener
 * is set through setOnSoftKeyboardListener; isSoftKeyboardShown then reflects the last transition
 * seen.
 */
package ctrip.android.tour.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ResizeLayout extends RelativeLayout {
    private OnSoftKeyboardListener onSoftKeyboardListener;

    private int m_maxLayoutSize = -1;
    private boolean isSoftKeyboardShown;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (onSoftKeyboardListener != null) {
            int newSpec = View.MeasureSpec.getSize(heightMeasureSpec);
            // getMeasuredHeight still holds the previous pass's result here, because
            // super.onMeasure runs afterwards.
            int oldSpec = getMeasuredHeight();
            int tempMeasureSpec = newSpec > oldSpec ? newSpec : oldSpec;
            m_maxLayoutSize = m_maxLayoutSize > tempMeasureSpec ? m_maxLayoutSize : tempMeasureSpec;
            // Any shrink counts as the keyboard showing: going from 1800 to 1000 calls
            // onShow(800), and going back to 1800 calls onHide(800).
            if (oldSpec > newSpec && onSoftKeyboardListener != null) {
                isSoftKeyboardShown = true;
                onSoftKeyboardListener.onShow(oldSpec - newSpec);
            } else if (oldSpec > 0 && oldSpec < newSpec) {
                isSoftKeyboardShown = false;
                onSoftKeyboardListener.onHide(newSpec - oldSpec);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     *  软键盘状态监听。
     */
    public final void setOnSoftKeyboardListener(OnSoftKeyboardListener onSoftKeyboardListener) {
        this.onSoftKeyboardListener = onSoftKeyboardListener;
    }

    /**
     * 判断软键盘是否显示着。
     */
    public boolean isSoftKeyboardShown() {
        return isSoftKeyboardShown;
    }

    /**
     * 软键盘监听器 。
     */
    public interface OnSoftKeyboardListener {
        void onShow(int measureOffset);

        void onHide(int measureOffset);
    }

}
