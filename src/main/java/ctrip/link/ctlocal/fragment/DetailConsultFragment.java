/*
 * Shows a consult button on a detail page and takes a logged-in user into a chat. A tap starts
 * login when no member is logged in. Otherwise it opens the chat by URI through Bus when a
 * processor UID is already held in ProcessorUID, or falls back to AndroidUtil's IM page with a
 * category code. requestImData fetches that UID from the server and stores it so later taps take
 * the local path, retrying failed requests with countRequestIm. refreshDialog shows or hides a
 * single lazily created loading dialog. onAttach must run first, because these paths all pass
 * mContext on.
 */
package ctrip.link.ctlocal.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.imkit.widget.LoadingDialogFragment;
import ctrip.base.core.bus.Bus;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.activity.DetailPageActivity;
import ctrip.link.ctlocal.sender.BaseSend;
import ctrip.link.ctlocal.sender.RequestImSender;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtConst;
import ctrip.link.ctlocal.util.DdtLogUtil;

/**
 * 详情-咨询页面
 */
public class DetailConsultFragment extends DdtBaseFragment {
    public static final String TAG = "hsq";
    private DetailPageActivity mContext;
    private LayoutInflater mInflater;
    private View mRootView;
    private String ProcessorUID = "";
    /**
     * Counts failed attempts in the current retry run; it goes back to 0 once the limit is hit, so
     * a later run starts fresh.
     */
    private int countRequestIm = 0;
    /**
     * Created on the first show and reused afterwards, so each later show or dismiss acts on the
     * same dialog.
     */
    private LoadingDialogFragment loadingDialog;

    /**
     * 创建带索引参数的实例
     */
    public static DetailConsultFragment newInstance(int param) {
        // The index is kept in the arguments Bundle under the key "index", so it is restored with
        // the arguments when the fragment is recreated.
        DetailConsultFragment fragment = new DetailConsultFragment();
        Bundle args = new Bundle();
        args.putInt("index", param);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a DetailPageActivity; attaching to any other activity
        // throws ClassCastException.
        mContext = (DetailPageActivity) context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        DdtLogUtil.e("咨询页onCreateView");
        mInflater = inflater;
        // A new view is inflated on each call, and initView binds the click listener to it again.
        mRootView = mInflater.inflate(R.layout.detail_consult_fragment_layout, container, false);
        initView();
        return mRootView;
    }

    /**
     * Passing true shows the loading dialog; passing false dismisses it if one was ever created.
     * Any exception while showing or dismissing is caught and printed, so it does not reach the
     * caller.
     */
    public void refreshDialog(boolean isShow) {
        try {
            if (isShow) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialogFragment(mContext);
                    loadingDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
                    loadingDialog.setShowTip(true);
                }
                loadingDialog.show();
            } else {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化视图，点击按钮时先判断是否登录，再进行相关业务逻辑
     */
    private void initView() {
        ImageView consult_img_btn = (ImageView) mRootView.findViewById(R.id.consult_img_btn);
        consult_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CtripLoginManager.isMemberLogin()) {
                    CtripLoginModel.LoginModelBuilder loginBuilder = new CtripLoginModel.LoginModelBuilder(3);
                    loginBuilder.setShowMemberOrNot(false);
                    CtripLoginModel loginModel = loginBuilder.creat();
                    // The tap ends once login is started; the chat opens only on a later tap made
                    // while logged in.
                    CtripLoginManager.goLogin(loginModel, mContext, 1003);
                } else {
                    if (!TextUtils.isEmpty(ProcessorUID)) {
                        //网络请求不需要调了，本地就有保存
                        String url = "ctrip://wireless/tour_chat?";
                        Uri uri = Uri.parse(url + "uid=" + ProcessorUID);
                        Bus.callData(mContext, "tour/handleURL", uri);
                    } else {
                        //带分类的方式
                        AndroidUtil.nativeOpenImPage(mContext, 3, "0102000900", 0L, "", "", "", "", "");
                    }
                }
            }
        });

    }

    /**
     * 在线客服的网络请求，失败时重试，最多10次
     */
    private void requestImData() {
        // 发送网络请求
        RequestImSender requestImSender = new RequestImSender(mContext, "0102000900");
        requestImSender.send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean success, final Object data) {
                if (success) {
                    // Caching the UID here is what lets later taps in initView skip the request.
                    ProcessorUID = data.toString();
                    //获得了进入IM的UID，进入IM
                    String url = "ctrip://wireless/tour_chat?";
                    Uri uri = Uri.parse(url + "uid=" + ProcessorUID);
                    Bus.callData(mContext, "tour/handleURL", uri);
                    // The loading dialog is dismissed only after the chat route has been called.
                    refreshDialog(false);
                } else {
                    // Worked case with a limit of 3: the first two failures bring the counter to 1
                    // and 2, and each sends another request. The third failure brings it to 3,
                    // which is not below the limit, so three requests are made in all before the
                    // toast.
                    countRequestIm++;
                    if (countRequestIm < DdtConst.COUNT_REQUEST_IM) {
                        // The retry is sent before the attempt is logged, so the log line follows
                        // the new request.
                        requestImData();
                        DdtLogUtil.e("请求IM次数：" + countRequestIm);
                    } else {
                        // Resetting gives a later call of requestImData a full set of attempts
                        // again.
                        countRequestIm = 0;
                        // getActivity() is null once the fragment is detached; in that case the
                        // dialog is left as it is and no toast is shown.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshDialog(false);
                                    // A non-null data on failure is shown as the message text;
                                    // otherwise a fixed prompt to retry is shown.
                                    if (data != null) {
                                        AndroidUtil.showToast(mContext, data.toString());
                                    } else {
                                        AndroidUtil.showToast(mContext, "分配客服失败，请重试~");
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }
}
