/*
 * Loading screen that looks up a message thread by threadId and then opens the link the thread
 * returns. onResume shows the loading view and runs the job chosen by the what extra. The request
 * callback either finishes this activity and opens the target through CtripH5Manager, or shows an
 * error state. The error view's refresh button repeats the request.
 */
package ctrip.android.imkit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.base.logical.component.widget.loadinglayout.CtripLoadingLayout;
import ctrip.business.viewmodel.ResponseModel;

/**
 * 根据threadId 去请求thread info 然后跳转到对应的页面
 */

public class ThreadJumpActivity extends CtripBaseActivityV2 {

    /**
     * Default for the what extra and the only value doJob acts on.
     */
    public static final int WHAT_REQUEST_THREAD_INFO = 1001;

    /**
     * 要做什么事情
     */
    private int what;

    private CtripLoadingLayout ctripLoadingLayout;

    private String threadId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imkit_activity_thread_jump);
        ctripLoadingLayout = (CtripLoadingLayout) findViewById(R.id.cll_loading_page);
        // Retrying from the error view repeats the same request with the same threadId.
        ctripLoadingLayout.setRefreashClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingView();
                doJob();
            }
        });
        setupData();
    }

    private void setupData() {
        Intent intent = getIntent();
        // threadId is not checked here and is null when the extra is absent.
        what = intent.getIntExtra("what", WHAT_REQUEST_THREAD_INFO);
        threadId = intent.getStringExtra("threadId");
    }


    /**
     * Runs on every resume, not only after onCreate, so coming back to this screen requests the
     * thread again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showLoadingView();
        doJob();
    }

    private void doJob() {
        // Any value other than WHAT_REQUEST_THREAD_INFO leaves the loading view showing.
        switch (what) {
            case WHAT_REQUEST_THREAD_INFO:
                getThreadInfo();
                break;
        }
    }

    /**
     * 请求thread info 然后再去跳转对应的页面
     */
    private void getThreadInfo() {
        try {
            CTChatClient.getInstance(null);
            CTChatClient.requestMessageThreadInfo(threadId, new CTChatResultCallBack<CTChatThreadInfo>() {
                @Override
                public void onResult(ErrorCode errcode, CTChatThreadInfo result, Exception e) {
                    // A successful response with null thread info neither forwards nor shows an
                    // error, so the loading view stays.
                    if (errcode == ErrorCode.SUCCESS) {
                        // 获取到thread info 数据之后
                        // 重定向跳转
                        if (result != null) {
                            String targetUrl;
                            // Link priority is native, then hybrid, then H5: with an empty native
                            // link and a non-empty hybrid link, the hybrid link is opened even if
                            // an H5 link exists.
                            if (!TextUtils.isEmpty(result.getNativeLink())) {
                                targetUrl = result.getNativeLink();
                            } else if (!TextUtils.isEmpty(result.getHybridLink())) {
                                targetUrl = result.getHybridLink();
                            } else {
                                targetUrl = result.getH5Link();
                            }
                            if (TextUtils.isEmpty(targetUrl)) {
                                showNetError();
                            } else {
                                // Finishing before opening the target keeps this loading screen
                                // off the back stack after the jump.
                                ThreadJumpActivity.this.finish();
                                forwardTargetPage(targetUrl);
                            }
                        }
                    } else {
                        showNetError();
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the request show the same error state as a failed
            // response.
            e.printStackTrace();
            showNetError();
        }
    }

    public void showLoadingView() {
        if (ctripLoadingLayout != null) {
            ctripLoadingLayout.hideError();
            ctripLoadingLayout.showProcess();
        }
    }


    private void showNetError() {
        // Posted to the UI thread so it can be called from the request callback as well as from
        // the main thread; the loading spinner is removed when the error shows.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ResponseModel responseModel = new ResponseModel();
                responseModel.setErrorInfo("加载失败，请稍后再试");
                responseModel.setErrorCode(90002);
                if (ctripLoadingLayout != null) {
                    ctripLoadingLayout.showErrorInfo(responseModel, false);
                    ctripLoadingLayout.removeProcess();
                }
            }
        });
    }

    /**
     * 跳转到对应的页面
     */
    private void forwardTargetPage(String targetUrl) {
        if (!TextUtils.isEmpty(targetUrl)) {
            CtripH5Manager.openUrl(this, targetUrl, "");
        }
    }
}
