package ctrip.android.login.view.commonlogin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖排的字母索引条：按下或滑动到某个字母时通知监听者。
 */
public class CTLetterListView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter, int y);
    }

    private String[] indexArr = new String[0];
    private OnTouchingLetterChangedListener listener;
    private int choose = -1;
    private final Paint paint = new Paint();

    public CTLetterListView(Context context) {
        this(context, null);
    }

    public CTLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#099fde"));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndexArr(String[] indexArr) {
        this.indexArr = indexArr == null ? new String[0] : indexArr;
        requestLayout();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indexArr.length == 0) {
            return;
        }
        float singleHeight = (float) getHeight() / indexArr.length;
        for (int i = 0; i < indexArr.length; i++) {
            canvas.drawText(indexArr[i], getWidth() / 2f, singleHeight * (i + 1) - singleHeight / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexArr.length == 0 || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        int index = (int) (event.getY() / getHeight() * indexArr.length);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            return true;
        }
        if (index != choose && index >= 0 && index < indexArr.length) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(indexArr[index], (int) event.getY());
            }
        }
        return true;
    }
}
