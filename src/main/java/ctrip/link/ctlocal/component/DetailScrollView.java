package ctrip.link.ctlocal.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The product detail's ScrollView; tells a listener each scroll step.
 */
public class DetailScrollView extends ScrollView {

    public interface OnMyScollChangedListener {
        void myScrollChanged(int dy);
    }

    private OnMyScollChangedListener listener;

    public DetailScrollView(Context context) {
        super(context);
    }

    public DetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyScollChangedListener(OnMyScollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.myScrollChanged(t - oldt);
        }
    }
}
