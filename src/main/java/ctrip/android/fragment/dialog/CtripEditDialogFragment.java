package ctrip.android.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/** A dialog with an input field (EDIT); the owner sets the button listeners. */
public class CtripEditDialogFragment extends CtripBaseDialogFragmentV2 {
    private EditText editText;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private View.OnClickListener touchOutsideListener;

    public static CtripEditDialogFragment getInstance(Bundle bundle) {
        return withArguments(new CtripEditDialogFragment(), bundle);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        this.positiveListener = listener;
    }

    public void setNegativeListener(View.OnClickListener listener) {
        this.negativeListener = listener;
    }

    public void setOnTouchOutsideListener(View.OnClickListener listener) {
        this.touchOutsideListener = listener;
    }

    public String getEditContent() {
        return editText == null ? "" : editText.getText().toString();
    }

    public void hideInputSoft() {
        if (editText != null && getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }

    @Override
    protected void buildContent(final LinearLayout root) {
        addTitleAndContent(root);
        editText = new EditText(getActivity());
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (mBuilder != null) {
            editText.setHint(mBuilder.editHint);
        }
        root.addView(editText);
        LinearLayout buttons = new LinearLayout(getActivity());
        if (mNegativeBtnTxt != null && mNegativeBtnTxt.length() > 0) {
            addButton(buttons, mNegativeBtnTxt, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(v);
                    } else {
                        onNegativeClick();
                    }
                }
            });
        }
        addButton(buttons, mPositiveBtnTxt != null && mPositiveBtnTxt.length() > 0 ? mPositiveBtnTxt : "确定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveListener != null) {
                            positiveListener.onClick(v);
                        } else {
                            onPositiveClick();
                        }
                    }
                });
        root.addView(buttons);
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View attached) {
                attached.getRootView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean outside = event.getAction() == MotionEvent.ACTION_OUTSIDE
                                || (event.getAction() == MotionEvent.ACTION_DOWN
                                && (event.getX() < 0 || event.getY() < 0
                                || event.getX() >= v.getWidth() || event.getY() >= v.getHeight()));
                        if (outside && touchOutsideListener != null) {
                            touchOutsideListener.onClick(root);
                        }
                        return false;
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View detached) {
            }
        });
    }
}
