/*
 * Shows a paged history of messages from one user in a group conversation, fetched from the chat
 * client 30 at a time. finalCTChatMessages starts with an avatar image placeholder and grows as
 * pages arrive. Each page keeps only text, card and image messages, is reversed and is appended on
 * the UI thread. Load-more waits one second and then fetches again from pagingAnchor, which is the
 * first raw message of the last non-empty page. A failed fetch is retried up to three times using
 * count, and each outcome of initData ends in finishLoadMore, which clears the list's loading
 * state.
 */
package ctrip.android.tour.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.tour.R;
import ctrip.android.tour.im.adapter.HeaderViewRecyclerAdapter;
import ctrip.android.tour.im.adapter.VLeaderChatAdapter;
import ctrip.android.tour.im.model.VLeaderChatImgMessage;
import ctrip.android.tour.im.ui.recyclerview.ChatRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VLeaderChatListActivity extends CtripBaseActivityV2 {

    private ChatRecyclerView recyclerView;
    private TextView txtTitle;
    private View loadMoreView;
    private LinearLayout chat_xlistview_footer_content;
    private FrameLayout backLayout;
    private VLeaderChatAdapter vLeaderChatAdapter;
    /**
     * avatar and userName start as empty strings, but initView overwrites them with intent extras,
     * which are null when the caller did not supply them.
     */
    private String mGroupID, avatar = "", userName = "", vleaderUid;
    /**
     * This list is shared with the adapter. After onCreate it is only extended inside a UI-thread
     * runnable, followed by notifyDataSetChanged.
     */
    private List<CTChatMessage> finalCTChatMessages = new ArrayList<>();
    /**
     * count holds the number of failed attempts for the current fetch. It is reset to 0 before
     * every new fetch so retries do not carry over.
     */
    private int count = 0;
    /**
     * The fetch callback writes this field and the delayed load-more runnable reads it. Declaring
     * it volatile makes the latest write visible to that read across threads.
     */
    private volatile CTChatMessage pagingAnchor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cttour_chat_chat_activity_vleaderchatlist);
        initView();
        // initView must run before this line because that is where avatar is read from the intent.
        // The placeholder becomes index 0, so the adapter's first item is the avatar image.
        VLeaderChatImgMessage vLeaderChatImgMessage = new VLeaderChatImgMessage();
        vLeaderChatImgMessage.setImgUrl(avatar);
        finalCTChatMessages.add(vLeaderChatImgMessage);
        count = 0;
        // The first page is requested with a null anchor. Later pages pass pagingAnchor through
        // the load-more path.
        initData(null);
    }

    private void initView() {
        PageCode = "10320656321";
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        recyclerView = (ChatRecyclerView) findViewById(R.id.vleader_chatlist);
        backLayout = (FrameLayout) findViewById(R.id.chat_back_button);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Intent intent = getIntent();
        mGroupID = intent.getStringExtra("gid");
        avatar = intent.getStringExtra("avatar");
        userName = intent.getStringExtra("userName");
        vleaderUid = intent.getStringExtra("vleaderUid");
        // With string concatenation, a missing userName extra puts the text "null" in front of the
        // fixed suffix.
        txtTitle.setText(userName + "的会话记录");
        vLeaderChatAdapter = new VLeaderChatAdapter(this, finalCTChatMessages, userName, mGroupID);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadMoreListener(new ChatRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The fetch starts 1000 ms after the load-more request.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int ctMessagesSize = finalCTChatMessages.size();
                        if (ctMessagesSize > 0) {
                            // The first message of the last fetched page, as returned by the
                            // library, is passed as the paging anchor. If no page has arrived
                            // yet, that anchor is the avatar placeholder itself.
                            CTChatMessage ctChatMessage = pagingAnchor != null ? pagingAnchor : finalCTChatMessages.get(ctMessagesSize - 1);
                            count = 0;
                            initData(ctChatMessage);
                        }
                    }
                }, 1000);
            }
        });
        // The chat adapter is wrapped so that a footer view can be attached. setVleaderAdater
        // still notifies the inner adapter directly.
        HeaderViewRecyclerAdapter headerViewRecyclerAdapter = new HeaderViewRecyclerAdapter(vLeaderChatAdapter);
        recyclerView.setAdapter(headerViewRecyclerAdapter);
        createLoadMoreView(headerViewRecyclerAdapter);
    }

    private void createLoadMoreView(HeaderViewRecyclerAdapter headerViewRecyclerAdapter) {
        loadMoreView = LayoutInflater.from(VLeaderChatListActivity.this).inflate(R.layout.cttour_chat_chat_xlistview_footer, recyclerView, false);
        chat_xlistview_footer_content = (LinearLayout) loadMoreView.findViewById(R.id.chat_xlistview_footer_content);
        headerViewRecyclerAdapter.addFooterView(loadMoreView);
    }

    private void initData(final CTChatMessage ctChatMessage) {
        final CTConversationInfo conversation = getCTConversationInfo();
        if (conversation != null) {
            // The arguments are the sender uid, the conversation, the paging anchor (null on the
            // first load) and a page size of 30.
            CTChatClient.getInstance("TL01").getMessagesWithFromUid(vleaderUid, conversation, ctChatMessage, 30, new CTChatResultCallBack<List<CTChatMessage>>() {
                @Override
                public void onResult(CTChatResultCallBack.ErrorCode errorCode, List<CTChatMessage> data, Exception e) {
                    // An error code value of 0 is treated as success. Any other value goes to the
                    // retry branch.
                    if (errorCode.getValue() == 0) {
                        if (data != null && data.size() > 0) {
                            // The anchor is taken from the raw page before filtering, so it can be
                            // a message of a type that the filter below drops.
                            pagingAnchor = data.get(0);
                            List<CTChatMessage> newCTChatMessages = new ArrayList<CTChatMessage>();
                            // Only text, card and image contents are kept. Other content types are
                            // silently left out of the list.
                            for (CTChatMessage message : data) {
                                CTChatMessageContent content = message.getContent();
                                if (content instanceof CTChatTextMessage) {
                                    newCTChatMessages.add(message);
                                } else if (content instanceof CTChatCardMessage) {
                                    newCTChatMessages.add(message);
                                } else if (content instanceof CTChatImageMessage) {
                                    newCTChatMessages.add(message);
                                }
                            }
                            // The kept messages are reversed before they are appended. For
                            // example, a page returned as [a, b, c] is added after the existing
                            // items as [c, b, a].
                            Collections.reverse(newCTChatMessages);
                            setVleaderAdater(newCTChatMessages);
                        }
                        // This also runs when the page is null or empty, so the loading indicator
                        // stops even when nothing is added.
                        finishLoadMore();
                    } else {
                        // The counter goes 1, 2, 3 and each of those retries with the same anchor.
                        // At 4 it stops, which allows at most four attempts per fetch.
                        count++;
                        if (count <= 3)
                            initData(ctChatMessage);
                        else
                            finishLoadMore();
                    }
                }
            });
        } else {
            finishLoadMore();
        }
    }

    private void finishLoadMore() {
        // The call is posted to the UI thread so it works no matter which thread the callback
        // arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.loadMoreComplete();
            }
        });
    }

    private void setVleaderAdater(final List<CTChatMessage> newCTChatMessages) {
        // An empty page skips both the append and the refresh.
        if (newCTChatMessages.size() > 0) {
            // The list is extended and the adapter refreshed on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finalCTChatMessages.addAll(newCTChatMessages);
                    vLeaderChatAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 获取CTConversationInfo实例
     */
    private CTConversationInfo getCTConversationInfo() {
        // A null conversation makes initData end the loading state without fetching anything.
        CTConversationInfo conversation = CTChatClient.getInstance("TL01").getConversation(ConversationType.group_chat, mGroupID, null);
        if (null != conversation) {
            conversation = CTChatClient.getInstance("TL01").getConversation(ConversationType.group_chat, mGroupID, null);
        }
        return conversation;
    }
}
