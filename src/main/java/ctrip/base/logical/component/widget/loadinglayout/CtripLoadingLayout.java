package ctrip.base.logical.component.widget.loadinglayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ctrip.business.viewmodel.ResponseModel;

/** A page's loading state: progress with a tip, or an error with retry and back buttons. */
public class CtripLoadingLayout extends FrameLayout {
    private final LinearLayout processView;
    private final TextView tipsText;
    private final LinearLayout errorView;
    private final TextView errorText;
    private final Button refreshButton;
    private final Button backButton;

    public CtripLoadingLayout(Context context) {
        this(context, null);
    }

    public CtripLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        processView = new LinearLayout(context);
        processView.setOrientation(LinearLayout.VERTICAL);
        processView.setGravity(Gravity.CENTER);
        processView.addView(new ProgressBar(context));
        tipsText = new TextView(context);
        tipsText.setText("加载中…");
        processView.addView(tipsText);
        errorView = new LinearLayout(context);
        errorView.setOrientation(LinearLayout.VERTICAL);
        errorView.setGravity(Gravity.CENTER);
        errorText = new TextView(context);
        refreshButton = new Button(context);
        refreshButton.setText("重新加载");
        backButton = new Button(context);
        backButton.setText("返回");
        errorView.addView(errorText);
        errorView.addView(refreshButton);
        errorView.addView(backButton);
        addView(processView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        processView.setVisibility(GONE);
        errorView.setVisibility(GONE);
    }

    public void showProcess() {
        showProcess(true);
    }

    public void showProcess(boolean show) {
        errorView.setVisibility(GONE);
        processView.setVisibility(show ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }

    public void removeProcess() {
        processView.setVisibility(GONE);
    }

    public void setTipsDescript(String tips) {
        tipsText.setText(tips);
    }

    public void showErrorInfo(ResponseModel responseModel, boolean showBack) {
        processView.setVisibility(GONE);
        String info = responseModel == null ? null : responseModel.getErrorInfo();
        errorText.setText(info == null || info.length() == 0 ? "加载失败，请稍后重试" : info);
        backButton.setVisibility(showBack ? VISIBLE : GONE);
        errorView.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void hideError() {
        errorView.setVisibility(GONE);
    }

    public boolean getErrorViewVisible() {
        return errorView.getVisibility() == VISIBLE;
    }

    public void setRefreashClickListener(View.OnClickListener listener) {
        refreshButton.setOnClickListener(listener);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }
}
