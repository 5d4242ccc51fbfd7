/*
 * Lists the user's recent chat conversations so that the message passed in the launching intent
 * under "share_message" can be forwarded to one of them. Each resume reloads the newest page of up
 * to 100 conversations through the chat client proxy. Pull-to-refresh reloads that page, and
 * load-more asks for 20 more, starting from the last row's activity time. Results are merged into
 * mConversationData on the UI thread, leaving out the partner named by the "idname" extra, then
 * sorted and pushed to the adapter. Tapping a row converts the message for that conversation and
 * opens the one-to-one or group chat screen, either with a cached thread id or, after a
 * confirmation dialog, with a newly created thread. Both paths log "o_chat_share" and finish this
 * screen.
 */
package ctrip.android.tour.im.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.fragment.dialog.CtripBaseDialogFragmentV2;
import ctrip.android.imlib.CTChatMessageBuilder;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatRemindMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.tour.R;
import ctrip.android.tour.im.adapter.NewChatShareAdapter;
import ctrip.android.tour.im.ui.recyclerview.ChatRecyclerView;
import ctrip.android.tour.im.ui.recyclerview.ChatRecyclerViewAdapter;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.android.tour.im.utils.ChatRecyclerViewDecoration;
import ctrip.android.tour.im.view.CustomDialog;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.chat.CTChatClientProxy;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own title-bar click listener, pull-refresh and load-more listener, and row click
 * listener for the recycler view.
 */
public class NewChatShareActivity extends BaseChatActivity implements View.OnClickListener, ChatRecyclerView.OnPullRefreshListener,
        ChatRecyclerView.LoadMoreListener, ChatRecyclerViewAdapter.ItemClickListener {
    /**
     * Compared with CTConversationInfo.getType(): "chat" opens ChatActivity and "groupchat" opens
     * GroupChatActivity. A row with any other type makes forwardTargetPage do nothing.
     */
    public static final String CONVERATION_TYPE_CHAT = "chat";
    public static final String CONVERATION_TYPE_GROUP_CHAT = "groupchat";
    /**
     * Backing list handed to the adapter through updateDataSource. It stays null until the first
     * onResume creates it, and is kept across later resumes.
     */
    private List<CTConversationInfo> mConversationData;

    private ChatRecyclerView chatRecyclerView;
    private NewChatShareAdapter adapter;
    /**
     * The message to forward. It is read from the intent in both initView and initData. If it is
     * null, a tapped row shows a failure toast and closes the screen.
     */
    private CTChatMessage message;
    /**
     * Copy of message rebuilt for the tapped conversation; set before the confirm dialog appears
     * and read again inside the thread-creation callback.
     */
    private CTChatMessage sendMessage;
    private String mThreadId;
    /**
     * Partner id to hide from the list. It is normalised to an empty string when absent, and an
     * empty value turns the filter off.
     */
    private String idname;
    private CtripBaseDialogFragmentV2 dialogFragmentV2;
    private View mDialogView;
    private RelativeLayout progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cttour_chat_new_chat_share_list);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.common_titleview_text)).setText(R.string.cttour_chat_chat_latest);
        findViewById(R.id.common_titleview_btn_left).setOnClickListener(this);
        progressBar = (RelativeLayout) findViewById(R.id.delete_conversation_progressBar);
        message = getIntent().getParcelableExtra("share_message");
        idname = getIntent().getStringExtra("idname");
        // With an empty idname, addConversationData's isEmpty check adds every new conversation.
        if (TextUtils.isEmpty(idname)) {
            idname = "";
        }

        // Starts with an empty list; rows only appear once getConversations delivers a non-empty
        // page.
        adapter = new NewChatShareAdapter(new ArrayList<CTConversationInfo>(), R.layout.cttour_chat_new_chat_share_item, true, getApplicationContext());
        adapter.setItemClickListener(this);
        chatRecyclerView = (ChatRecyclerView) findViewById(R.id.crv_chat_share_list);
        chatRecyclerView.setAdapter(adapter);
        chatRecyclerView.setLoadingMoreEnabled(true);
        chatRecyclerView.setOnRefreshListener(this);
        chatRecyclerView.setLoadMoreListener(this);
        ChatRecyclerViewDecoration itemDecoration = new ChatRecyclerViewDecoration();
        itemDecoration.setSize(2);
        // ARGB colour for the 2-unit dividers between rows.
        itemDecoration.setColor(0xffdddddd);
        chatRecyclerView.addItemDecoration(itemDecoration);
    }

    private void initData() {
        // Read again on every resume, so a new intent delivered to this activity can replace the
        // message.
        message = getIntent().getParcelableExtra("share_message");
        // Created once so the list object used as a lock in addConversationData stays the same.
        if (mConversationData == null) {
            mConversationData = new ArrayList<>();
        }
        // A null start time asks for the newest page, and true clears the existing rows before the
        // merge.
        getConversations(null, 100, true);
    }

    @Override
    public void onClick(View v) {
        int cuId = v.getId();
        if (cuId == R.id.common_titleview_btn_left) {
            onBackPressed();
        }
    }

    private void getConversations(String startTime, int pagerSize, final boolean isNeedClear) {
        // The callback hops to the UI thread before touching the list or the adapter. A null or
        // empty result is ignored, so a refresh that returns nothing leaves the current rows in
        // place and clears nothing.
        CTChatClientProxy.getInstance("TL01").loadConversations(ConversationType.normal, false, pagerSize, startTime, new CTChatResultCallBack() {
            @Override
            public void onResult(final ErrorCode errorCode, Object data, Exception e) {
                final List<CTConversationInfo> conversationData = (List<CTConversationInfo>) data;
                if (conversationData != null && conversationData.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only first-page loads clear the list; load-more pages are merged
                            // onto what is already shown.
                            if (isNeedClear) {
                                mConversationData.clear();
                            }
                            addConversationData(conversationData);
                            adapter.updateDataSource(mConversationData);
                        }
                    });
                }
            }
        });
    }

    /**
     * Merges one page into mConversationData. Entries equal to an existing one replace it in
     * place; new ones are appended unless their partner id equals idname. For example, with rows
     * [A, B], incoming [B', C] where B' equals B, and idname matching C's partner, the result is
     * [A, B'] before sorting.
     */
    private void addConversationData(List<CTConversationInfo> conversations) {
        if (conversations != null && conversations.size() > 0) {
            // Locks the list instance the field holds; initData creates it once, on the first
            // resume.
            synchronized (mConversationData) {
                for (CTConversationInfo conversation : conversations) {
                    if (mConversationData.contains(conversation)) {
                        int index = mConversationData.indexOf(conversation);
                        mConversationData.set(index, conversation);
                    } else {
                        String to = conversation.getPartnerId();
                        if (TextUtils.isEmpty(idname) || TextUtils.isEmpty(to)) {
                            mConversationData.add(conversation);
                        } else if (!idname.equals(to)) {
                            mConversationData.add(conversation);
                        }
                    }
                }
                // Relies on CTConversationInfo's natural ordering. onLoadMore takes the last
                // element after this sort as the start time for the next page.
                Collections.sort(mConversationData);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Waits one second before reloading. stopRefresh runs as soon as the request is issued,
        // not when its data arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getConversations(null, 100, true);
                chatRecyclerView.stopRefresh();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With no rows there is no cursor, so no request is made, but the load-more
                // indicator is still completed.
                if (!mConversationData.isEmpty()) {
                    getConversations(mConversationData.get(mConversationData.size() - 1).getLastActivityTime(), 20, false);
                }
                chatRecyclerView.loadMoreComplete();
            }
        }, 1000);
    }

    @Override
    public void onItemClick(View view, int postion) {
        if (message == null) {
            Toast.makeText(this, "消息转发失败", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Adapter positions are one ahead of the list indices, so position 1 maps to
            // mConversationData index 0.
            CTConversationInfo item = mConversationData.get(postion - 1);
            forwardTargetPage(item);
        }
    }

    /**
     * Long clicks and sub-view clicks do nothing on this screen.
     */
    @Override
    public void onItemLongClick(View view, int postion) {

    }

    @Override
    public void onItemSubViewClick(View view, int postion) {

    }

    // Reuses the cached thread for this partner, otherwise asks before creating a new one
    private void forwardTargetPage(final CTConversationInfo item) {
        String partnerId = item.getPartnerId();
        // The cache key is the partner id followed by the login uid; for example, partner "p1" and
        // uid "u9" give key "p1u9". A missing or empty value sends the flow through
        // createThreadInfo.
        String threadId = aCache.getAsString(partnerId + ChatLoginUtil.getLoginUid());
        final Intent intent;
        if (CONVERATION_TYPE_CHAT.equals(item.getType())) {
            String purl;
            // The user info may be absent; the bizType extra is only added when it is found.
            CTChatUserInfo chatUserInfo = CTChatClientProxy.getInstance("TL01").getUserInfo(partnerId);
            intent = new Intent(this, ChatActivity.class);
            intent.putExtra("uid", partnerId);
            if (chatUserInfo != null) {
                intent.putExtra("bizType", chatUserInfo.getBizType());
            }

            // Becomes the native, H5 and hybrid link of a newly created thread. It embeds the
            // login uid and, as uidbak, the partner id.
            purl = "ctrip://wireless/tour_chat?bizType=2&uid=" + ChatLoginUtil.getLoginUid() + "&uidbak=" + item.getPartnerId();
            // Converted before branching, so both the cached-thread path and the new-thread path
            // forward the same copy.
            sendMessage = messageConvert(message, item);
            String title = item.getTitle();
            if (TextUtils.isEmpty(threadId)) {
                createThreadInfo(purl, intent, CONVERATION_TYPE_CHAT, title, partnerId);
            } else {
                // Log fields for a cached-thread forward. Status is set to "true" once the chat
                // screen has been started.
                Map<String, Object> map = new HashMap<>();
                map.put("ChannelCode", ChannelCode);
                map.put("From", ChatLoginUtil.getLoginUid());
                map.put("To", partnerId);
                map.put("DestType","User");
                // On this path the thread id travels only as the "mThreadId" extra; sendMessage's
                // own thread id is left as messageConvert built it.
                intent.putExtra("chat_message_share", sendMessage);
                intent.putExtra("mThreadId", threadId);
                startActivity(intent);
                map.put("Status","true");
                CtripActionLogUtil.logCode("o_chat_share",map);
                finish();
            }
        } else if (CONVERATION_TYPE_GROUP_CHAT.equals(item.getType())) {
            String purl;
            intent = new Intent(this, GroupChatActivity.class);
            String title = item.getTitle();
            intent.putExtra("gid", partnerId);
            // Group links carry only the group id, with no login uid.
            purl = "ctrip://wireless/tour_groupchat?bizType=2&gid=" + partnerId;
            sendMessage = messageConvert(message, item);
            if (TextUtils.isEmpty(threadId)) {
                createThreadInfo(purl, intent, CONVERATION_TYPE_GROUP_CHAT, title, partnerId);
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put("ChannelCode", ChannelCode);
                map.put("From", ChatLoginUtil.getLoginUid());
                map.put("To", partnerId);
                map.put("DestType","Group");
                intent.putExtra("chat_message_share", sendMessage);
                intent.putExtra("mThreadId", threadId);
                // Group chats are opened for a result with request code 1001, and this screen
                // finishes right after.
                startActivityForResult(intent, 1001);
                map.put("Status","true");
                CtripActionLogUtil.logCode("o_chat_share",map);
                finish();
            }
        }
    }

    /**
     * Shows a confirm dialog naming the target. On confirm, it creates a message thread whose
     * links are all purl. On success, the new thread id is written into sendMessage and the
     * intent, the matching chat screen is launched when the id is non-empty, the outcome is
     * logged, and the screen finishes. On failure, the progress overlay is hidden, a retry toast
     * is shown and the screen stays open.
     */
    public void createThreadInfo(final String purl, final Intent intent, final String type, String title, final String partnerId) {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setMessage("是否转发给:" + title);
        customBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        customBuilder.setPositiveButton("发送", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                try {
                    // The overlay is shown before the request; every result path below hides it
                    // again.
                    showProgressBar();
                    JSONObject extend = new JSONObject();
                    CTChatThreadInfo threadInfo = new CTChatThreadInfo();
                    // JSONObject.put can throw JSONException, which the outer catch turns into the
                    // failure toast.
                    extend.put("code", "");
                    threadInfo.setExtend(extend.toString());
                    threadInfo.setNativeLink(purl);
                    threadInfo.setH5Link(purl);
                    threadInfo.setHybridLink(purl);
                    threadInfo.setThreadId("");
                    threadInfo.setSubject("");
                    CTChatClientProxy.getInstance("TL01").createMessageThread(threadInfo, new CTChatResultCallBack<CTChatThreadInfo>() {
                        @Override
                        public void onResult(final ErrorCode errorCode, CTChatThreadInfo data, Exception e) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("ChannelCode", ChannelCode);
                            map.put("From", ChatLoginUtil.getLoginUid());
                            map.put("To", partnerId);
                            if (errorCode == ErrorCode.SUCCESS) {
                                try {
                                    // Only hiding the overlay is posted to the UI thread; the
                                    // intent handling and launches below run on the callback's
                                    // thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dissProgressBar();
                                        }
                                    });
                                    mThreadId = data.getThreadId();
                                    // If sendMessage is null, this throws, and the inner catch
                                    // records Status "false" before the screen finishes.
                                    sendMessage.setThreadId(mThreadId);
                                    intent.putExtra("chat_message_share", sendMessage);
                                    intent.putExtra("mThreadId", mThreadId);
                                    // With an empty thread id no screen is opened, yet Status is
                                    // still logged as "true" and the activity finishes.
                                    if (!TextUtils.isEmpty(mThreadId)) {
                                        if (type.equals(CONVERATION_TYPE_CHAT)) {
                                            startActivity(intent);
                                            map.put("DestType","User");
                                        } else {
                                            map.put("DestType","Group");
                                            startActivityForResult(intent, 1001);
                                        }
                                    }
                                    map.put("Status","true");
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    map.put("Status","false");
                                    LogUtil.d("Brightwater requestMessageThreadInfo--e1:" + e1.getMessage());
                                }
                                CtripActionLogUtil.logCode("o_chat_share",map);
                                // Runs on every success result, whether or not a chat screen was
                                // started.
                                finish();
                            } else {
                                // The screen stays open on failure, so the user can tap the row
                                // again to retry.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dissProgressBar();
                                        Toast.makeText(NewChatShareActivity.this, "加载失败，请重试...", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                LogUtil.d("Brightwater createMessageThread--e:" + e.getMessage());
                            }
                        }
                    });

                } catch (Exception e1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dissProgressBar();
                            Toast.makeText(NewChatShareActivity.this, "加载失败，请重试...", Toast.LENGTH_SHORT).show();
                        }
                    });
                    LogUtil.d("Brightwater createMessageThread-22-e:" + e1.getMessage());
                }
            }
        });
        CustomDialog customDialog = customBuilder.create();
        // The dialog can only be closed with its two buttons, not by the back key or an outside
        // touch.
        customDialog.setCancelable(false);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();

    }

    /**
     * The visibility check makes repeated calls no-ops. Clearing the listeners leaves the overlay
     * without click or touch handlers.
     */
    public void showProgressBar() {
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setOnClickListener(null);
            progressBar.setOnTouchListener(null);
        }
    }

    /**
     * Does nothing if the overlay is already hidden or absent, so several failure paths can call
     * it safely in turn.
     */
    public void dissProgressBar() {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds msg's content as a new message addressed to item's partner. The conversation type
     * is chat when item's type is "chat", and group_chat for any other type. Text and remind
     * contents both become text messages; image, card and location contents are rebuilt with their
     * own builders. Any other content yields a blank CTChatMessage, a null msg yields null, and an
     * exception is printed, returning whatever had been built so far.
     */
    private CTChatMessage messageConvert(CTChatMessage msg, CTConversationInfo item) {
        CTChatMessage chatMessage = null;
        if (msg != null) {
            chatMessage = new CTChatMessage();
            try {
                if (msg.getContent() instanceof CTChatTextMessage) {
                    chatMessage = CTChatMessageBuilder.createTextMessage(CONVERATION_TYPE_CHAT.equals(item.getType()) ? ConversationType.chat : ConversationType.group_chat, item.getPartnerId(), ((CTChatTextMessage) msg.getContent()).getContent());
                } else if (msg.getContent() instanceof CTChatRemindMessage) {
                    chatMessage = CTChatMessageBuilder.createTextMessage(CONVERATION_TYPE_CHAT.equals(item.getType()) ? ConversationType.chat : ConversationType.group_chat, item.getPartnerId(), ((CTChatRemindMessage) msg.getContent()).getContent());
                } else if (msg.getContent() instanceof CTChatImageMessage) {
                    // The image URL is preferred over the local path. If both are empty,
                    // chatMessage stays the blank message created above, but it still receives the
                    // copied content below.
                    if (!TextUtils.isEmpty(((CTChatImageMessage) msg.getContent()).getImageUrl())) {
                        chatMessage = CTChatMessageBuilder.creatImageMessage(CONVERATION_TYPE_CHAT.equals(item.getType()) ? ConversationType.chat : ConversationType.group_chat, item.getPartnerId(), ((CTChatImageMessage) msg.getContent()).getImageUrl());
                    } else if (!TextUtils.isEmpty(((CTChatImageMessage) msg.getContent()).getImagePath())) {
                        chatMessage = CTChatMessageBuilder.creatImageMessage(CONVERATION_TYPE_CHAT.equals(item.getType()) ? ConversationType.chat : ConversationType.group_chat, item.getPartnerId(), ((CTChatImageMessage) msg.getContent()).getImagePath());
                    }
                    // Replaces the builder's content with a full copy, so thumbnail size, path and
                    // URL carry over along with the image fields.
                    CTChatMessageContent imageContent = new CTChatImageMessage();
                    ((CTChatImageMessage) imageContent).setImagePath(((CTChatImageMessage) msg.getContent()).getImagePath());
                    ((CTChatImageMessage) imageContent).setImageUrl(((CTChatImageMessage) msg.getContent()).getImageUrl());
                    ((CTChatImageMessage) imageContent).setThumbHeight(((CTChatImageMessage) msg.getContent()).getThumbHeight());
                    ((CTChatImageMessage) imageContent).setThumbWidth(((CTChatImageMessage) msg.getContent()).getThumbWidth());
                    ((CTChatImageMessage) imageContent).setThumbPath(((CTChatImageMessage) msg.getContent()).getThumbPath());
                    ((CTChatImageMessage) imageContent).setThumbUrl(((CTChatImageMessage) msg.getContent()).getThumbUrl());
                    chatMessage.setContent(imageContent);
                } else if (msg.getContent() instanceof CTChatCardMessage) {
                    // Cards with an image URL use the URL builder. All others use the local-image
                    // builder with the base64 field, whether or not that field is empty.
                    if (!TextUtils.isEmpty(((CTChatCardMessage) msg.getContent()).getImageUrl())) {
                        chatMessage = CTChatMessageBuilder.creatCardMessageWithImageUrl(CONVERATION_TYPE_CHAT.equals(item.getType()) ? ConversationType.chat : ConversationType.group_chat, item.getPartnerId(), ((CTChatCardMessage) msg.getContent()).getTitle(), ((CTChatCardMessage) msg.getContent()).getContent(), ((CTChatCardMessage) msg.getContent()).getImageUrl(), ((CTChatCardMessage) msg.getContent()).getClickUrl());
                    } else {
                        if (!TextUtils.isEmpty(((CTChatCardMessage) msg.getContent()).getImageBase64())) {
                            chatMessage = CTChatMessageBuilder.creatCardMessageWithLocalImage(CONVERATION_TYPE_CHAT.equals(item.getType()) ? ConversationType.chat : ConversationType.group_chat, item.getPartnerId(), ((CTChatCardMessage) msg.getContent()).getTitle(), ((CTChatCardMessage) msg.getContent()).getContent(), ((CTChatCardMessage) msg.getContent()).getClickUrl(), ((CTChatCardMessage) msg.getContent()).getImageBase64());
                        } else {
                            chatMessage = CTChatMessageBuilder.creatCardMessageWithLocalImage(CONVERATION_TYPE_CHAT.equals(item.getType()) ? ConversationType.chat : ConversationType.group_chat, item.getPartnerId(), ((CTChatCardMessage) msg.getContent()).getTitle(), ((CTChatCardMessage) msg.getContent()).getContent(), ((CTChatCardMessage) msg.getContent()).getClickUrl(), ((CTChatCardMessage) msg.getContent()).getImageBase64());
                        }
                    }
                } else if (msg.getContent() instanceof CTChatLocationMessage) {
                    chatMessage = CTChatMessageBuilder.creatLocationMessage(CONVERATION_TYPE_CHAT.equals(item.getType()) ? ConversationType.chat : ConversationType.group_chat, item.getPartnerId(), ((CTChatLocationMessage) msg.getContent()).getLng(), ((CTChatLocationMessage) msg.getContent()).getLat(), ((CTChatLocationMessage) msg.getContent()).getAddress(), ((CTChatLocationMessage) msg.getContent()).getCountry());
                    // The location builder takes only longitude, latitude, address and country;
                    // city, POI name and thumbnail URL are copied onto its content afterwards.
                    CTChatLocationMessage locationContent = ((CTChatLocationMessage) chatMessage.getContent());
                    locationContent.setCity(((CTChatLocationMessage) msg.getContent()).getCity());
                    locationContent.setPoiname(((CTChatLocationMessage) msg.getContent()).getPoiname());
                    locationContent.setThumburl(((CTChatLocationMessage) msg.getContent()).getThumburl());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null only when msg was null; otherwise a message exists even if conversion stopped
        // part-way.
        return chatMessage;
    }

}
