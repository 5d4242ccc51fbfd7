package ctrip.android.view.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A small floating button over a screen (debug entries): it can be dragged, and a tap calls the
 * open listener.
 */
public class CtripFloatDebugView extends FrameLayout {
    public interface OnOpenListener {
        void onOpen();
    }

    private final ImageView imageView;
    private OnOpenListener onOpenListener;
    private float downX;
    private float downY;
    private boolean dragging;

    public CtripFloatDebugView(Context context, int drawableRes) {
        super(context);
        imageView = new ImageView(context);
        imageView.setImageResource(drawableRes);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        addView(imageView, new LayoutParams(size, size));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOpenListener != null) {
                    onOpenListener.onOpen();
                }
            }
        });
        imageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleDrag(event);
            }
        });
    }

    private boolean handleDrag(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (dragging || Math.abs(dx) + Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    imageView.setTranslationX(imageView.getTranslationX() + dx);
                    imageView.setTranslationY(imageView.getTranslationY() + dy);
                    downX = event.getRawX();
                    downY = event.getRawY();
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public void setImageBounds(int width, int height) {
        LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        imageView.setLayoutParams(lp);
    }

    /** Places the button at the given top and left offsets (pixels) in its parent. */
    public void setImageMargin(int top, int left) {
        LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
        lp.topMargin = top;
        lp.leftMargin = left;
        imageView.setLayoutParams(lp);
    }
}
