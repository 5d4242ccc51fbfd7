/*
 * Singleton helper for the chat screen that prepares message lists, shows the long-press and paste
 * popups, and sends, shares and copies messages. Timestamps are added to a message list by
 * machiningMessagesWithTime before display. The copy, forward and delete buttons of the operation
 * popup end in the system clipboard, an in-app image copy or event-bus events. The paste popup
 * later reads that image copy back through getCTChatMessage. Sends pass through doSendMessage or
 * the proxy client, and per-controller audio play flags are kept in a nested map.
 */
package ctrip.android.imkit.manager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import ctrip.android.imkit.R;
import ctrip.android.imkit.contract.IAudioController;
import ctrip.android.imkit.utils.DialogUtils;
import ctrip.android.imkit.utils.ThreadUtils;
import ctrip.android.imkit.utils.TimeUtil;
import ctrip.android.imkit.utils.Utils;
import ctrip.android.imkit.viewmodel.CTChatMessageSendCallBack;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imkit.viewmodel.events.ActionDeleteMessageEvent;
import ctrip.android.imkit.viewmodel.events.ActionForwardMessageEvent;
import ctrip.android.imkit.viewmodel.events.ShareMessageEvent;
import ctrip.android.imkit.widget.chat.ChatEditText;
import ctrip.android.imkit.widget.chat.ChatImagePreviewDialog;
import ctrip.android.imkit.widget.chat.ChatPreviewDialog;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.callback.CTChatSendMessageCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageDirection;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.chatenum.SysMessageType;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomSysMessage;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatRemindMessage;
import ctrip.android.imlib.model.CTChatSysMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.model.CTLoginInfo;
import ctrip.android.imlib.network.request.ChatRestConfig;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.chat.CTChatClientProxy;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatMessageManager {

    private static ChatMessageManager instance;

    /**
     * Returns the shared instance, creating it on the first call; every later call returns that
     * same object, so all of the state below is shared across chat screens.
     */
    public static ChatMessageManager instance() {
        if (instance == null) {
            instance = new ChatMessageManager();
        }
        return instance;
    }

    private static final int SINGLE_CHAT_MESSAGE_PAGE_COUNT = 10;

    /**
     * Outer key is the audio controller and inner key is the audio message; the value is its last
     * reported play flag. A controller's entry is only removed by stopAndClearAudio.
     */
    private ArrayMap<IAudioController, ArrayMap<CTChatAudioMessage, Boolean>> audioPlayStatusMap = new ArrayMap<>();
    /**
     * In-app copy of an image message for pasting, since images are not written to the system
     * clipboard. Null when nothing is copied, and cleared on every copy action and every system
     * clipboard change.
     */
    private CTChatMessage copyMessage;
    /**
     * Clipboard service cached by getClipboardManager. Its change listener is registered once, on
     * first use.
     */
    private ClipboardManager cm;
    /**
     * The popup shown most recently by either showOperationWindow or showPasteDialog; it is set
     * back to null when that same window is dismissed.
     */
    private PopupWindow popupWindow;
    private View popupWindowView;
    /**
     * Optional hook given each message by doSendMessage just before it is sent.
     */
    private CTChatMessageSendCallBack messageSendCallBack;

    /**
     * Returns the messages in reverse input order, with a time label after each message that
     * starts a new minute group. If context is null the input list itself is returned with no
     * labels; a null or empty input gives a new empty list.
     */
    public List<ImkitChatMessage> machiningMessagesWithTime(
            Context context, String chatId,
            ConversationType conversationType,
            List<ImkitChatMessage> originMessages) {
        if (context == null) {
            return originMessages;
        }
        List<ImkitChatMessage> totalMessages = new ArrayList<>();
        if (originMessages != null && originMessages.size() > 0) {
            // lastDate starts at -1, so for realistic timestamps the first message always gets a
            // label. It changes only when a label is added, so the gap is measured from the last
            // labelled message and not from the one before.
            long lastDate = -1;
            // Locks on the list object so that other code synchronizing on it cannot change it
            // during the loop.
            synchronized (originMessages) {
                for (int i = 0; i < originMessages.size(); ++i) {
                    ImkitChatMessage message = originMessages.get(i);
                    // insert a time label when more than a minute passed since the last one
                    if (Math.abs(message.getReceivedTime() - lastDate) > 60 * 1000) {
                        lastDate = message.getReceivedTime();
                        // Adding at index 0 before the message itself puts the label just after
                        // that message in the reversed output.
                        totalMessages.add(0,
                                ImkitChatMessage.parse(CTChatMessage.obtain(chatId,
                                        conversationType,
                                        CTChatSysMessage.obtain(
                                                TimeUtil.buildSimpleTimeStringForChat(
                                                        context, lastDate),
                                                SysMessageType.SYS_TIME_DEFAULT))));
                    }
                    totalMessages.add(0, message);
                }
            }
        }
        return totalMessages;
    }

    public CTConversationInfo getChatConversationInfo(ConversationType conversationType,
            String chatId, CTChatResultCallBack ctChatResultCallBack) {
        // Looks up the conversation through the "im" client and returns what that call returns.
        // The callback is passed through unchanged.
        return CTChatClient.getInstance("im").getConversation(conversationType, chatId,
                ctChatResultCallBack);
    }

    public void updateMessage(CTChatMessage message) {
        CTChatClient.updateCTChatMessage(message);
    }

    /**
     * Builds the location-page URL from the configured prefix and fixed query keys. An empty
     * address, country or POI name still writes its key with an empty value, e.g.
     * prefix?lng=121.4&lat=31.2&address=&country=&poiname=.
     */
    public String generateLocationUrl(CTChatLocationMessage messageContent) {
        StringBuffer sb = new StringBuffer();
        sb.append(ChatRestConfig.getShowLocationUrlPrefix());
        sb.append("?lng=").append(messageContent.getLng());
        sb.append("&lat=").append(messageContent.getLat());
        sb.append("&address=");
        if (TextUtils.isEmpty(messageContent.getAddress())) {
            sb.append("");
        } else {
            sb.append(messageContent.getAddress());
        }
        sb.append("&country=");
        if (TextUtils.isEmpty(messageContent.getCountry())) {
            sb.append("");
        } else {
            sb.append(messageContent.getCountry());
        }
        sb.append("&poiname=");
        if (TextUtils.isEmpty(messageContent.getPoiname())) {
            sb.append("");
        } else {
            sb.append(messageContent.getPoiname());
        }
        return sb.toString();
    }

    /**
     * The identity check matters because a newer popup may already be in the shared field.
     * Dismissing an older window must not clear the references to the newer one.
     */
    private void clearPopupOnDismiss(final PopupWindow window) {
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupWindow == window) {
                    popupWindow = null;
                    popupWindowView = null;
                }
            }
        });
    }

    /**
     * Shows the copy, forward and delete popup above parentView. actions must not be null, since
     * contains is called on it. A null view, a view with no context or a null message shows
     * nothing.
     */
    public void showOperationWindow(View parentView, final CTChatMessage message,
            List<PopActions> actions, boolean isGroupChat) {
        if (parentView == null || parentView.getContext() == null || message == null) {
            return;
        }
        // The shared popupWindowView and popupWindow are overwritten here. Any popup still showing
        // is not dismissed by this method.
        popupWindowView =
                View.inflate(parentView.getContext(), R.layout.chat_message_operation_window, null);
        final TextView tvMessageCopy = popupWindowView.findViewById(R.id.btn_chat_message_copy);
        LinearLayout llMessageForward =
                popupWindowView.findViewById(R.id.ll_chat_message_forward);
        final TextView tvMessageForward =
                llMessageForward.findViewById(R.id.btn_chat_message_forward);
        final ImageView ivMessageForward = llMessageForward.findViewById(R.id.iv_chat_message_forward);
        LinearLayout llMessageDelete =
                popupWindowView.findViewById(R.id.ll_chat_message_delete);
        final TextView tvMessageDelete = llMessageDelete.findViewById(R.id.btn_chat_message_delete);
        final ImageView ivMessageDelete = llMessageDelete.findViewById(R.id.iv_chat_message_delete);
        // When copy is not offered, the forward icon is hidden as well. The forward and delete
        // rows are only ever made visible here, never hidden.
        if (actions.contains(PopActions.COPY)) {
            tvMessageCopy.setVisibility(View.VISIBLE);
        } else {
            tvMessageCopy.setVisibility(View.GONE);
            ivMessageForward.setVisibility(View.GONE);
        }
        if (actions.contains(PopActions.FORWARD)) {
            llMessageForward.setVisibility(View.VISIBLE);
        }
        if (actions.contains(PopActions.DELETE)) {
            llMessageDelete.setVisibility(View.VISIBLE);
            // With delete as the only action, its icon is hidden.
            if (actions.size() == 1) {
                ivMessageDelete.setVisibility(View.GONE);
            }
        }
        // Measuring with 0 for both specs means an unspecified size, so the popup takes the
        // content's natural size. That size is then used for the window and for positioning.
        popupWindowView.measure(0, 0);

        popupWindow = new PopupWindow(popupWindowView, popupWindowView.getMeasuredWidth(),
                popupWindowView.getMeasuredHeight());
        clearPopupOnDismiss(popupWindow);
        // Outside touch plus a non-null background lets a tap outside close the popup. Not
        // focusable, so focus stays with the current window, such as the input field.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        parentView.getLocationOnScreen(location); // 获取点击View坐标实现定位悬浮框显示位置
        // The popup is centred over the view and placed 5 px above its top. Example: view at
        // x=100, 400 wide, popup 200 wide gives x = 100 + (400 - 200) / 2 = 200.
        popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY,
                (parentView.getWidth() - popupWindow.getWidth()) / 2 +
                        location[0],
                (location[1] - popupWindow.getHeight() - 5));
        final Map<String, Object> datas = new HashMap<>();
        datas.put("ChannelCode","im");
        // Each handler closes the popup first where it acts, then does the action and logs a click
        // code that depends on group or private chat.
        tvMessageCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                handlerCopyMessage(v.getContext(), message);
                CtripActionLogUtil.logCode(isGroupChat?"im_groupchat_copy":"im_privatechat_copy", datas);
            }
        });
        tvMessageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The delete is only posted after the user confirms in the notice dialog. Cancel
                // does nothing.
                DialogUtils.showNoticeDialog(v.getContext(), "删除该消息将不会出现在你的消息记录中",
                        "取消", "删除", null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(
                                    View view) {
                                handleDeleteMessage(message);
                                CtripActionLogUtil.logCode(isGroupChat?"im_groupchat_delete":"im_privatechat_delete", datas);
                            }
                        });
            }
        });
        // Forward posts its event before it dismisses the popup, unlike copy and delete.
        tvMessageForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleForwardMessage(message);
                CtripActionLogUtil.logCode(isGroupChat?"im_groupchat_forward":"im_privatechat_forward", datas);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Deletion itself is left to whoever receives the event on the UI thread, keyed by the message
     * and its sender.
     */
    private void handleDeleteMessage(CTChatMessage message) {
        EventBusManager.postOnUiThread(
                new ActionDeleteMessageEvent(
                        message, message.getSenderJId()));
    }

    /**
     * Only ImkitChatMessage instances can be forwarded. Any other message type is ignored without
     * feedback.
     */
    private void handleForwardMessage(CTChatMessage message) {
        if (message instanceof ImkitChatMessage) {
            EventBusManager.postOnUiThread(
                    new ActionForwardMessageEvent(
                            (ImkitChatMessage) message,
                            message.getSenderJId()));
        }
    }

    /**
     * Text and remind messages go to the system clipboard as plain text. Image messages are kept
     * in copyMessage instead, and any other content type copies nothing.
     */
    private void handlerCopyMessage(Context context, final CTChatMessage message) {
        if (message != null && message.getContent() != null && context != null) {
            // Clears any earlier image copy first, so pasting after copying text cannot bring back
            // an older image.
            resetCTChatMessage();
            if (message.getContent() instanceof CTChatTextMessage) {
                String copyText =
                        ((CTChatTextMessage) message.getContent()).getContent();
                getClipboardManager(context).setPrimaryClip(ClipData.newPlainText(null, copyText));
            } else if (message.getContent() instanceof CTChatRemindMessage) {
                String copyText = ((CTChatRemindMessage) message.getContent()).getContent();
                getClipboardManager(context).setPrimaryClip(ClipData.newPlainText(null, copyText));
            } else if (message.getContent() instanceof CTChatImageMessage) {
                setPasteChatMessage(message);
            }
        }
    }

    public void dismissOperationWindow() {
        // Only acts when a popup exists and is showing. Dismissing it triggers
        // clearPopupOnDismiss, which clears the shared fields.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public enum PopActions {
        COPY, DELETE, FORWARD
    }

    /**
     * Callback for a popup action taken on a message. It is not called anywhere in this class.
     */
    public interface OnPopActionProcessed {
        void onAction(CTChatMessage message, PopActions action);
    }

    /**
     * Gets the clipboard service once from the first context passed in, and caches it afterwards.
     */
    private ClipboardManager getClipboardManager(Context context) {
        if (cm == null) {
            cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Any later change to the primary clip clears the in-app image copy, so a paste never
            // offers a stale image after other content was copied.
            cm.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    resetCTChatMessage();
                }
            });
        }
        return cm;
    }

    /**
     * Builds a detached copy of an image message: the image and thumbnail paths, URLs and sizes,
     * plus the ids, direction, partner, times and thread. Fields not set here, such as send status
     * and sender, keep CTChatMessage defaults. Non-image messages leave copyMessage unchanged.
     */
    public void setPasteChatMessage(CTChatMessage message) {
        if (message.getContent() instanceof CTChatImageMessage) {
            copyMessage = new CTChatMessage();
            CTChatMessageContent messageContent = null;
            if (message.getContent() instanceof CTChatImageMessage) {
                messageContent = new CTChatImageMessage();
                ((CTChatImageMessage) messageContent).setImagePath(
                        ((CTChatImageMessage) message.getContent()).getImagePath());
                ((CTChatImageMessage) messageContent).setImageUrl(
                        ((CTChatImageMessage) message.getContent()).getImageUrl()
                );
                ((CTChatImageMessage) messageContent).setThumbHeight(
                        ((CTChatImageMessage) message.getContent()).getThumbHeight()
                );
                ((CTChatImageMessage) messageContent).setThumbWidth(
                        ((CTChatImageMessage) message.getContent()).getThumbWidth()
                );
                ((CTChatImageMessage) messageContent).setThumbPath(
                        ((CTChatImageMessage) message.getContent()).getThumbPath()
                );
                ((CTChatImageMessage) messageContent).setThumbUrl(
                        ((CTChatImageMessage) message.getContent()).getThumbUrl()
                );
            }
            copyMessage.setMessageId(message.getMessageId());
            copyMessage.setConversationType(message.getConversationType());
            copyMessage.setContent(messageContent);
            copyMessage.setExtend(message.getExtend());

            copyMessage.setLocalId(message.getLocalId());
            copyMessage.setMessageDirection(message.getMessageDirection());
            copyMessage.setId(message.getId());
            copyMessage.setPartnerJId(message.getPartnerJId());
            copyMessage.setReceivedStatus(message.getReceivedStatus());
            copyMessage.setSentTime(message.getSentTime());
            copyMessage.setReceivedTime(message.getReceivedTime());
            copyMessage.setThreadId(message.getThreadId());
            // The clipboard setup is posted to the UI thread after copyMessage is set.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initSystemClipboard();
                }
            });
        }
    }

    /**
     * Creates and shows a new image preview dialog each call. The send listener is handed to the
     * dialog.
     */
    public void showImagePreviewDialog(Context context, CTChatMessage message,
            View.OnClickListener onSendClickListener) {
        ChatImagePreviewDialog chatImagePreviewDialog = new ChatImagePreviewDialog(context, message,
                onSendClickListener);
        chatImagePreviewDialog.show();
    }

    /**
     * Same as the image preview, but shows a text description instead of a message.
     */
    public void showSharePreviewDialog(Context context, String desc,
            View.OnClickListener onSendClickListener) {
        ChatPreviewDialog previewDialog = new ChatPreviewDialog(context, desc, onSendClickListener);
        previewDialog.show();
    }

    /**
     * Builds an outgoing single-chat message with message id "-1", send status SENDING, received
     * status READ and biz type "0".
     */
    public void sendVOIPInviteMessage(String partnerJId) {
        CTChatMessage message = new CTChatMessage();
        message.setPartnerJId(partnerJId);
        message.setMessageId("-1");
        message.setMessageDirection(MessageDirection.SEND);
        message.setConversationType(ConversationType.chat);
        message.setSendStatus(MessageSendStatus.SENDING);
        message.setReceivedStatus(MessageReceivedStatus.READ);
        message.setBizType("0");
        //调用发送接口
        try {
            // The payload is the JSON {"type":"INIT"}, wrapped in a custom system message together
            // with its display text and code.
            JSONObject data = new JSONObject();
            data.put("type", "INIT");
            CTChatCustomSysMessage sysMessage =
                    CTChatCustomSysMessage.obtain("暂不支持该消息", "CBZ02", data.toString(), false);
            message.setContent(sysMessage);
            // deleteLocal is false. The send result is only logged, and any exception from
            // building or sending is caught and logged too.
            doSendMessage(message, false, new CTChatSendMessageCallBack() {
                @Override
                public void onSent(CTChatMessage ctChatMessage, MessageSendStatus status, String errMsg) {
                    LogUtil.e("----sendVOIPInviteMessage status" + status);
                }
            });
        } catch (Exception e) {
            LogUtil.e("error when sendVOIPInviteMessage ", e);
        }
    }

    /**
     * The registered hook, if any, sees the message before it is handed to the "im" client. That
     * client reports the result to callback.
     */
    public void doSendMessage(CTChatMessage message, boolean deleteLocal,
            CTChatSendMessageCallBack callback) {
        if (messageSendCallBack != null) {
            messageSendCallBack.prepareSend(message);
        }
        CTChatClient.getInstance("im").sendMessage(message, deleteLocal, callback);
    }

    /**
     * Changes the given message in place into a new outgoing message for chatId. The ids are
     * reset, and the sender, status, send time and current user info are set before it goes out
     * through the proxy client.
     */
    public void doShareMessage(String chatId, ConversationType conversationType,
            ImkitChatMessage ctChatMesage, CTChatSendMessageCallBack callBack,
            boolean needStatistics) {
        ctChatMesage.setPartnerJId(chatId);
        ctChatMesage.setMessageId("-1");
        ctChatMesage.setLocalId("");
        ctChatMesage.setId("");
        ctChatMesage.setConversationType(conversationType);
        ctChatMesage.setMessageDirection(MessageDirection.SEND);
        ctChatMesage.setSenderJId(CommonUtil.getUserId());
        ctChatMesage.setSendStatus(MessageSendStatus.SENDING);
        ctChatMesage.setSentTime(DateUtil.getCurrentCalendar().getTimeInMillis());
        ctChatMesage.setUserInfo(getMe());
        CTChatClientProxy.getInstance("im")
                .sendMessage(ctChatMesage, new CTChatSendMessageCallBack() {
                    @Override
                    public void onSent(CTChatMessage message, MessageSendStatus status, String errMsg) {
                        if (callBack != null) {
                            callBack.onSent(message, status, errMsg);
                        }
                        // The share event is posted on every callback, whatever the status. It
                        // carries the same message object that was passed in.
                        EventBusManager.postOnUiThread(
                                new ShareMessageEvent(chatId, ctChatMesage));
                        // Statistics are recorded only for the final ERROR or SENT statuses, so an
                        // intermediate status is not logged.
                        if (needStatistics &&
                                (status == MessageSendStatus.ERROR
                                        || status == MessageSendStatus.SENT)) {
                            doShareActionCode(message,
                                    conversationType == ConversationType.group_chat,
                                    status == MessageSendStatus.SENT);
                        }
                    }
                });
    }

    /**
     * Logs the share trace with sender, receiver and destination type. SourceUri is added only for
     * card messages, and Status is true only for SENT.
     */
    private void doShareActionCode(CTChatMessage message, boolean isGroup, boolean status) {
        Map<String, Object> datas = new HashMap<>();
        datas.put("ChannelCode","im");
        datas.put("From", message.getSenderJId());
        datas.put("To", message.getPartnerJId());
        datas.put("DestType", isGroup ? "Group" : "User");
        if (message.getContent() != null
                && message.getContent() instanceof CTChatCardMessage) {
            datas.put("SourceUri",((CTChatCardMessage)message.getContent()).getClickUrl());
        }
        datas.put("Status", status);
        CtripActionLogUtil.logTrace("o_chat_share", datas);
    }

    /**
     * Clears the in-app image copy. It is called before each copy action and on every clipboard
     * change.
     */
    public void resetCTChatMessage() {
        copyMessage = null;
    }

    /**
     * Returns the image copy for pasting, or null when nothing is copied or it has been cleared.
     */
    public CTChatMessage getCTChatMessage() {
        return copyMessage;
    }

    /**
     * Writes an empty plain-text clip only when there is no primary clip, so an existing clip is
     * never overwritten, and then sets cm up through getClipboardManager, so that empty clip does
     * not drop the image copy. Failures are only logged.
     */
    public void initSystemClipboard() {
        try {
            ClipboardManager clipboard =
                    (ClipboardManager) CtripBaseApplication.getInstance().getSystemService(
                            Context.CLIPBOARD_SERVICE);
            if (clipboard != null && !clipboard.hasPrimaryClip()) {
                clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
            }
            getClipboardManager(CtripBaseApplication.getInstance());
        } catch (Exception e) {
            LogUtil.e("error when initSystemClipboard", e);
        }
    }

    /**
     * The login info is used without a null check, so the current user must be logged in when a
     * share is sent.
     */
    private ChatUserManager.ChatUserInfo getMe() {
        CTLoginInfo loginInfo = CommonUtil.getCTLoginInfo();
        return new ChatUserManager.ChatUserInfo(
                Utils.getUserName(loginInfo.getUserID(),
                        loginInfo.getNickName()),
                loginInfo.getAvatar());
    }

    /**
     * Shows a single paste button above parentView, using the same shared popup fields as the
     * operation window. Unlike showOperationWindow, parentView is not null-checked.
     */
    public void showPasteDialog(View parentView,
            final ChatEditText.OnCTChatMessagePausedListener listener) {
        popupWindowView =
                View.inflate(parentView.getContext(), R.layout.chat_message_paste_window, null);
        final TextView tvMessageCopy = popupWindowView.findViewById(R.id.btn_chat_message_copy);
        popupWindowView.measure(0, 0);
        popupWindow = new PopupWindow(popupWindowView, popupWindowView.getMeasuredWidth(),
                popupWindowView.getMeasuredHeight());
        clearPopupOnDismiss(popupWindow);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        parentView.getLocationOnScreen(location); // 获取点击View坐标实现定位悬浮框显示位置
        // The x offset divides by 3 instead of 2, so the popup sits left of centre. Example: a
        // view 400 wide and a popup 100 wide give location[0] + 100.
        popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY,
                (parentView.getWidth() - popupWindow.getWidth()) / 3 +
                        location[0],
                (location[1] - popupWindow.getHeight() - 5));
        tvMessageCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (listener != null) {
                    // Passes the current image copy, which may be null if the clipboard changed
                    // after the copy.
                    listener.onPause(instance().getCTChatMessage());
                }
            }
        });
    }

    /**
     * A controller with no entry, or a message that was never recorded, counts as not playing.
     */
    public boolean isAudioPlaying(IAudioController controller, CTChatAudioMessage message) {
        boolean isPlaying = false;
        if (audioPlayStatusMap.containsKey(controller)) {
            Boolean playing = audioPlayStatusMap.get(controller).get(message);
            isPlaying = playing == null ? false : playing;
        }
        return isPlaying;
    }

    public void updateAudioStatus(IAudioController controller, CTChatAudioMessage audioMessage,
            boolean playing) {
        // The inner map for a controller is created on its first update. Each later update
        // overwrites the message's flag.
        if (!audioPlayStatusMap.containsKey(controller)) {
            audioPlayStatusMap.put(controller, new ArrayMap<>());
        }
        audioPlayStatusMap.get(controller).put(audioMessage, playing);
    }

    /**
     * Drops every recorded flag for this controller, then stops playback through the audio
     * manager.
     */
    public void stopAndClearAudio(IAudioController controller, Context context) {
        audioPlayStatusMap.remove(controller);
        AudioPlayManager.instance().stopAnyway(context);
    }

    /**
     * Replaces any earlier hook; passing null turns the pre-send step off.
     */
    public void setMessageSendCallBack(CTChatMessageSendCallBack callBack) {
        messageSendCallBack = callBack;
    }

}
