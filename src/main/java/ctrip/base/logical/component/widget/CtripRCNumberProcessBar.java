package ctrip.base.logical.component.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A thin progress bar with the percentage drawn on it (0-100). */
public class CtripRCNumberProcessBar extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public CtripRCNumberProcessBar(Context context) {
        this(context, null);
    }

    public CtripRCNumberProcessBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(0xFF1E88E5);
        textPaint.setColor(0xFF333333);
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float barEnd = (getWidth() - textWidth) * progress / 100f;
        float mid = getHeight() / 2f;
        canvas.drawRect(0, mid - 2, barEnd, mid + 2, barPaint);
        canvas.drawText(text, barEnd, mid + textPaint.getTextSize() / 3, textPaint);
    }
}
