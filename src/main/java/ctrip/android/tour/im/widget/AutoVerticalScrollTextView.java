package ctrip.android.tour.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/** A one-line text that scrolls its new text in from below each time the text changes. */
public class AutoVerticalScrollTextView extends TextView {
    private static final int DURATION = 300;

    public AutoVerticalScrollTextView(Context context) {
        super(context);
        setSingleLine(true);
    }

    public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        boolean changed = getText() != null && getText().length() > 0
                && (text == null || !getText().toString().equals(text.toString()));
        super.setText(text, type);
        if (changed) {
            TranslateAnimation in = new TranslateAnimation(0, 0, getHeight(), 0);
            in.setDuration(DURATION);
            startAnimation(in);
        }
    }
}
