/*
 * Shows the settings screen for one chat group whose id and name arrive as intent extras: a title
 * with the member count, the group name, its description, the user's own group nickname and a
 * do-not-disturb switch. A GroupAvatarManager fragment in the content container receives the gid
 * and holds this activity as its GroupDetaiView. refreshView fills the views from a
 * CTChatGroupInfo and keeps that object for the card-name screen. The switch is read from the
 * current user's CTChatGroupMember record and written back through muteGroup, and it springs back
 * when the call fails. Clicks leave the group, edit the nickname (the new value returns through
 * onActivityResult) or open the group card page.
 */
package ctrip.android.tour.im.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.tour.R;
import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.touradd.ConnectivityUtil;
import ctrip.android.tour.im.utils.ChatCommonFunction;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.android.tour.im.utils.abtest.TourABTestUtil;
import ctrip.android.tour.im.view.GroupDetaiView;
import ctrip.android.tour.sender.BaseSend;
import ctrip.android.tour.sender.im.VtmImHomeApplyExitGroupSend;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.logical.component.widget.CtripSettingSwitchBar;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.chat.CTChatClientProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * 群信息界面
 */
public class GroupDetailActivity extends CtripBaseActivityV2 implements View.OnClickListener, GroupDetaiView {

    private TextView groupTitleTv;
    private TextView groupName;
    private TextView groupDes;
    /**
     * Set only by refreshView when it gets non-null info; until then it is null and the card-name
     * click does nothing.
     */
    private CTChatGroupInfo ctChatGroupInfo;
    private LinearLayout my_cardname_layout;
    private TextView myGroupNickname;
    private CtripSettingSwitchBar chatGroupMessageBar;
    public String gName;
    /**
     * Group id from the GID extra; it is passed to the fragment, the mute call, the member lookups
     * and each outgoing intent.
     */
    public String gid;
    GroupAvatarManager groupAvatarManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cttour_chat_chat_activity_group_detail);
        Intent gidIntent = getIntent();
        gName = gidIntent.getStringExtra("GIDNAME");
        gid = gidIntent.getStringExtra("GID");
        // On first creation the fragment is built with the gid and added. After recreation the
        // fragment manager has already restored it into R.id.content, so it is looked up rather
        // than added a second time. setGroupView is called again so the restored fragment points
        // at this new activity instance.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("gid", gid);
            groupAvatarManager = GroupAvatarManager.newInstance(args);
            groupAvatarManager.setGroupView(this);
            getSupportFragmentManager().beginTransaction().add(R.id.content, groupAvatarManager).commit();
        } else {
            groupAvatarManager = (GroupAvatarManager) getSupportFragmentManager().findFragmentById(R.id.content);
            groupAvatarManager.setGroupView(this);
        }
        // initView must run before bindView, which uses chatGroupMessageBar and
        // my_cardname_layout.
        initView();
        bindView();
        PageCode = "IM_groupsetting";
        PageDescription = "ownerId:" + ChatLoginUtil.getLoginUid() + "gid:" + gid;
    }

    /**
     * 初始化视图组件
     */
    private void initView() {
        findViewById(R.id.chat_group_info_back_button).setOnClickListener(this); // 返回按钮
        findViewById(R.id.chat_group_exit_button).setOnClickListener(this); // 退群按钮
        findViewById(R.id.my_nickname_layout).setOnClickListener(this);
        findViewById(R.id.my_cardname_layout).setOnClickListener(this);
        my_cardname_layout = (LinearLayout) findViewById(R.id.my_cardname_layout);
        groupTitleTv = (TextView) findViewById(R.id.chat_group_info_text);
        groupName = (TextView) findViewById(R.id.group_name);
        groupDes = (TextView) findViewById(R.id.group_des);
        myGroupNickname = (TextView) findViewById(R.id.my_group_nickname);
        // 消息提醒开关
        chatGroupMessageBar = (CtripSettingSwitchBar) findViewById(R.id.chat_group_message_set_prevent);
    }

    /**
     * Sets the switch from the stored member record, ties its change listener to the server mute
     * call, and shows the card-name row by A/B result.
     */
    private void bindView() {
        setMessageBarStatus();
        chatGroupMessageBar.setOnCheckdChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ConnectivityUtil.isNetworkAvailable(getApplicationContext())) {
                    showToastMessage("处理中...");
                    // Example: turning the switch on gives bTAG 1. Success sets it checked again,
                    // and failure calls updateGroupStatus(0) so it goes back to off. Both paths go
                    // through runOnUiThread helpers because the callback may arrive off the main
                    // thread.
                    final int bTAG = isChecked ? 1 : 0;
                    CTChatClientProxy.getInstance("TL01")
                            .muteGroup(gid, isChecked, new CTChatResultCallBack() {
                                @Override
                                public void onResult(CTChatResultCallBack.ErrorCode errorCode,
                                        Object result, Exception e) {
                                    if (errorCode == CTChatResultCallBack.ErrorCode.SUCCESS) {
                                        updateGroupStatus(bTAG);
                                    } else {
                                        showToastMessage("网络不稳定，再试试吧");
                                        updateGroupStatus(bTAG == 1 ? 0 : 1);
                                    }
                                }
                            });
                } else {
                    // When offline, no request is sent and the switch is set straight back to the
                    // opposite of the new state.
                    showToastMessage("请检查网络设置");
                    chatGroupMessageBar
                            .setSwitchChecked(!isChecked ? true : false);
                }
            }
        });
        // AB实验结果为A或B时显示群名片入口
        String abResult = TourABTestUtil.getABTestResultByExpCode("161012_vag_gdzxo");
        // Any other result, including null, leaves the layout's own visibility for this row
        // unchanged.
        if ("B".equals(abResult)) {
            my_cardname_layout.setVisibility(View.VISIBLE);
        } else if ("A".equals(abResult)) {
            my_cardname_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the toast through runOnUiThread so that code running on background callback threads
     * can call it.
     */
    private void showToastMessage(final String message) {
        // 在主线程中运行
        this.runOnUiThread(new Runnable() {
            public void run() {
                CommonUtil.showToast(message);
            }
        });
    }

    /**
     * Receives the group details, or null when loading failed. The work is posted to the UI thread
     * because it touches views. For null, only the failure code is logged and the views keep their
     * current text.
     */
    @Override
    public void refreshView(final CTChatGroupInfo groupInfo) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (groupInfo != null) {
                    {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("ChannelCode", BaseChatActivity.ChannelCode);
                        CtripActionLogUtil.logCode("im_groupchat_getdetail_success",
                                map);
                    }
                    // Kept for the card-name click, which reads the name, description and portrait
                    // from it. The title becomes the localized title followed by the count in
                    // full-width brackets; for example, 12 members gives title（12）.
                    ctChatGroupInfo = groupInfo;
                    // 群成员
                    groupTitleTv.setText(getString(R.string.cttour_chat_chat_group_detail_title) + "（" + groupInfo.getMemberCount() + "）");
                    // 群名称
                    groupName.setText(groupInfo.getGroupName());
                    // 群简介
                    groupDes.setText(groupInfo.getDesc());
                    // 群昵称
                    String nickname = ChatCommonFunction.getNickNameUserGroup(
                            GroupDetailActivity.this, ChatLoginUtil.getLoginUid(),
                            GroupDetailActivity.this.gid);
                    myGroupNickname.setText(nickname);
                    // Re-reads the switch state from the member record each time group info
                    // arrives.
                    setMessageBarStatus();
                } else {
                    {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("ChannelCode", BaseChatActivity.ChannelCode);
                        CtripActionLogUtil.logCode("im_groupchat_getdetail_failed",
                                map);
                    }
                }
            }
        });
    }

    /**
     * 设置消息免打扰开关状态
     */
    private void setMessageBarStatus() {
        // 拿到CTChatGroupMember
        CTChatGroupMember ctChatGroupMember = CTChatClientProxy.getInstance("TL01")
                .getGroupMember(gid, ChatLoginUtil.getLoginUid());
        // A missing member record is shown as switched on (1). Otherwise getMsgBlock is passed
        // through directly: 1 means checked and any other value means unchecked.
        if (ctChatGroupMember != null) {
            updateGroupStatus(ctChatGroupMember.getMsgBlock());
        } else {
            updateGroupStatus(1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chat_group_info_back_button) // 返回按钮
        {
            finish();
        } else if (v.getId() == R.id.chat_group_exit_button) // 退出群聊按钮
        {
            // A user with role 1 is refused with a toast. A user with no member record counts as
            // not the director and gets the confirm dialog.
            if (!isGroupDirector()) {
                new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.cttour_chat_chat_group_exit).toString())
                        .setNegativeButton(getResources().getString(R.string.cttour_chat_chat_cancel).toString(), null)
                        .setPositiveButton(getResources().getString(R.string.cttour_chat_chat_commit).toString(),
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The exit request is sent only after the positive button
                                        // is pressed. On success, result code 1002 is set for the
                                        // caller before the activity finishes.
                                        VtmImHomeApplyExitGroupSend vtmImHomeApplyExitGroupSend = VtmImHomeApplyExitGroupSend.getInstance(gid);
                                        vtmImHomeApplyExitGroupSend.Send(new BaseSend.CallBackObject() {
                                            @Override
                                            public void CallbackFunction(boolean ret, Object resultObject) {
                                                if (ret) {
                                                    GroupDetailActivity.this.setResult(1002);
                                                    GroupDetailActivity.this.finish();
                                                } else {
                                                    // On failure, a toast is posted through the clicked
                                                    // view.
                                                    toastDelConFail(v);
                                                }
                                            }
                                        });
                                    }

                                }).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        R.string.cttour_chat_group_member_director_can_not_quit, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.my_nickname_layout) {
            // Logs the click, then opens the nickname editor with request code 1, which
            // onActivityResult matches to read back nick_name.
            Map<String, Object> stringObjectMap = new HashMap<>();
            stringObjectMap.put("ChannelCode", BaseChatActivity.ChannelCode);
            CtripActionLogUtil.logCode("im_groupsetting_clickmodifynickname", stringObjectMap);
            Intent intent = new Intent(this, UserEditNickNameActivity.class);
            intent.putExtra("gid", gid);
            intent.putExtra("nickname", myGroupNickname.getText());
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.my_cardname_layout) {
            // Nothing happens until refreshView has stored group info.
            if (ctChatGroupInfo != null) {
                String textTitle = ctChatGroupInfo.getGroupName();
                String textDesc = ctChatGroupInfo.getDesc();
                String urlAvatar = ctChatGroupInfo.getPortraitUri();
                TourConfig tourConfig = TourConfig.getInstance();
                String miguanUrl = tourConfig.GetEnvH5URL();
                // Example: gid g1 gives the environment's H5 base URL followed by
                // tours/vtm/joinGroup?gid=g1.
                String clickUrl = miguanUrl + "tours/vtm/joinGroup?gid=" + gid;
                System.out.println("clickUrl----------->" + clickUrl);
                // The share data goes to LatestActivity as extras with type groupname. Any
                // exception from starting it is printed and goes no further.
                try {
                    Intent intent = new Intent(GroupDetailActivity.this, LatestActivity.class);
                    intent.putExtra("type", "groupname");
                    intent.putExtra("textTitle", textTitle);
                    intent.putExtra("textDesc", textDesc);
                    intent.putExtra("urlAvatar", urlAvatar);
                    intent.putExtra("clickUrl", clickUrl);
                    intent.putExtra("idname", gid);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 查看是不是群主
     */
    private boolean isGroupDirector() {
        // Looks up the current user's member record in the chat client; the result is true only
        // when the record exists and has role 1.
        CTChatGroupMember ctChatGroupMember = CTChatClientProxy.getInstance("TL01")
                .getGroupMember(gid, ChatLoginUtil.getLoginUid());
        return ctChatGroupMember != null && ctChatGroupMember.getUserRole() == 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, as when the editor finishes without result data, skips the update
        // entirely.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    String nickName = data.getStringExtra("nick_name");
                    ((TextView) findViewById(R.id.my_group_nickname)).setText(nickName);
                    // Only the uid and the new nickname are set before this member is passed to
                    // the fragment's refreshNickName.
                    CTChatGroupMember cTChatGroupMember = new CTChatGroupMember();
                    cTChatGroupMember.setUserId(ChatLoginUtil.getLoginUid());
                    cTChatGroupMember.setNick(nickName);
                    groupAvatarManager.refreshNickName(cTChatGroupMember);//刷新群成员
                    CommonUtil.showToast("已保存");
                    break;
            }
        }
    }

    /**
     * 更新消息开关状态
     */
    private void updateGroupStatus(final int bTAG) {
        // 操作在UI线程中执行
        this.runOnUiThread(new Runnable() {
            // Maps 1 to checked and any other value to unchecked. It runs on the UI thread because
            // the mute callbacks may arrive on other threads.
            public void run() {
                if (chatGroupMessageBar != null) {
                    chatGroupMessageBar
                            .setSwitchChecked(bTAG == 1 ? true : false);
                }
            }

        });
    }

    /**
     * toast 退群失败
     */
    private void toastDelConFail(View view) {
        // Posting through the view's queue shows the toast on the main thread, even though the
        // exit callback may run on another thread.
        view.post(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), R.string.cttour_chat_exit_group_fail, Toast.LENGTH_SHORT).show();
            }

        });
    }
}
