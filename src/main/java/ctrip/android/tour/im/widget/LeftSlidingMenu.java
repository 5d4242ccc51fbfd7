package ctrip.android.tour.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A row that slides left to show the button placed after its content (e.g. "clear"); on release
 * it settles fully open or fully closed.
 */
public class LeftSlidingMenu extends HorizontalScrollView {

    public LeftSlidingMenu(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
    }

    public LeftSlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            super.onTouchEvent(ev);
            int menuWidth = getChildCount() > 0 ? getChildAt(0).getWidth() - getWidth() : 0;
            smoothScrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0, 0);
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
