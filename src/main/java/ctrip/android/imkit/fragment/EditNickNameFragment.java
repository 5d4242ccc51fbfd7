/*
 * Edits the current user's nickname in one group. The text watcher turns the save button on only
 * when the weighted length from s_length is at least 4 and the text differs from the starting
 * nickname. Saving then checks characters and a 4 to 30 length with checkValid and skips the
 * request when nothing changed. Otherwise it calls updateGroupMemberNick for the login user;
 * success posts UpdateGroupUserNickEvent and closes the page, and failure shows a toast. The two
 * length rules weigh a Chinese character differently: 3 in s_length and 2 in checkValid.
 */
package ctrip.android.imkit.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.imkit.R;
import ctrip.android.imkit.manager.ChatUserManager;
import ctrip.android.imkit.manager.EventBusManager;
import ctrip.android.imkit.utils.EditLengthFilter;
import ctrip.android.imkit.utils.InputMethodUtils;
import ctrip.android.imkit.utils.ThreadUtils;
import ctrip.android.imkit.viewmodel.events.UpdateGroupUserNickEvent;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.base.core.util.CommonUtil;

public class EditNickNameFragment extends BaseFragment implements View.OnClickListener, TextWatcher {
    private static final String BUNDLE_TAG_GROUP_ID = "group_id";
    private static final String BUNDLE_TAG_NICK_NAME = "nick_name";
    private static final String BUNDLE_TAG_USER_ID = "user_id";

    private String groupId;
    private String nickName;
    private String userId;

    private GroupChatSettingFragment mLastFragment;
    private ViewHolder mRootHolder;

    /**
     * Group id, starting nickname and user id go into the arguments and are read back in onCreate.
     */
    public static EditNickNameFragment newInstance(@NonNull String groupId, String nickName, String userId) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TAG_GROUP_ID, groupId);
        bundle.putString(BUNDLE_TAG_NICK_NAME, nickName);
        bundle.putString(BUNDLE_TAG_USER_ID, userId);

        EditNickNameFragment fragment = new EditNickNameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public EditNickNameFragment(){}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString(BUNDLE_TAG_GROUP_ID);
            nickName = args.getString(BUNDLE_TAG_NICK_NAME);
            userId = args.getString(BUNDLE_TAG_USER_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.imkit_fragment_edit_nick_name, container, false);
        mRootHolder = new ViewHolder(rootView);
        // The starting nickname is set before the text watcher is added, so it does not trigger
        // afterTextChanged and the save button begins disabled.
        if(!TextUtils.isEmpty(nickName)){
            mRootHolder.etNickname.setText(nickName);
        }
        mRootHolder.etNickname.setFilters(new InputFilter[]{new EditLengthFilter(30)});//复合输入的字符--30----长度限制
        mRootHolder.etNickname.addTextChangedListener(this);
        mRootHolder.tvCancel.setOnClickListener(this);
        mRootHolder.tvSave.setOnClickListener(this);
        mRootHolder.ivEtNicknameClear.setOnClickListener(this);
        // Save starts disabled, in the same pale color that setSaveBtnState uses for the disabled
        // state.
        mRootHolder.tvSave.setEnabled(false);
        mRootHolder.tvSave.setTextColor(Color.parseColor("#A5D3EF"));
        rootView.setFitsSystemWindows(true);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            dismissSelf();
        } else if (v.getId() == R.id.tv_save) {
            saveNickName();
        } else if (v.getId() == R.id.iv_et_nickname_clear) {
            cleanInput();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {//-----可以判断长度和是否修改了
        // Example: 'ab1' weighs 3 and keeps save off; '张三' weighs 6 and turns it on unless it
        // equals the starting nickname.
        if(s_length(s.toString())>=4 && !s.toString().equals(nickName)){
            setSaveBtnState(true);
        }else{
            setSaveBtnState(false);
        }
    }

    private void setSaveBtnState(boolean isEnabled){
        // Color and enabled state always change together, so the look matches whether a tap is
        // accepted.
        if(isEnabled){
            mRootHolder.tvSave.setTextColor(Color.parseColor("#099fde"));
        }else{
            mRootHolder.tvSave.setTextColor(Color.parseColor("#A5D3EF"));
        }
        mRootHolder.tvSave.setEnabled(isEnabled);
    }

    private void cleanInput() {
        mRootHolder.etNickname.setText("");
    }

    /**
     * Weighs each character: 2 for one in U+4E00 to U+9FA5, and 1 for an ASCII letter, digit, '-'
     * or '_'. Any other character, such as a space, stops the check at once with a toast. The
     * total must fall within 4 to 30. Example: 'a张' weighs 3 and fails with the length toast,
     * although s_length gave it 4 and enabled save.
     */
    private boolean checkValid(String name) {
        // Null or empty input fails without a toast.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        int nameLength = name.length();
        char c;//一个字符--1--一个汉字--2个字符----
        int length = 0;
        for(int i=0;i<nameLength;i++){
            c = name.charAt(i);
            if(c>='\u4e00' && c<='\u9fa5'){//---中文
                length+=2;
            } else if((c >= 97 && c <= 122) || (c >= 65 && c <= 90)) {//----英文--
                length++;
            } else if(c == 45 || c == 95) {//----"-" 和 "_"
                length++;
            } else if(c >= 48 && c <= 57) {//---数字
                length++;
            } else {
                CommonUtil.showToast("仅可输入中英文、数字、“-”、“_”");
                return false;
            }
        }
        if (length < 4 || length > 30) {
            CommonUtil.showToast("请输入4-30个字符");
            return false;
        }
        return true;
    }

    /**
     * Weighs characters in U+4E00 to U+9FA5 as 3 and all others as 1, with no check on which
     * characters are allowed; only afterTextChanged uses it.
     */
    private int s_length(String str) {
        int valueLength = 0;
        int strLength = 0;
        char c;

        strLength = str.length();
        for(int i=0; i<strLength ; i++) {
            c = str.charAt(i);
            if(c>='\u4e00' && c<='\u9fa5') {
                valueLength = valueLength + 3;
            } else {
                valueLength = valueLength + 1;
            }
        }

        return valueLength;
    }

    private void saveNickName() {
        InputMethodUtils.hideSoftKeyboard(mRootHolder.etNickname);//取消键盘
        final String newName = mRootHolder.etNickname.getText().toString();//---检测没问题要保存--昵称--
        if (checkValid(newName)) {//---不能空--4--30个字符---数字---昵称--
            if (newName.equals(nickName)) {//---保存之前 和 输入没有变
                dismissSelf();
            } else {
                // The nick is changed for the login user's id, not the userId argument, which this
                // method does not use.
                CTChatClient.getInstance(null).updateGroupMemberNick(groupId,
                        ChatUserManager.instance().getLoginUid(),
                        newName, new CTChatResultCallBack() {
                    @Override
                    public void onResult(ErrorCode errorCode, Object result, Exception exception) {
                        // The callback may arrive off the main thread, so the result handling,
                        // which touches views and posts events, is moved to the UI thread.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (errorCode == ErrorCode.SUCCESS) {
                                    // Success tells subscribers which group and user changed, then
                                    // closes the page.
                                    EventBusManager.postOnUiThread(new UpdateGroupUserNickEvent(
                                            groupId,
                                            ChatUserManager.instance().getLoginUid()));
                                    EditNickNameFragment.this.dismissSelf();
                                } else {
                                    CommonUtil.showToast("修改失败，稍后再试");
                                    // After a failure the save button is left enabled so the user
                                    // can retry without editing.
                                    setSaveBtnState(true);
                                }
                            }
                        });
                    }
                });
            }
        }else{
            // Invalid input marks the field selected; checkValid has already shown the reason
            // unless the input was empty.
            mRootHolder.etNickname.setSelected(true);
        }
    }

    public void setGroupSettingObj(GroupChatSettingFragment groupChatSettingObj) {
        this.mLastFragment = groupChatSettingObj;
    }

    @Override
    protected String generatePageId() {
        return "IM_modifiedgroupnickname";
    }

    /**
     * Holds the views found once in onCreateView so the click and watcher code can reach them.
     */
    private class ViewHolder {
        public EditText etNickname;
        public TextView tvCancel;
        public ImageView ivEtNicknameClear;
        public TextView tvSave;

        public ViewHolder(View rootView) {
            etNickname = (EditText) rootView.findViewById(R.id.et_nickname);
            tvCancel = (TextView) rootView.findViewById(R.id.tv_cancel);
            ivEtNicknameClear = (ImageView) rootView.findViewById(R.id.iv_et_nickname_clear);
            tvSave = (TextView) rootView.findViewById(R.id.tv_save);
        }
    }
}
