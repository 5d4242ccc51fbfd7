/*
 * Runs the settings screen for a one-to-one chat with the user whose id arrives in the "uid"
 * extra. It shows that partner's nickname and avatar, drives a switch that blocks or unblocks the
 * partner, opens a profile page from the avatar, and offers an exit that leads to LatestActivity.
 * The isChecked field holds the block state. It is read when the screen is built, changed only by
 * a successful mutePrivate callback, and redrawn through updateUserStatus, which always posts to
 * the UI thread so network callbacks and worker threads can call it.
 */
package ctrip.android.tour.im.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.tour.R;
import ctrip.android.tour.im.touradd.ConnectivityUtil;
import ctrip.android.tour.im.utils.ChatCommonFunction;
import ctrip.android.tour.im.utils.ChatJumpToH5Util;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.android.tour.im.utils.ChatRestConfig;
import ctrip.business.chat.CTChatClientProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the avatar, the back button and the exit button; the block switch has its own
 * listener set up in init.
 */
public class UserMessageSetActivity extends CtripBaseActivityV2 implements
        View.OnClickListener {

    private TextView uidText;
    private ImageView uidAvatar;
    private ImageView chatMessageBar;
    /**
     * The partner's id, read once in init; later lookups, the mute call and the page description
     * all use it.
     */
    private String uid;
    /**
     * Defaults to 0 when the extra is absent; it is passed on as a string when opening another
     * user's profile page.
     */
    private int bizType;
    /**
     * Filled by initImageLoaderBuilder; the avatar handler builds its own local builder with the
     * same settings instead of reading this field.
     */
    private DisplayImageOptions.Builder optsBuilder;
    /**
     * Changes only after the server confirms a mute or unmute, so failure paths redraw the switch
     * from this old value.
     */
    private boolean isChecked = false;//true switch on; false swtich off
    public static final String TAG_CLEAN_CACHE_DIALOG = "clean_cache";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cttour_chat_chat_message_set);
        init();
        // Must come after init, since PageDescription concatenates uid, which init reads; before
        // that uid is still null.
        PageCode = "IM_singlesetting";
        PageDescription = "ownerId:" + ChatLoginUtil.getLoginUid()
                + "partnerId:" + uid;
    }

    private void init() {
        uid = getIntent().getStringExtra("uid");
        bizType = getIntent().getIntExtra("bizType", 0);
        uidText = (TextView) findViewById(R.id.chat_message_set_uid);
        uidAvatar = (ImageView) findViewById(R.id.chat_message_set_userimage);
        uidAvatar.setOnClickListener(this);
        chatMessageBar = (ImageView) findViewById(R.id.img_chatMessageBar);
        findViewById(R.id.chat_message_set_back_button).setOnClickListener(this);
        findViewById(R.id.chat_exit_button).setOnClickListener(this);

        //添加黑名单切换按钮
        CTConversationInfo conversationInfo = CTChatClientProxy.getInstance("TL01").getConversation(ConversationType.chat, uid, null);
        if (conversationInfo != null) {
            isChecked = conversationInfo.getIsBlock();
            if (isChecked) {
                chatMessageBar.setBackground(getResources().getDrawable(R.drawable.common_ico_switch_on));
            } else {
                chatMessageBar.setBackground(getResources().getDrawable(R.drawable.common_ico_switch_off));
            }
        }
        chatMessageBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //首先判断网络是否畅通
                if (!ConnectivityUtil.isNetworkAvailable(UserMessageSetActivity.this)) {
                    Toast.makeText(UserMessageSetActivity.this, R.string.cttour_chat_please_check_network, Toast.LENGTH_LONG).show();
                    // Offline, no request is sent and the switch is simply redrawn from the
                    // unchanged state.
                    updateUserStatus(isChecked ? 1 : 0);
                } else {
                    // The toggle asks for the opposite of the current state and captures it, so
                    // the callback knows which direction was requested. Example: isChecked false
                    // gives requested true; on success isChecked becomes true and the switch shows
                    // common_ico_switch_on.
                    final boolean requested = !isChecked;
                    CTChatClientProxy.getInstance("TL01").mutePrivate(uid, requested, new CTChatResultCallBack() {
                        @Override
                        public void onResult(ErrorCode errorCode, Object o, Exception e) {
                            if (ErrorCode.SUCCESS == errorCode) {
                                // Setting isChecked here and not before the call keeps the state
                                // from flipping when the request fails.
                                isChecked = requested;
                                updateUserStatus(isChecked ? 1 : 0);
                            } else {
                                // On failure the state is left alone, the switch is redrawn from
                                // it, and the toast is chosen by direction: requested true shows
                                // the add-to-blacklist failure text, false the removal failure
                                // text.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateUserStatus(isChecked ? 1 : 0);
                                        Toast.makeText(getApplicationContext(),
                                                requested ? R.string.cttour_chat_add_black_fail : R.string.cttour_chat_rm_black_fail,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });

        initImageLoaderBuilder();
    }

    /**
     * Uses the default user icon as placeholder, as the image for an empty URI and as the image on
     * load failure, caches in memory and on disk, and decodes to RGB_565.
     */
    private void initImageLoaderBuilder() {
        optsBuilder = new DisplayImageOptions.Builder();
        optsBuilder.showStubImage(R.drawable.cttour_chat_icon_user)
                .showImageForEmptyUri(R.drawable.cttour_chat_icon_user)
                .showImageOnFail(R.drawable.cttour_chat_icon_user)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These defaults cover missing user info: the uid is shown instead of a name, and the
        // empty URL means no avatar request is sent.
        String nickName = null;
        String avatarUrl = "";
        // 根据uid获取个人信息
        CTChatUserInfo ctUserInfo = CTChatClientProxy.getInstance("TL01").getUserInfo(uid);
        if (ctUserInfo != null) {
            nickName = ctUserInfo.getNick();
            avatarUrl = ctUserInfo.getPortraitUrl();
        }
        // An empty or null nickname falls back to the uid passed through
        // ChatCommonFunction.encryptUID; otherwise the nickname is shown as it is.
        if (TextUtils.isEmpty(nickName)) {
            uidText.setText(ChatCommonFunction.encryptUID(uid));
        } else {
            uidText.setText(nickName);
        }
        // Name and avatar are reloaded on every resume, not only when the activity is created.
        setUserAvatar(uidAvatar, avatarUrl);
    }

    private void setUserAvatar(ImageView imageView, String url) {
        // With an empty URL nothing is posted, so the ImageView keeps its layout image.
        if (!TextUtils.isEmpty(url)) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = imageView;
            Bundle mBundle = new Bundle();
            mBundle.putString("url", url);
            msg.setData(mBundle);
            // The message carries the view in obj and the URL in its data bundle. The handler was
            // created with the no-argument constructor during activity construction, so it
            // processes the message on the main thread's looper.
            imageUserAvatarHandler.sendMessage(msg);
        }
    }

    private Handler imageUserAvatarHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only what 0 is handled; other message codes are ignored.
                case 0:
                    String url = msg.getData().getString("url");
                    ImageView imageView = (ImageView) msg.obj;
                    DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
                    optsBuilder.showStubImage(R.drawable.cttour_chat_icon_user)
                            .showImageForEmptyUri(R.drawable.cttour_chat_icon_user)
                            .showImageOnFail(R.drawable.cttour_chat_icon_user)
                            .cacheInMemory(true).cacheOnDisc(true)
                            .bitmapConfig(Bitmap.Config.RGB_565).build();

                    ImageLoader.getInstance().displayImage(url, imageView,
                            optsBuilder.build());
                    break;
            }
        }
    };

    /**
     * On a worker thread, fetches the login user's blacklist JSON and looks for the partner's id
     * in its "list" array, comparing case-insensitively. A match sets the switch on and stops;
     * reaching the last element without a match sets it off. Example: list ["a","b"] with uid "B"
     * matches at index 1 and shows on. An empty array runs no iterations and changes nothing, and
     * an empty body skips parsing entirely.
     */
    private void getUserSwitchStatus() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String body = ChatRestConfig.getGroupInfoForGID(ChatRestConfig
                        .getUserblackList(ChatLoginUtil.getLoginUid()));
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        JSONArray jsonArray = jsonObject.getJSONArray("list");

                        if (jsonArray != null) {
                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++) {
                                if (uid.equalsIgnoreCase(jsonArray.get(i)
                                        .toString())) {
                                    setUserBlackList(1);
                                    updateUserStatus(1);
                                    return;
                                } else {
                                    // Off is decided only at the last index, after every earlier
                                    // element has failed to match.
                                    if (i == jsonArray.length() - 1) {// 找到最后还没找到
                                        setUserBlackList(0);
                                        updateUserStatus(0);
                                    }
                                }
                            }
                        } else {
                            getUserBlackList();// 获取不到支持
                        }
                    } catch (JSONException e) {
                        // A parse error, such as "list" missing from the body, falls back to
                        // getUserBlackList.
                        getUserBlackList();// 获取不到支持
                    }
                }
            }
        }).start();
    }

    private void setUserBlackList(final int bTAG) {
    }

    private void getUserBlackList() {
    }

    /**
     * bTAG 1 shows the on image and any other value the off image; posting through runOnUiThread
     * lets callers on other threads use it.
     */
    private void updateUserStatus(final int bTAG) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bTAG == 1) {
                    chatMessageBar.setBackground(getResources().getDrawable(
                            R.drawable.common_ico_switch_on));
                } else {
                    chatMessageBar.setBackground(getResources().getDrawable(
                            R.drawable.common_ico_switch_off));
                }
            }
        });
    }

    public void onClick(View v) {
        // When the partner is the logged-in user, compared without case, the profile page opens in
        // "self" mode with no uid; otherwise it receives the partner's uid and bizType in "other"
        // mode.
        if (v.getId() == R.id.chat_message_set_userimage) {
            if (ChatLoginUtil.getLoginUid().toLowerCase().equalsIgnoreCase(uid)) {
                ChatJumpToH5Util.jumpUserChatPage(this, null, null, "self");
            } else {
                ChatJumpToH5Util.jumpUserChatPage(this, uid, bizType + "", "other");
            }
        } else if (v.getId() == R.id.chat_message_set_back_button) {
            finish();
        } else if (v.getId() == R.id.chat_exit_button) {// 退出聊天
            // Confirmation dialog for leaving the chat; the cancel button has no listener, so it
            // only dismisses the dialog.
            new AlertDialog.Builder(this)
                    .setMessage(
                            getResources()
                                    .getString(R.string.cttour_chat_chat_group_exit)
                                    .toString())
                    .setNegativeButton(
                            getResources()
                                    .getString(R.string.cttour_chat_chat_cancel)
                                    .toString(), null)
                    .setPositiveButton(
                            getResources()
                                    .getString(R.string.cttour_chat_chat_commit)
                                    .toString(),

                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // After confirmation, a worker thread checks the ids. If the
                                    // partner is someone else it opens LatestActivity and finishes
                                    // this screen; if the partner is the user's own id it only
                                    // shows a failure toast on the UI thread.
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (!ChatLoginUtil.getLoginUid().equalsIgnoreCase(uid)) {// 对方不是自己时退出会话
                                                Intent intent = new Intent(
                                                        UserMessageSetActivity.this,
                                                        LatestActivity.class);
                                                startActivity(intent);
                                                finish();
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(
                                                                UserMessageSetActivity.this,
                                                                "删除退出失败",
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            }
                                        }
                                    }).start();
                                }
                            }).show();
        }
    }
}
