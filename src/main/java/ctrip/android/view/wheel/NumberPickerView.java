package ctrip.android.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A wheel of text items: the selected item in the middle row, its neighbours above and below in
 * grey; a vertical drag moves the selection one item per row height.
 */
public class NumberPickerView extends View {
    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    private static final int SHOWN_COUNT = 5;

    private final ArrayList<NumberPickerItem> items = new ArrayList<>();
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int value;
    private boolean wrapSelectorWheel = true;
    private OnValueChangeListener onValueChangeListener;
    private float lastY;
    private float dragOffset;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().scaledDensity;
        selectedPaint.setColor(Color.parseColor("#333333"));
        selectedPaint.setTextSize(18 * density);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setColor(Color.parseColor("#999999"));
        normalPaint.setTextSize(15 * density);
        normalPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void refreshByNewDisplayedValues(ArrayList<NumberPickerItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        if (value >= items.size()) {
            value = Math.max(0, items.size() - 1);
        }
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int newValue) {
        if (items.isEmpty()) {
            value = 0;
        } else {
            value = Math.max(0, Math.min(newValue, items.size() - 1));
        }
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        onValueChangeListener = listener;
    }

    public void setWrapSelectorWheel(boolean wrap) {
        wrapSelectorWheel = wrap;
    }

    private int rowHeight() {
        return Math.max(1, getHeight() / SHOWN_COUNT);
    }

    private int indexAt(int offset) {
        int size = items.size();
        int index = value + offset;
        if (wrapSelectorWheel && size > 0) {
            return ((index % size) + size) % size;
        }
        return index;
    }

    private void step(int delta) {
        int size = items.size();
        if (size == 0 || delta == 0) {
            return;
        }
        int old = value;
        int next = value + delta;
        if (wrapSelectorWheel) {
            next = ((next % size) + size) % size;
        } else {
            next = Math.max(0, Math.min(next, size - 1));
        }
        if (next != old) {
            value = next;
            invalidate();
            if (onValueChangeListener != null) {
                onValueChangeListener.onValueChange(this, old, next);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int row = rowHeight();
        float centerX = getWidth() / 2f;
        for (int i = -SHOWN_COUNT / 2; i <= SHOWN_COUNT / 2; i++) {
            int index = indexAt(i);
            if (index < 0 || index >= items.size()) {
                continue;
            }
            Paint paint = i == 0 ? selectedPaint : normalPaint;
            float baseline = getHeight() / 2f + i * row + dragOffset - (paint.descent() + paint.ascent()) / 2;
            String label = items.get(index).label;
            canvas.drawText(label == null ? "" : label, centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragOffset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                int row = rowHeight();
                while (dragOffset >= row) {
                    dragOffset -= row;
                    step(-1);
                }
                while (dragOffset <= -row) {
                    dragOffset += row;
                    step(1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (Math.abs(dragOffset) > rowHeight() / 2f) {
                    step(dragOffset > 0 ? -1 : 1);
                }
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
