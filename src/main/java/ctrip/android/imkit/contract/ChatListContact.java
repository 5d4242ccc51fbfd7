/*
 * Contract for a conversation list screen. The presenter handles pull-to-refresh, paging, opening
 * and deleting chats, and pinning. The view renders the list from a DiffUtil result and shows
 * loading, footer, sync-status and unread-title updates. The view also answers feature switches
 * such as needMessageList and needOPStatus.
 */
package ctrip.android.imkit.contract;

import android.view.View;

import ctrip.android.imkit.utils.diffutil.DiffUtil;
import ctrip.android.imkit.viewmodel.ChatListModel;
import ctrip.android.imkit.widget.pulltorefresh.PullToRefreshLayout;
import ctrip.android.imlib.listener.OnSyncMessagsStatusChangedListener;

import java.util.List;

public interface ChatListContact {

    /**
     * String keys for three distinct conversation kinds, to be compared with equals.
     */
    String CONVERSATION_TYPE_CHAT = "chat";

    String CONVERSATION_TYPE_MESSAGE_CENTER = "message_center";

    String CONVERSATION_TYPE_GROUP_CHAT = "groupchat";


    interface IChatListPresenter extends BasePresenter {

        void refresh(PullToRefreshLayout pullToRefreshLayout);

        void loadMore(PullToRefreshLayout pullToRefreshLayout);

        void gotoChatDetail(View clickView, ChatListModel data);

        void deleteChat(View clickView, ChatListModel data);

        void clean();

        void back(View v);

        void topConversationChange(String refConversationId, boolean topSetting);

        /**
         * Receives the pull layout together with three load-state flags, so one call can settle
         * the refresh, the first-load dialog and the footer.
         */
        void loadingAll(PullToRefreshLayout pullToRefreshLayout, boolean modelByIsNull, boolean firstLoad, boolean hasMore);
    }

    interface IChatListView extends BaseView {

        void back();

        void gotoChatDetail(View clickView, ChatListModel data);

        /**
         * Receives both a computed diff and the new list, so the view can apply the diff or do a
         * full reload when needReload is set.
         */
        void refreshChatList(DiffUtil.DiffResult callBack, List<ChatListModel> modelList, boolean needReload);

        void refreshDialog(boolean display, boolean firstLoad);

        void refreshFooter(boolean hasMore);

        void refreshTitleSyncStatus(OnSyncMessagsStatusChangedListener.SyncStatus syncStatus);

        void refreshTitleUnRead(int unReadCount);

        List<ChatListModel> getChatList();

        void onDeleteConversation(String refConversationId);

        void closeSwipeItem();

        /**
         * BizChatListFragment answers this and needOPStatus with CTChatSDKConfig.isMainApp.
         */
        boolean needMessageList();

        boolean needOPStatus();
    }

}
