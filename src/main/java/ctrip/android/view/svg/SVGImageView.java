package ctrip.android.view.svg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button for vector icons; the icon comes from its drawable (src/background).
 */
public class SVGImageView extends ImageView {
    public SVGImageView(Context context) {
        super(context);
    }

    public SVGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
