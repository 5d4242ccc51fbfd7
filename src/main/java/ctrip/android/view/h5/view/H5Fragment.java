package ctrip.android.view.h5.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.fragment.CtripServiceFragment;
import ctrip.android.view.h5.pkg.H5InstallManager;
import ctrip.android.view.h5.plugin.H5BusinessPlugin;
import ctrip.android.view.h5.plugin.H5NetworkPlugin;
import ctrip.android.view.h5.plugin.H5PageManager;
import ctrip.android.view.h5.plugin.H5PagePlugin;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5UserPlugin;
import ctrip.base.core.eventbus.CtripEventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The hybrid page: an H5WebView with the page, user, network and business bridges. The page's
 * address comes in the arguments under {@link #KEY_LOAD_URL}.
 */
public class H5Fragment extends CtripServiceFragment {
    public static final String KEY_LOAD_URL = "load url";
    public static final String KEY_PAGE_NAME = "page name";

    public interface H5MemberLoginInterface {
        void finishedMemberLogin(boolean isSuccess);
    }

    public H5WebView mWebView;
    public H5MemberLoginInterface memberLoginInterface;

    private final List<H5Plugin> plugins = new ArrayList<>();
    private TextView loadingView;
    private String loadURL;
    private String lastLoadUrl;
    private String pageName;

    public static H5Fragment newInstance(String url) {
        H5Fragment fragment = new H5Fragment();
        Bundle args = new Bundle();
        args.putString(KEY_LOAD_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            loadURL = getArguments().getString(KEY_LOAD_URL);
            pageName = getArguments().getString(KEY_PAGE_NAME);
        }
        CtripEventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getActivity());
        mWebView = new H5WebView(getActivity());
        layout.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = new TextView(getActivity());
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setBackgroundColor(Color.WHITE);
        loadingView.setVisibility(View.GONE);
        layout.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        addPlugin(new H5PagePlugin(this), H5PagePlugin.TAG);
        addPlugin(new H5UserPlugin(this), H5UserPlugin.TAG);
        H5NetworkPlugin networkPlugin = new H5NetworkPlugin();
        networkPlugin.setAttachedView(this, mWebView);
        addPlugin(networkPlugin, H5NetworkPlugin.TAG);
        H5BusinessPlugin businessPlugin = new H5BusinessPlugin();
        businessPlugin.setAttachedView(this, mWebView);
        addPlugin(businessPlugin, H5BusinessPlugin.TAG);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                lastLoadUrl = url;
            }
        });
        H5PageManager.pushH5PageToList(pageName == null ? "" : pageName, this);
        if (!TextUtils.isEmpty(loadURL)) {
            H5InstallManager.installPackagesForURLIfNeed(getActivity(), loadURL);
            mWebView.loadUrl(loadURL);
        }
        return layout;
    }

    private void addPlugin(H5Plugin plugin, String tag) {
        plugins.add(plugin);
        mWebView.addJavascriptInterface(plugin, tag);
    }

    public List<H5Plugin> getPlugins() {
        return plugins;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
        H5PageManager.pushH5PageToList(pageName, this);
    }

    public String getPageName() {
        return pageName;
    }

    public void showLoadingView() {
        showLoadingView(null);
    }

    public void showLoadingView(String tips) {
        if (loadingView != null) {
            loadingView.setText(TextUtils.isEmpty(tips) ? "加载中..." : tips);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public String getLoadURL() {
        return loadURL == null ? "" : loadURL;
    }

    public String getLastLoadurl() {
        return lastLoadUrl;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CtripLoginManager.CtripLoginEvent event) {
        if (memberLoginInterface != null) {
            H5MemberLoginInterface loginInterface = memberLoginInterface;
            memberLoginInterface = null;
            loginInterface.finishedMemberLogin(event.success);
        }
    }

    @Override
    public void onDestroy() {
        CtripEventBus.unregister(this);
        H5PageManager.popH5PageFromList(this);
        for (H5Plugin plugin : plugins) {
            plugin.clear();
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
