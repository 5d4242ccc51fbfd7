/*
 * Shows whether the user's account is bound to a third-party account, and lets the user bind or
 * unbind it. On create, it requests the bind info and shows a loading dialog. The result arrives
 * on the event bus in onEvent, which sets the button or closes the page. The button's tag holds
 * the bind state as a Boolean, and onClick reads it. When bound, a click opens a confirm dialog
 * whose positive button calls the unbind endpoint. When unbound, a click calls the bind endpoint
 * directly.
 */
package ctrip.android.login.view.bind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.dialog.CtripBaseDialogFragmentV2;
import ctrip.android.fragment.dialog.CtripHandleDialogFragmentEvent;
import ctrip.android.login.R;
import ctrip.android.login.manager.BindManager;
import ctrip.android.login.manager.event.LoginEvents;
import ctrip.base.core.bus.Bus;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.foundation.util.StringUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * Third party unbound page
 *
 */
public class UserThirdUnbindActivity extends CtripBaseActivityV2 implements View.OnClickListener, CtripHandleDialogFragmentEvent {

    TextView btQunarBind;
    /**
     * Loading dialog opened in onCreate and dismissed when the bind-info event arrives.
     */
    CtripBaseDialogFragmentV2 currentProgressFragment;
    /**
     * Identifies the unbind confirm dialog, so onPositiveBtnClick acts only for it; the match
     * ignores case.
     */
    private final static String QUNAR_BIND_TAG = "Qunar_UnBind";

    public static void start(CtripBaseActivityV2 activity) {
        Intent intent = new Intent(activity, UserThirdUnbindActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_third_unbind);
        btQunarBind = (TextView) findViewById(R.id.btQunarBind);
        // Registered before the request is sent, so the result event can reach onEvent; it is
        // unregistered in onDestroy.
        CtripEventBus.register(this);

        BindManager.instance().getQunarBindInfo();
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, "progress_crn");
        // Back, business cancel and outside taps are all disabled, so the user must wait for the
        // bind info.
        builder.setBackable(false).setBussinessCancleable(false).setSpaceable(false).setDialogContext("加载中...");
        currentProgressFragment = CtripDialogManager.showDialogFragment(getSupportFragmentManager(), builder.creat(), null, this);
        btQunarBind.setOnClickListener(this);
    }

    @Subscribe
    public void onEvent(LoginEvents.GetQunarBindInfoEvent event) {
        // The loading dialog is dismissed before any branch, so it closes on failure as well as on
        // success.
        currentProgressFragment.dismissSelf();
        // A successful response with returnCode 203 counts as unbound, and a successful one with a
        // non-empty openId counts as bound. Anything else, such as success with an empty openId,
        // shows a failure toast and closes the page.
        if (event.success && event.response.returnCode == 203) {
            updateQunaerBindStatus(false);
        } else if (event.success && !StringUtil.isEmpty(event.response.openId)) {
            updateQunaerBindStatus(true);
        } else {
            CommonUtil.showToast("加载数据失败!");
            finish();
        }
    }

    /**
     * Sets selected state, label and tag together; the tag is what onClick later reads as the bind
     * state.
     */
    private void updateQunaerBindStatus(boolean hasBind) {
        if (hasBind) {
            btQunarBind.setSelected(true);
            btQunarBind.setText("已绑定");
            btQunarBind.setTag(true);
        } else {
            btQunarBind.setSelected(false);
            btQunarBind.setText("立即绑定");
            btQunarBind.setTag(false);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        CtripEventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        // The tag stays null until bind info has loaded, so clicks before then are ignored.
        if (v == btQunarBind && btQunarBind.getTag() != null) {
            boolean hasBind = (boolean) btQunarBind.getTag();
            if (hasBind) {
                //显示取消绑定 dialog
                CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, QUNAR_BIND_TAG);
                builder.setBackable(true).setSpaceable(true);
                builder.setDialogContext("解除绑定");
                builder.setPostiveText("确定");
                builder.setNegativeText("取消");
                CtripDialogManager.showDialogFragment(getSupportFragmentManager(), builder.creat(), null, this);
            } else {
                // Binding runs with no progress dialog; status 200 flips the button to bound, and
                // any other status toasts the returned message.
                Bus.callData(this, "login/qunarBind", "", new CtripLoginManager.QunaerBindCallback() {
                    @Override
                    public void onResponse(CtripLoginManager.QunaerResponse qunaerBindResponse) {
                        if (qunaerBindResponse.statusCode == 200) {
                            updateQunaerBindStatus(true);
                            CommonUtil.showToast("绑定成功");
                        } else
                            CommonUtil.showToast(qunaerBindResponse.message);
                    }
                });
            }
        }
    }

    @Override
    public void onPositiveBtnClick(String tag) {
        if (StringUtil.equalsIgnoreCase(QUNAR_BIND_TAG, tag)) {
            CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, "progress_crn");
            // Unlike the loading dialog, this progress dialog can be dismissed by back, cancel or
            // outside taps.
            builder.setBackable(true).setBussinessCancleable(true).setSpaceable(true).setDialogContext("解绑中...");
            final CtripBaseDialogFragmentV2 dialog = CtripDialogManager.showDialogFragment(getSupportFragmentManager(), builder.creat(), null, this);

            Bus.callData(this, "login/qunarUnBindWithUId", new CtripLoginManager.QunaerUnBindCallback() {
                @Override
                public void onResponse(CtripLoginManager.QunaerResponse qunaerBindResponse) {
                    // Dismissed before the status check, so the dialog closes whether unbinding
                    // succeeded or not.
                    dialog.dismissSelf();
                    if (qunaerBindResponse.statusCode == 200) {
                        updateQunaerBindStatus(false);
                        CommonUtil.showToast("解绑成功");
                    } else
                        CommonUtil.showToast(qunaerBindResponse.message);
                }
            });

        }
    }

    /**
     * Cancelling the unbind confirmation takes no further action.
     */
    @Override
    public void onNegtiveBtnClick(String tag) {

    }
}
