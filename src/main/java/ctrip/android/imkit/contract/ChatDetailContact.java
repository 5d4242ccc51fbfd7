/*
 * Pairs a view and a presenter interface for a single conversation screen. The presenter loads,
 * pulls, sends, resends, deletes and marks messages. It also loads user, group and conversation
 * info. The view receives the outcomes: whole message lists, per-message send results, unread
 * counts, titles, loading state and read tags. Both sides share ImkitChatMessage as the display
 * model. The view renders it in resetAllMessages, and the presenter hands its own list out through
 * getUIMessages.
 */
package ctrip.android.imkit.contract;

import android.view.View;

import ctrip.android.imkit.implus.VoIPMessageType;
import ctrip.android.imkit.viewmodel.IMLocationParams;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imlib.CTChatGlobalDefs;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.view.gallery.ImageItem;
import ctrip.base.logical.picupload.ImagePicker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public interface ChatDetailContact {

    interface IView extends BaseView {
        /**
         * Takes the whole list plus two flags, so the view can tell a load of more messages apart
         * from a full reset and choose whether to scroll.
         */
        void resetAllMessages(List<ImkitChatMessage> content, boolean isLoadMore,boolean needScroll);

        /**
         * Reports a send result per message with its MessageSendStatus, so the view can update
         * that single item.
         */
        void messageSent(CTChatMessage ctChatMessage, MessageSendStatus status);

        void showImagesGallery(View view, List<ImageItem> images, int selectIndex);

        void onMessageFirstLoad(List<CTChatMessage> extendsMessages);

        /**
         * inputStatus is the same int input status that refreshTitle receives.
         */
        void refreshUnreadCount(boolean hidePullRefresh, int inputStatus);

        void refreshTitle(int inputStatus, String title);

        void showHeadLoading(boolean show);

        void scrollToBottom();

        // 发送最后一条消息之前需要调用
        void preSendMessage();

        /**
         * Identifies the read position by user, conversation and message index; revertLastRead
         * lets a caller undo the previous read mark.
         */
        void refreshReadTag(String lastUserId, String lastRefConversationId, long lastIndex, boolean revertLastRead);
    }

    interface IPresenter extends BasePresenter {


        void checkNewMessages();

        void loadChatMessages();

        void loadMoreChatMessages();

        void sendMessage(CTChatMessage sendMsg);

        void reSendChatMessages(CTChatMessage reSendMsg);

        void markAsReadLocal(boolean forceSendRead);

        void markAsReadToServer();

        void registerEvent();

        void unregisterEvent();

        void clean();

        void sendTextMessage(String message);

        /**
         * Takes the picker's ImageInfo records, and the signature requires an ArrayList rather
         * than any List.
         */
        void sendImageMessage(ArrayList<ImagePicker.ImageInfo> imageSet);

        void sendPasteImageMessage(CTChatMessage reSendMsg);

        void sendAudioMessage(float duration , String url);

        void sendP2PAudioMessage(String phoneNum, String orderUID, VoIPMessageType type);

        void sendLocationMessage(IMLocationParams locationParams);

        /**
         * Carries both the ConversationType and the group id, so one method covers single and
         * group conversations.
         */
        void sendCustomSysMessage(ConversationType cType, String bizType, String groupId, String memo, String msg, boolean isWarning);

        void sendOrderMessage(String bizType, JSONObject param);

        void addExtendMessages(List<CTChatMessage> list);

        void pullMessages();

        void loadUserInfo();

        void loadGroupChatInfo();

        void loadConversationInfo(boolean isRemove);

        void shareChatMessage(CTChatMessage chatMessage);

        void actionDeleteMessage(CTChatMessage deletedMessage);

        void updateConversationBlockStatus(boolean isBlock);

        void getMembersInfo();

        /**
         * status must be one of the values allowed by the CTChatInputStatus annotation of the chat
         * library.
         */
        void sendTypingMessageToUserId(String bizType, @CTChatGlobalDefs.CTChatInputStatus int status);

        void setPageOnShow(boolean isOnPage);

        void initChatInfo(int type, String bizType, ConversationType cType);

        void sendAtMessage(String message, Collection<String> uidList);

        void reLoadChatMessages();

        /**
         * Returns the same ImkitChatMessage display type the view receives in resetAllMessages.
         */
        List<ImkitChatMessage> getUIMessages();
    }

}
