package ctrip.android.view.h5.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import ctrip.android.activity.CtripBaseActivityV2;

/**
 * The screen that shows one hybrid page (an {@link H5Fragment}). Extras: {@link #KEY_LOAD_URL} the
 * page address and {@link #KEY_PAGE_TITLE} its title.
 */
public class H5Container extends CtripBaseActivityV2 {
    public static final String KEY_LOAD_URL = H5Fragment.KEY_LOAD_URL;
    public static final String KEY_PAGE_TITLE = "page title";

    public H5Fragment h5Fragment;

    public static Intent makeIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, H5Container.class);
        intent.putExtra(KEY_LOAD_URL, url);
        intent.putExtra(KEY_PAGE_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(View.generateViewId());
        setContentView(content);
        String title = getIntent().getStringExtra(KEY_PAGE_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        h5Fragment = H5Fragment.newInstance(getIntent().getStringExtra(KEY_LOAD_URL));
        getSupportFragmentManager().beginTransaction().add(content.getId(), h5Fragment, "H5Fragment").commit();
    }

    @Override
    public void onBackPressed() {
        if (h5Fragment != null && h5Fragment.mWebView != null && h5Fragment.mWebView.canGoBack()) {
            h5Fragment.mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
