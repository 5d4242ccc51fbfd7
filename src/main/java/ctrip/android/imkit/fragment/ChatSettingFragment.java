/*
 * Shows settings for a one-to-one chat: the user's avatar and name, a message-block switch and,
 * only in the main app, a pin-to-top switch. A ChatSettingPresenter built for the user id from the
 * arguments does the work. Every onResume asks it to load user info, and it answers through
 * showUserInfo, which rebinds all views and listeners from the view model. Switch changes, back
 * taps and avatar taps go to the presenter, which can drive the loading dialog through
 * refreshDialog and the block switch through setBlockChecked.
 */
package ctrip.android.imkit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import ctrip.android.imkit.R;
import ctrip.android.imkit.contract.ChatSettingContract;
import ctrip.android.imkit.presenter.ChatSettingPresenter;
import ctrip.android.imkit.utils.ViewUtils;
import ctrip.android.imkit.viewmodel.ChatSettingViewModel;
import ctrip.android.imkit.widget.ImkitSwitch;
import ctrip.android.imkit.widget.LoadingDialogFragment;
import ctrip.android.imkit.widget.RoundImageView;
import ctrip.android.imlib.CTChatSDKConfig;

public class ChatSettingFragment extends BasePresenterFragment<ChatSettingContract.Presenter> implements ChatSettingContract.View {

    public static final String BUNDLE_TAG_USER_ID = "user_id";

    private String userId;
    private ImkitSwitch mBlock;
    private ImkitSwitch mTop;
    private LoadingDialogFragment mDialog;

    private View mRootView;

    /**
     * Factory that stores the user id in the arguments, which onCreate reads back.
     */
    public static ChatSettingFragment newInstance(String uid) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TAG_USER_ID, uid);
        ChatSettingFragment fragment = new ChatSettingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Arguments are read before super.onCreate, so userId is already set for any
        // createPresenter call made from the base onCreate.
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString(BUNDLE_TAG_USER_ID);
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    protected ChatSettingContract.Presenter createPresenter() {
        return new ChatSettingPresenter(userId, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new ChatSettingPresenter(userId, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.chat_settings_fragment, container, false);
        mRootView.setFitsSystemWindows(true);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from another page refreshes the name, avatar and
        // switch states.
        mPresenter.loadUserInfo();
    }

    @Override
    public void showUserInfo(final ChatSettingViewModel viewModel) {

        mRootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.back(v);
            }
        });
        RoundImageView avatar = (RoundImageView) mRootView.findViewById(R.id.iv_user_avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.jumpUserInfoPage(v, viewModel.getBizType());
            }
        });
        ViewUtils.displayImage(viewModel.getUserAvatar(),
                avatar,
                R.drawable.chat_user_icon_default, R.drawable.chat_user_icon_default);

        TextView name = (TextView) mRootView.findViewById(R.id.tv_user_name);
        // An empty nickname falls back to the presenter's getEncryptUid value for the user id.
        name.setText(TextUtils.isEmpty(viewModel.getUserNickName()) ? mPresenter.getEncryptUid(viewModel.getUserId()) : viewModel.getUserNickName());

        mBlock = (ImkitSwitch) mRootView.findViewById(R.id.sc_message_block);
        // The listener is removed before setChecked so applying the stored state does not reach
        // the presenter as if the user had toggled it.
        mBlock.setOnCheckedChangeListener(null);
        mBlock.setChecked(viewModel.getMessageBlock());
        mBlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Forwards only while the tag is null, not a Boolean, or false. The tag is set
                // true before the presenter call, so later changes are not forwarded until
                // something sets the tag back.
                if (buttonView != null && (buttonView.getTag() == null || (!(buttonView.getTag() instanceof Boolean)) || (!(Boolean) buttonView.getTag()))) {
                    mBlock.setTag(true);
                    mPresenter.messageBlockChanged(buttonView, isChecked);
                }
            }
        });

        // 置顶功能仅在主应用中显示
        mTop = (ImkitSwitch) mRootView.findViewById(R.id.sc_conversation_top);
        // Outside the main app the switch, its label and the divider are hidden and no listener is
        // attached.
        if (CTChatSDKConfig.isMainApp()){
            mTop.setOnCheckedChangeListener(null);
            mTop.setChecked(viewModel.isTop());
            mTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Keeps the view model in step with the switch before the presenter handles
                    // the change.
                    viewModel.setTop(isChecked);
                    mPresenter.topBlockChanged(buttonView, isChecked);
                }
            });
        }else{
            mTop.setVisibility(View.GONE);
            mRootView.findViewById(R.id.sc_conversation_top_text).setVisibility(View.GONE);
            mRootView.findViewById(R.id.chat_setting_divider1).setVisibility(View.GONE);
        }

    }

    @Override
    public void back() {
        dismissSelf();
    }

    @Override
    public void refreshDialog(boolean isShow) {
        // The dialog is made once, lazily and not cancelable, then reused. Without a context
        // nothing is shown, and hiding before any show does nothing.
        if (isShow) {
            if (getContext() != null) {
                if (mDialog == null) {
                    mDialog = new LoadingDialogFragment(getContext());
                    mDialog.setCancelable(false);
                }
                mDialog.show();
            }
        } else {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }

    @Override
    public void setBlockChecked(boolean isChecked) {
        // The block listener stays attached here, so if the state changes it runs and reaches the
        // presenter unless the tag is Boolean true.
        mBlock.setChecked(isChecked);
    }

    @Override
    protected String generatePageId() {
        return "IM_singlesetting";
    }
}
