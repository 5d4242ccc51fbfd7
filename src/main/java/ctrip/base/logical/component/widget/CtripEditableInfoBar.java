package ctrip.base.logical.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A labelled input row. */
public class CtripEditableInfoBar extends LinearLayout {
    private final TextView label;
    private final EditText editText;

    public CtripEditableInfoBar(Context context) {
        this(context, null);
    }

    public CtripEditableInfoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        label = new TextView(context);
        editText = new EditText(context);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setLabelWidth(int width) {
        label.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
    }

    public String getEditorText() {
        return editText.getText().toString();
    }
}
