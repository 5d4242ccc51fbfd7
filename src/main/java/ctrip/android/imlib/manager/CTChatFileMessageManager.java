/*
 * Sends image, card-with-image and voice chat messages by saving each to the local message
 * database, making sure a conversation row exists, uploading the local file, and then rewriting
 * the message content with the returned server path before sending it. The send goes either
 * straight through the IXmppFacade or, when isABTest is true, through the chat message manager or
 * the private sendMessage helper. Upload results arrive later through the uploader callback's
 * complete(), so the public methods return before the final status is known. On success the
 * message is sent and its row rewritten; on any failure the message is marked ERROR in memory,
 * reported through the result callback, and stored as ERROR by doSendMessageFailed. Each entry
 * point casts getContent() to one fixed content type, so the caller must pass a matching message.
 */
package ctrip.android.imlib.manager;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatSendMessageCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.chatenum.MessageStatus;
import ctrip.android.imlib.framework.chatdb.store.CTChatConversationDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatMessageDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatUserInfoDbStore;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.network.request.CTChatRequestAPI;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.service.aidl.IXmppFacade;
import ctrip.android.imlib.utils.CTChatLogWriteUtil;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.ImageUtils;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.android.imlib.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds only static helpers and no fields, so all state travels in the message object and in the
 * final parameters captured by the upload callbacks.
 */
public class CTChatFileMessageManager {
    /**
     *  sendMessageAfter check:
     *      insert locaDB-->send succ||send failure
     *                  -->upload file failure.
     */

    public static void doCardMessageImageUpload(final IXmppFacade xmppManager, final boolean isABTest, String imagePath, final CTChatMessage ctChatMessage,
                                                final CTChatSendMessageCallBack resultCallback, final CTChatClient.ConversationObserver conversationObserver){
        if (TextUtils.isEmpty(imagePath)){
            // The cast requires the message content to be a card; any other content type throws
            // here.
            CTChatCardMessage imageMessage = (CTChatCardMessage)ctChatMessage.getContent();
            if (imageMessage != null && !TextUtils.isEmpty(imageMessage.getClickUrl()) && imageMessage.getClickUrl().startsWith("file://")) {
                imagePath = imageMessage.getClickUrl();
            } else {
                sendMessage(xmppManager, isABTest, ctChatMessage, resultCallback, conversationObserver);
                return;
            }
        }

        // The start time is read inside process(), so each logged duration covers the database
        // insert and notification as well as the upload up to that progress report.
        long beginTime = System.currentTimeMillis();
        // 将消息对象持久化到数据库
        CTChatMessageDbStore.instance().insertMessage(ctChatMessage);
        // Listeners are told about the message before the upload starts; the insert at the end of
        // complete() later rewrites the same row with the final content and status.
        CTChatClient.notifyConversation(ctChatMessage);
        final String localFilePath = imagePath.startsWith("file://")? imagePath.substring("file://".length()) : imagePath;

        // A one-element list, so only index 0 of the result list is read in complete().
        List<String> files = Arrays.asList(localFilePath);
        CTChatRequestAPI.uploadImageFileList(files, new CtripFileUploader.UploadFileListCallBack() {
            @Override
            public void process(CtripFileUploader.UploadResultInfo uploadResultInfo) {
                CTChatLogWriteUtil.logApiPerformance("ImageUpload", beginTime, 0);
            }

            @Override
            public void complete(ArrayList<CtripFileUploader.UploadResultInfo> infoList) {
                // Any non-empty result list is accepted here, whereas uploadPicture and
                // uploadVoice require exactly as many results as files requested.
                if (infoList != null && infoList.size() > 0) {
                    try {
                        CtripFileUploader.UploadResultInfo uploadResultInfo = infoList.get(0);
                        if (uploadResultInfo.uploadResult) {
                            String remoteFilePath = null;
                            BitmapFactory.Options options = ImageUtils.getImageOpts(localFilePath);
                            String thumbnailSizeForServer = ImageUtils.getThumbnailSizeForServer(localFilePath);
                            String remoteFilePathThumbnail = null;

                            String servicePath = infoList.get(0).remoteFilePath;
                            LogUtils.d("uploadPicture servicePath---" + servicePath);
                            remoteFilePath = servicePath;
                            // The thumbnail URL is built by inserting the server size suffix
                            // before the last dot: with servicePath "h/p/a.jpg" and suffix "X" the
                            // result is "h/p/aX.jpg"; a path without a dot leaves it null.
                            if (!TextUtils.isEmpty(servicePath) && servicePath.contains(".")) {
                                int index = servicePath.lastIndexOf(".");
                                remoteFilePathThumbnail = servicePath.substring(0, index) + thumbnailSizeForServer + servicePath.substring(index, servicePath.length());
                                LogUtils.d("uploadPicture thumbnailUrlBody---" + remoteFilePathThumbnail);
                            }

                            // Both the image URL and the click URL are replaced by the server
                            // path, so the card stops referring to the local file.
                            CTChatCardMessage imageMessage = (CTChatCardMessage)ctChatMessage.getContent();
                            imageMessage.setImageUrl(remoteFilePath);
                            imageMessage.setClickUrl(remoteFilePath);
                            ctChatMessage.setContent(imageMessage);

                            // The direct facade send skips the insert and the SENDING callback;
                            // the isABTest branch goes through sendMessage, which inserts the row
                            // again, reports SENDING and notifies the observer.
                            if (!isABTest) {
                                xmppManager.sendMessage(ctChatMessage);
                            } else {
                                CTChatFileMessageManager.sendMessage(xmppManager, isABTest, ctChatMessage, resultCallback, conversationObserver);
                            }
                        } else {
                            // An upload that reports failure ends the same way as an exception or
                            // an empty result: ERROR on the object, an ERROR callback, and the
                            // ERROR extend status written to the database.
                            ctChatMessage.setSendStatus(MessageSendStatus.ERROR);
                            resultCallback.onSent(ctChatMessage, MessageSendStatus.ERROR, "sendMessage onFailure:--uploadResultInfo.uploadResult: false");
                            // 修改消息状态为发送失败
                            CTChatFileMessageManager.doSendMessageFailed(ctChatMessage);
                        }
                    } catch (Exception ex) {
                        // Catches anything thrown while building URLs or sending, including
                        // failures from the facade call, so every problem after a successful
                        // upload still ends in the ERROR path.
                        ctChatMessage.setSendStatus(MessageSendStatus.ERROR);
                        resultCallback.onSent(ctChatMessage, MessageSendStatus.ERROR, "sendMessage onFailure:--exception:");
                        CTChatFileMessageManager.doSendMessageFailed(ctChatMessage);
                    }
                } else {
                    ctChatMessage.setSendStatus(MessageSendStatus.ERROR);
                    resultCallback.onSent(ctChatMessage, MessageSendStatus.ERROR, "sendMessage onFailure");
                    CTChatFileMessageManager.doSendMessageFailed(ctChatMessage);
                }

                // 更新消息状态
                CTChatMessageDbStore.instance().insertMessage(ctChatMessage);
            }
        });
    }

    public static void doImageMessageUpload(final IXmppFacade xmppManager, final boolean isABTest, final CTChatMessage message, final CTChatSendMessageCallBack resultCallback,
                                                final CTChatClient.ConversationObserver conversationObserver){
        // The type string is stored in any new conversation row and passed to requestPartnerInfo;
        // conversation types other than group_chat and chat map to "normal".
        String type;
        if (message.getConversationType() == ConversationType.group_chat) {
            type = "groupchat";
        } else if (message.getConversationType() == ConversationType.chat) {
            type = "chat";
        } else {
            type = "normal";
        }

        final CTChatImageMessage imageMessage = (CTChatImageMessage)message.getContent();
        final BitmapFactory.Options options;
        final String imagePath = imageMessage.getImagePath();
        String thumbPath = null;
        String remoteFilePath = null;
        final String imageUrl = imageMessage.getImageUrl();
        String thumbUrl = imageMessage.getThumbUrl();

        if (!TextUtils.isEmpty(imageUrl)) {
            if (imageUrl.startsWith("file://")) {
                remoteFilePath = imageUrl.substring(7);
                thumbPath = thumbUrl.substring(7);
                CTChatMessage messageTemp = null;
                // If the row already exists, the insert and conversation setup are skipped and the
                // upload starts at once.
                messageTemp = CTChatMessageDbStore.instance().messageForLocalId(message.getLocalId());
                if (messageTemp != null) {
                    resultCallback.onSent(message, MessageSendStatus.SENDING, "sending...");
                    CTChatClient.notifyConversation(message);
                    uploadPicture(xmppManager, isABTest, thumbPath, remoteFilePath, message, resultCallback);

                }else{
                    // The status is set before the insert so the stored row starts out as SENDING.
                    message.setSendStatus(MessageSendStatus.SENDING);
                    // 将消息对象持久化到数据库
                    CTChatMessageDbStore.instance().insertMessage(message);

                    /**
                     * 检查消息是否已插入数据库
                     */
                    messageTemp = CTChatMessageDbStore.instance().messageForLocalId(message.getLocalId());
                    // Reading the row back is the only check that the insert worked, since
                    // insertMessage returns nothing used here.
                    if (messageTemp != null) {
                        // An existing conversation only gets its last-activity time moved to this
                        // message's sent time; otherwise a new conversation row is built from the
                        // message.
                        CTConversationInfo ctConversationInfo = CTChatConversationDbStore.instance().conversationForId(message.getPartnerJId());
                        if (ctConversationInfo != null) {
                            // 更新会话的最后活动时间
                            CTChatConversationDbStore.instance().updateLastMsgAtForConversationId(
                                    message.getPartnerJId(), "" + message.getSentTime());
                        } else {
                            // The new conversation's type, biz type and times come from the
                            // message; a biz type that does not parse as an int becomes 0.
                            CTConversationInfo conversationInfo = new CTConversationInfo();
                            conversationInfo.setPartnerId(message.getPartnerJId());
                            conversationInfo.setOwnerId(message.getSenderJId());
                            conversationInfo.setType(type);
                            conversationInfo.setBizType(StringUtils.toInt(message.getBizType(), 0));
                            conversationInfo.setCreateTime("0");
                            conversationInfo.setLastActivityTime("" + message.getSentTime());

                            // Only one-to-one chats take their title and avatar from the cached
                            // user record; group and normal conversations get neither set here.
                            if ("chat".equalsIgnoreCase(type)) {
                                conversationInfo.setIsBlock(false);
                                CTChatUserInfo defaultUserInfo = CTChatUserInfoDbStore.instance().userForID(message.getPartnerJId());
                                if (defaultUserInfo != null) {
                                    String nickName = defaultUserInfo.getNick();
                                    if (TextUtils.isEmpty(nickName)) {
                                        // When the cached user has no nickname, the title falls
                                        // back to the value CommonUtil.encryptUID derives from the
                                        // partner id.
                                        nickName = CommonUtil.encryptUID(message.getPartnerJId());
                                    }
                                    conversationInfo.setTitle(nickName);

                                    String avatar = defaultUserInfo.getPortraitUrl();
                                    // An empty portrait URL leaves the avatar unset instead of
                                    // storing an empty string.
                                    if (!TextUtils.isEmpty(avatar)) {
                                        conversationInfo.setAvatarUrl(avatar);
                                    }
                                } else {
                                    // With no cached user, title and avatar are set to empty
                                    // strings; the partner info request that follows passes a null
                                    // callback, so nothing here waits for it.
                                    conversationInfo.setAvatarUrl("");
                                    conversationInfo.setTitle("");
                                }
                            }
                            // 将会话保存到数据库
                            CTChatConversationDbStore.instance().insertConversation(conversationInfo);
                            // sync partner info
                            CTChatRequestAPI.requestPartnerInfo(type, message.getPartnerJId(), null);
                        }

                        // Notification and the SENDING callback come before the upload; the final
                        // SENDING-to-sent or ERROR outcome is reported later from uploadPicture's
                        // callback.
                        CTChatClient.notifyConversation(message);
                        resultCallback.onSent(message, MessageSendStatus.SENDING, "sending...");
                        uploadPicture(xmppManager, isABTest, thumbPath, remoteFilePath, message, resultCallback);

                    } else {
                        message.setSendStatus(MessageSendStatus.ERROR);
                        resultCallback.onSent(message, MessageSendStatus.ERROR, "insert local db failed");
                    }
                }
            } else {
                // An already hosted image needs no upload, so only the message itself is sent.
                try {
                    resultCallback.onSent(message, MessageSendStatus.SENDING, "sending...");
                    // With an empty or "-1" local id neither branch runs, so the SENDING report is
                    // the last callback from this method.
                    if (!TextUtils.isEmpty(message.getLocalId()) && !"-1".equals(message.getLocalId())) {
                        CTChatMessage messageTemp = CTChatMessageDbStore.instance().messageForLocalId(message.getLocalId());
                        // A stored message is sent as is, while an unstored one goes through
                        // sendMessage so it is inserted first.
                        if (messageTemp != null) {
                            if (!isABTest) {
                                xmppManager.sendMessage(message);
                            } else {
                                CTChatMessageManager.getInstance(CommonUtil.getContext()).sendMessage(message, resultCallback);
                            }
                        } else {
                            sendMessage(xmppManager, isABTest, message, resultCallback, conversationObserver);
                        }
                    }
                } catch (Exception e) {
                    // Any exception marks the message ERROR both on the object and in the
                    // database's extend status.
                    LogUtils.e("throw exception; message = " + e.getMessage());
                    message.setSendStatus(MessageSendStatus.ERROR);
                    resultCallback.onSent(message, MessageSendStatus.ERROR, "sendMessage onFailure:--exception:" + e.getMessage());

                    CTChatMessageDbStore.instance().updateLocalMesssageExtendStatusForConversationAndMsgId(
                            message.getPartnerJId(), message.getLocalId(),
                            MessageStatus.ERROR.getValue());
                }
            }
        } else {
            // An empty image path is reported as an error before anything is written to the
            // database, and the message's own status is left unchanged.
            if (TextUtils.isEmpty(imagePath)){
                resultCallback.onSent(message, MessageSendStatus.ERROR, "图片地址为空");
            } else{
                // 创建缩略图
                String timestamp = String.valueOf(System.currentTimeMillis());
                String thumbnailPath = ImageUtils.FILDER_PATH + File.separator + "im" + File.separator + "imgTmp" + timestamp + File.separator + "thumbnail_img_" + timestamp + ".jpg";
                // The returned path, not the requested one, becomes the thumbnail path used for
                // the URL, the size options and the later upload callback.
                thumbPath = ImageUtils.createThumbnail(imagePath, thumbnailPath);

                //创建上传图片
                String uploadPathImg = ImageUtils.FILDER_PATH + File.separator + "im" + File.separator + "imgTmp" + timestamp + File.separator + "upload_img_" + timestamp + ".jpg";
                // The returned upload copy is the file actually uploaded and stored as the image
                // path.
                remoteFilePath = ImageUtils.createUploadImage(imagePath, uploadPathImg, 204800);

                // 获得缩略图的宽度
                options = ImageUtils.getImageOpts(thumbPath);
                // 更新image消息对象中的缩略图片本地地址和URL
                imageMessage.setThumbUrl("file://" + thumbPath);
                imageMessage.setImageUrl("file://" + remoteFilePath);
                imageMessage.setImagePath(remoteFilePath);
                imageMessage.setThumbPath(thumbPath);
                // 将缩略图的宽度和高度保存进消息实体类
                imageMessage.setThumbWidth(options.outWidth);
                // Thumbnail dimensions come from the options read from the thumbnail file and are
                // saved before the insert, so the stored row has them from the start.
                imageMessage.setThumbHeight(options.outHeight);

                message.setContent(imageMessage);
                // 将消息对象持久化到数据库
                CTChatMessageDbStore.instance().insertMessage(message);
                 /**
                  * 检查消息是否已插入数据库
                  */
                CTChatMessage messageTemp = CTChatMessageDbStore.instance().messageForLocalId(message.getLocalId());
                if (messageTemp != null) {
                    CTConversationInfo ctConversationInfo = CTChatConversationDbStore.instance().conversationForId(message.getPartnerJId());
                    if (ctConversationInfo != null) {
                        // 更新会话的最后活动时间
                        CTChatConversationDbStore.instance().updateLastMsgAtForConversationId(
                                message.getPartnerJId(), "" + message.getSentTime());
                    } else {
                        CTConversationInfo conversationInfo = new CTConversationInfo();
                        conversationInfo.setPartnerId(message.getPartnerJId());
                        conversationInfo.setOwnerId(message.getSenderJId());
                        conversationInfo.setType(type);
                        conversationInfo.setBizType(StringUtils.toInt(message.getBizType(), 0));
                        conversationInfo.setCreateTime("0");
                        conversationInfo.setLastActivityTime("" + message.getSentTime());

                        if ("chat".equalsIgnoreCase(type)) {
                            conversationInfo.setIsBlock(false);
                            CTChatUserInfo defaultUserInfo = CTChatUserInfoDbStore.instance().userForID(message.getPartnerJId());
                            if (defaultUserInfo != null) {
                                String nickName = defaultUserInfo.getNick();
                                if (TextUtils.isEmpty(nickName)) {
                                    nickName = CommonUtil.encryptUID(message.getPartnerJId());
                                }
                                conversationInfo.setTitle(nickName);

                                String avatar = defaultUserInfo.getPortraitUrl();
                                if (!TextUtils.isEmpty(avatar)) {
                                    conversationInfo.setAvatarUrl(avatar);
                                }
                            } else {
                                conversationInfo.setAvatarUrl("");
                                conversationInfo.setTitle("");
                            }
                        }
                        // 将会话保存到数据库
                        CTChatConversationDbStore.instance().insertConversation(conversationInfo);
                        // sync partner info
                        CTChatRequestAPI.requestPartnerInfo(type, message.getPartnerJId(), null);
                    }

                    CTChatClient.notifyConversation(message);
                    resultCallback.onSent(message, MessageSendStatus.SENDING, "sending...");
                    // The upload copy and thumbnail path are handed on; the method returns before
                    // the upload finishes.
                    uploadPicture(xmppManager, isABTest, thumbPath, remoteFilePath, message, resultCallback);

                } else {
                    // A failed insert stops the send here with no upload and no database status
                    // update.
                    message.setSendStatus(MessageSendStatus.ERROR);
                    resultCallback.onSent(message, MessageSendStatus.ERROR, "insert local db failed");
                }
            }
        }
    }

    /**
     * Inserts the message into the local db and, if the insert succeeded, sends it.
     */
    private static void sendMessage(final IXmppFacade xmppManager, final boolean isABTest, final CTChatMessage ctMessage, final CTChatSendMessageCallBack resultCallback, final CTChatClient.ConversationObserver conversationObserver) {
        // 调用插入数据库会话的方法，并对插入结果进行判断
        CTChatMessageDbStore.instance().insertMessage(ctMessage);

        // The read-back decides success; a missing row means nothing is sent and the message is
        // reported as ERROR.
        CTChatMessage messageTemp = CTChatMessageDbStore.instance().messageForLocalId(ctMessage.getLocalId());
        if (messageTemp != null) {
            try {
                // 更新会话的最后活动时间
                CTChatConversationDbStore.instance().updateLastMsgAtForConversationId(
                        ctMessage.getPartnerJId(), "" + ctMessage.getSentTime());
                // SENDING is reported before the send call, so a send that throws turns into an
                // ERROR callback after it.
                resultCallback.onSent(ctMessage, MessageSendStatus.SENDING, "sending...");
                // The same isABTest switch used after uploads: false sends through the facade,
                // true hands the message and callback to the chat message manager.
                if (!isABTest) {
                    xmppManager.sendMessage(ctMessage);
                } else {
                    CTChatMessageManager.getInstance(CommonUtil.getContext()).sendMessage(ctMessage, resultCallback);
                }

                // Observer errors are only logged in their own try, so a failed notification
                // cannot turn a sent message into ERROR.
                try {
                    if (conversationObserver != null) {
                        // The conversation is fetched again after the last-activity update, so the
                        // observer sees the new time.
                        CTConversationInfo conversationInfo = CTChatConversationDbStore.instance().conversationForId(ctMessage.getPartnerJId());
                        conversationObserver.notifyConversation(conversationInfo);
                    } else {
                        LogUtils.d("sendMessage conversationObserver is null");
                    }
                } catch (Exception e) {
                    LogUtils.d("send message notify conversation state change error; " + e.getMessage());
                }

            } catch (Exception ex) {
                // Unlike the upload failures, this path does not write ERROR to the database's
                // extend status.
                ctMessage.setSendStatus(MessageSendStatus.ERROR);
                resultCallback.onSent(ctMessage, MessageSendStatus.ERROR, "sendMessage error:--exception:");
            }

            // Runs whether the send threw or not, so listeners see the message in its final
            // in-memory status.
            CTChatClient.notifyConversation(ctMessage);

        } else {
            // An insert that cannot be read back is reported as ERROR without any send attempt.
            ctMessage.setSendStatus(MessageSendStatus.ERROR);
            resultCallback.onSent(ctMessage, MessageSendStatus.ERROR, "insert local db failed");
        }
    }

    /**
     * Uploads the prepared image copy. On success it points imageUrl at the server path and
     * thumbUrl at a size-suffixed variant, sends, then records the thumbnail dimensions and
     * rewrites the database row. thumbnailPath is never uploaded; it only supplies the size suffix
     * and dimensions.
     */
    private static void uploadPicture(final IXmppFacade xmppManager, final boolean isABTest, final String thumbnailPath, final String remoteFilePath, final CTChatMessage ctChatMessage,
                                      final CTChatSendMessageCallBack resultCallback) {
        List<String> files = new ArrayList<>();
        files.add(remoteFilePath);
        // completeCount is 1 here, so complete() treats an empty or longer result list as a
        // failure.
        final int completeCount = files.size();

        CTChatRequestAPI.uploadImageFileList(files, new CtripFileUploader.UploadFileListCallBack() {
            @Override
            public void process(CtripFileUploader.UploadResultInfo uploadResultInfo) {
                LogUtils.d("uploadPicture process--uploadResult-" + uploadResultInfo.uploadResult);
            }

            @Override
            public void complete(ArrayList<CtripFileUploader.UploadResultInfo> infoList) {
                LogUtils.d("uploadPicture complete--infoList-" + (infoList == null ? 0 : infoList.size()));
                if (infoList != null && completeCount == infoList.size()) {
                    try {
                        CtripFileUploader.UploadResultInfo uploadResultInfo = infoList.get(0);
                        if (uploadResultInfo.uploadResult) {
                            // Options and the server size suffix are both derived from the local
                            // thumbnail file, so that file must still exist when the upload
                            // finishes.
                            BitmapFactory.Options options = ImageUtils.getImageOpts(thumbnailPath);
                            String thumbnailSizeForServer = ImageUtils.getThumbnailSizeForServer(thumbnailPath);
                            String remoteFilePathThumbnail = null;

                            String servicePath = infoList.get(0).remoteFilePath;
                            LogUtils.d("uploadPicture servicePath---" + servicePath);
                            // Same suffix rule as for cards: servicePath "img/abc.jpg" with suffix
                            // "S" gives thumbUrl "img/abcS.jpg", and a path with no dot leaves
                            // thumbUrl null.
                            if (!TextUtils.isEmpty(servicePath) && !TextUtils.isEmpty(servicePath) && servicePath.contains(".")) {
                                int index = servicePath.lastIndexOf(".");
                                remoteFilePathThumbnail = servicePath.substring(0, index) + thumbnailSizeForServer + servicePath.substring(index, servicePath.length());
                                LogUtils.d("uploadPicture thumbnailUrlBody---" + remoteFilePathThumbnail);
                            }

                            CTChatImageMessage imageMessage = (CTChatImageMessage)ctChatMessage.getContent();
                            imageMessage.setImageUrl(servicePath);
                            imageMessage.setThumbUrl(remoteFilePathThumbnail);
                            ctChatMessage.setContent(imageMessage);

                            // The message is sent with the server URLs already set, so the
                            // receiver never sees local paths.
                            if (!isABTest) {
                                xmppManager.sendMessage(ctChatMessage);
                            } else {
                                CTChatMessageManager.getInstance(CommonUtil.getContext()).sendMessage(ctChatMessage, resultCallback);
                            }

                            // Dimensions are set after the send and then saved by the insert
                            // below; on the fresh-image path they were already set before the
                            // first insert.
                            imageMessage.setThumbWidth(options.outWidth);
                            imageMessage.setThumbHeight(options.outHeight);

                            // 将imageurl、thumbUrl保存进数据库
                            CTChatMessageDbStore.instance().insertMessage(ctChatMessage);
                        } else {
                            // Failure handling matches the card upload: ERROR on the object, an
                            // ERROR callback, then ERROR written to the database.
                            ctChatMessage.setSendStatus(MessageSendStatus.ERROR);
                            resultCallback.onSent(ctChatMessage, MessageSendStatus.ERROR, "sendMessage onFailure:--uploadResultInfo.uploadResult: false");
                            CTChatFileMessageManager.doSendMessageFailed(ctChatMessage);
                        }
                    } catch (Exception ex) {
                        // Exceptions from reading the thumbnail, building URLs or sending all end
                        // here with the same ERROR handling.
                        ctChatMessage.setSendStatus(MessageSendStatus.ERROR);
                        resultCallback.onSent(ctChatMessage, MessageSendStatus.ERROR, "sendMessage onFailure:--exception:");
                        CTChatFileMessageManager.doSendMessageFailed(ctChatMessage);
                    }
                } else {
                    // Reached for a null list or a size other than completeCount.
                    ctChatMessage.setSendStatus(MessageSendStatus.ERROR);
                    resultCallback.onSent(ctChatMessage, MessageSendStatus.ERROR, "sendMessage onFailure");
                    CTChatFileMessageManager.doSendMessageFailed(ctChatMessage);
                }
            }
        });
    }

    /**
     * update message send status in the local db to error
     * @param ctChatMessage
     */
    private static void doSendMessageFailed(CTChatMessage ctChatMessage) {
        // Writes ERROR to the stored extend status keyed by partner id and local id; callers set
        // the in-memory send status themselves.
        CTChatMessageDbStore.instance().updateLocalMesssageExtendStatusForConversationAndMsgId(ctChatMessage.getPartnerJId(), ctChatMessage.getLocalId(),
                MessageStatus.ERROR.getValue());
    }

    /**
     * Checks the audio content, inserts the message, makes sure a conversation row exists, reports
     * SENDING and starts the voice upload; the sent or failed outcome is reported later from
     * uploadVoice. The content is named imageMessage but must be a CTChatAudioMessage, or the cast
     * throws.
     */
    public static void doVoiceMessageUpload(final IXmppFacade xmppManager, final boolean isABTest, final CTChatMessage message, final CTChatSendMessageCallBack resultCallback){
        final CTChatAudioMessage imageMessage = (CTChatAudioMessage)message.getContent();
        final String voicePath = imageMessage.getPath();
        final int duration = imageMessage.getDuration();

        // An empty path or a duration of zero or less is rejected before any database write.
        if (TextUtils.isEmpty(voicePath)){
            resultCallback.onSent(message, MessageSendStatus.ERROR, "音频地址为空");
        } else if (duration <= 0){
            resultCallback.onSent(message, MessageSendStatus.ERROR, "音频时间<=0");
        } else {

            // The type is used only when a new conversation row is created and for the partner
            // info request.
            final String type;
            if (message.getConversationType() == ConversationType.group_chat) {
                type = "groupchat";
            } else if (message.getConversationType() == ConversationType.chat) {
                type = "chat";
            } else {
                type = "normal";
            }

            // 将消息对象持久化到数据库
            CTChatMessageDbStore.instance().insertMessage(message);
                /**
                 * 检查消息是否已插入数据库
                 */
            CTChatMessage messageTemp = CTChatMessageDbStore.instance().messageForLocalId(message.getLocalId());

            // As with images, reading the row back is the only check that the insert worked.
            if (messageTemp != null) {
                CTConversationInfo ctConversationInfo = CTChatConversationDbStore.instance().conversationForId(message.getPartnerJId());
                if (ctConversationInfo != null) {
                    // 更新会话的最后活动时间
                    CTChatConversationDbStore.instance().updateLastMsgAtForConversationId(
                            message.getPartnerJId(), message.getSentTime() + "");
                } else {
                    CTConversationInfo conversationInfo = new CTConversationInfo();
                    conversationInfo.setPartnerId(message.getPartnerJId());
                    conversationInfo.setOwnerId(message.getSenderJId());
                    conversationInfo.setType(type);
                    conversationInfo.setBizType(StringUtils.toInt(message.getBizType(), 0));
                    conversationInfo.setCreateTime("0");
                    conversationInfo.setLastActivityTime("" + message.getSentTime());

                    if ("chat".equalsIgnoreCase(type)) {
                        conversationInfo.setIsBlock(false);
                        CTChatUserInfo defaultUserInfo = CTChatUserInfoDbStore.instance().userForID(message.getPartnerJId());
                        if (defaultUserInfo != null) {
                            String nickName = defaultUserInfo.getNick();
                            if (TextUtils.isEmpty(nickName)) {
                                nickName = CommonUtil.encryptUID(message.getPartnerJId());
                            }
                            conversationInfo.setTitle(nickName);

                            String avatar = defaultUserInfo.getPortraitUrl();
                            if (!TextUtils.isEmpty(avatar)) {
                                conversationInfo.setAvatarUrl(avatar);
                            }
                        } else {
                            conversationInfo.setAvatarUrl("");
                            conversationInfo.setTitle("");
                        }
                    }

                    // 将会话保存到数据库
                    CTChatConversationDbStore.instance().insertConversation(conversationInfo);
                    // sync partner info
                    CTChatRequestAPI.requestPartnerInfo(type, message.getPartnerJId(), null);
                }

                CTChatClient.notifyConversation(message);
                resultCallback.onSent(message, MessageSendStatus.SENDING, "sending...");
                // The upload runs asynchronously, so this method returns after the SENDING
                // callback.
                uploadVoice(xmppManager, isABTest, voicePath, message, resultCallback);

            } else {
                message.setSendStatus(MessageSendStatus.ERROR);
                resultCallback.onSent(message, MessageSendStatus.ERROR, "insert local db failed");
            }
        }
    }

    /**
     * Uploads the voice file. On success it sets the audio URL and a file name taken from the
     * server path, sends the message, then rewrites the database row. Failures follow the same
     * three-step ERROR handling as images.
     */
    private static void uploadVoice(final IXmppFacade xmppManager, final boolean isABTest, final String voicePath, final CTChatMessage ctChatMessage,
                                    final CTChatSendMessageCallBack resultCallback) {
        List<String> files = new ArrayList<String>();
        files.add(voicePath);
        // completeCount is 1, so only a result list of exactly one entry counts as complete.
        final int completeCount = files.size();

        CTChatRequestAPI.uploadVoiceFileList(files, new CtripFileUploader.UploadFileListCallBack() {
            @Override
            public void process(CtripFileUploader.UploadResultInfo uploadResultInfo) {
                LogUtils.d("uploadVoice process--uploadResult-" + uploadResultInfo.uploadResult);
            }

            @Override
            public void complete(ArrayList<CtripFileUploader.UploadResultInfo> infoList) {
                LogUtils.d("uploadVoice complete--infoList-" + (infoList == null ? 0 : infoList.size()));
                if (infoList != null && completeCount == infoList.size()) {
                    try {
                        CtripFileUploader.UploadResultInfo uploadResultInfo = infoList.get(0);
                        if (uploadResultInfo.uploadResult) {
                            // The server path is used as is; unlike images, no thumbnail variant
                            // is derived.
                            String servicePath = uploadResultInfo.remoteFilePath;

                            CTChatAudioMessage audioMessage = (CTChatAudioMessage)ctChatMessage.getContent();
                            audioMessage.setUrl(servicePath);
                            // The file name is the last path segment without its extension:
                            // "h/v/rec01.amr" gives "rec01".
                            audioMessage.setFileName(getFileName(servicePath));
                            ctChatMessage.setContent(audioMessage);

                            // The same isABTest switch: the facade when false, the chat message
                            // manager with the callback when true.
                            if (!isABTest) {
                                xmppManager.sendMessage(ctChatMessage);
                            } else {
                                CTChatMessageManager.getInstance(CommonUtil.getContext()).sendMessage(ctChatMessage, resultCallback);
                            }

                            // 将音频url、文件名保存进数据库
                            CTChatMessageDbStore.instance().insertMessage(ctChatMessage);
                        } else {
                            ctChatMessage.setSendStatus(MessageSendStatus.ERROR);
                            resultCallback.onSent(ctChatMessage, MessageSendStatus.ERROR, "uploadVoice onFailure:--uploadResultInfo.uploadResult: false");
                            CTChatFileMessageManager.doSendMessageFailed(ctChatMessage);
                        }
                    } catch (Exception ex) {
                        ctChatMessage.setSendStatus(MessageSendStatus.ERROR);
                        // This failure message includes the exception text, unlike the image
                        // paths.
                        resultCallback.onSent(ctChatMessage, MessageSendStatus.ERROR, "uploadVoice onFailure:--exception:" + ex.getMessage());
                        CTChatFileMessageManager.doSendMessageFailed(ctChatMessage);
                    }
                } else {
                    ctChatMessage.setSendStatus(MessageSendStatus.ERROR);
                    resultCallback.onSent(ctChatMessage, MessageSendStatus.ERROR, "uploadVoice onFailure");

                    CTChatFileMessageManager.doSendMessageFailed(ctChatMessage);
                }
            }
        });
    }

    /**
     * Deletes the whole parent folder of the given path, not just the file:
     * "/a/imgTmp1000/upload_img_1000.jpg" removes "/a/imgTmp1000". This matches the per-send
     * folders built in doImageMessageUpload.
     */
    private static void deleteImageFile(String imagePath) {
        // Empty paths and paths with no "/" are ignored, so a bare file name never leads to a
        // folder being deleted.
        if (TextUtils.isEmpty(imagePath) || !imagePath.contains("/")) {
            return;
        }

        try {
            String filderPath = imagePath.substring(0, imagePath.lastIndexOf("/"));
            File file = new File(filderPath);
            CommonUtil.deleteFolderAndFile(file);
        } catch (Exception e) {
            // Deletion errors are logged and swallowed, so callers never see them.
            LogUtils.d("debug", "throw exception; message = ");
        }
    }

    /**
     * Returns the text between the last "/" and the last ".", or an empty string when the path is
     * empty or no such span exists.
     */
    private static String getFileName(String filePath) {
        String fileName = "";
        if (TextUtils.isEmpty(filePath)) {
            return fileName;
        }

        int startIndex = filePath.lastIndexOf("/");
        int endIndex = filePath.lastIndexOf(".");

        // Adding one skips the slash; when there is no slash, -1 becomes 0 and the name starts at
        // the beginning.
        startIndex +=1;

        // No dot, or a last dot before the last slash, gives an empty name: "/a.b/c" has start 5
        // and end 2, so it returns "".
        if (startIndex > endIndex || endIndex < 0){
            fileName = "";
        } else {
            fileName = filePath.substring(startIndex, endIndex);
        }

        return fileName;
    }
}
