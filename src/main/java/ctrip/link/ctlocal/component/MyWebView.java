package ctrip.link.ctlocal.component;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's WebView; enablecrossdomain lets pages loaded from files reach other origins.
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * For systems before 4.1: the same file-URL access as enablecrossdomain41.
     */
    public void enablecrossdomain() {
        enablecrossdomain41();
    }

    public void enablecrossdomain41() {
        getSettings().setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
    }
}
