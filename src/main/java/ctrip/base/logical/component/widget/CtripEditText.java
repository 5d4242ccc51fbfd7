package ctrip.base.logical.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/** An input row: wraps one EditText. */
public class CtripEditText extends LinearLayout {
    private final EditText mEditText;

    public CtripEditText(Context context) {
        this(context, null);
    }

    public CtripEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mEditText = new EditText(context);
        String hint = attrs == null ? null
                : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "hint");
        if (hint != null && !hint.startsWith("@")) {
            mEditText.setHint(hint);
        }
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getmEditText() {
        return mEditText;
    }

    public String getEditorText() {
        return mEditText.getText().toString();
    }

    public void setInputType(int type) {
        mEditText.setInputType(type);
    }
}
