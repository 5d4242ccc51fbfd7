/*
 * Inflates the message page layout once and reuses that view each time the fragment's view is
 * recreated. It also loads an icon font from assets for setIconfont to apply.
 */
package ctrip.link.ctlocal.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ctrip.link.ctlocal.R;

/**
 * 消息主页面fragment
 */
public class LocalMsgFragment extends DdtBaseFragment {
    private LayoutInflater mInflater;
    private Activity mContext;
    private View mRootView;
    private Typeface mTypeface;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mContext comes from onAttach, which runs first; the font is read again on every call,
        // even when the view is reused.
        mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/localiconfont.ttf");
        mInflater = inflater;
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.info_fragment_layout, container, false);
            initIndex();
        } else {
            //复用已创建的视图，先从原父布局中移除
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            // A reused view may still belong to its old container, and adding a view that already
            // has a parent throws, so it is detached first.
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    private void initIndex() {
    }

    private void setIconfont(TextView textView) {
        textView.setTypeface(mTypeface);
    }
}
