/*
 * Assembles outgoing chat messages through one static factory per content kind. Each factory first
 * checks its required arguments and throws CTChatMessageException when one is missing. It then
 * takes a common skeleton from templateCTChatMessage and attaches the matching content object. The
 * skeleton stamps each message as outgoing and in the SENDING state, with a placeholder id. No
 * state is kept between calls.
 */
package ctrip.android.imlib;

import android.text.TextUtils;

import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageDirection;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.chatenum.SysMessageType;
import ctrip.android.imlib.exception.CTChatMessageException;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatRemindMessage;
import ctrip.android.imlib.model.CTChatSysMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.FileUtils;

/**
 * 构建器
 * 仅供外部构建发送消息使用
 *
 */
public class CTChatMessageBuilder {

    /**
     * Placeholder id stamped on each built message by templateCTChatMessage.
     */
    private final static String MSGID_DEFAULT = "-1";

    /**
     * 构建发送文字内容
     * @param conversationType
     * @param partnerJId
     * @param textMessage
     * @return
     */
    public static CTChatMessage createTextMessage(ConversationType conversationType,String partnerJId,String textMessage)
            throws CTChatMessageException{

        // TextUtils.isEmpty is true for both null and "", so a null or empty text or partner
        // rejects the call; for example, textMessage "" throws before any message object is made.
        if (conversationType == null || TextUtils.isEmpty(textMessage) || TextUtils.isEmpty(partnerJId)) {
            throw new CTChatMessageException("conversationType|partnerJId|content参数不能够为空");
        }

        // The template fills partner, direction, statuses and bizType; only the content set on the
        // next line differs between factories.
        CTChatMessage ctChatMessage = templateCTChatMessage(conversationType, partnerJId);
        ctChatMessage.setContent(CTChatTextMessage.obtain(textMessage));
        return ctChatMessage;
    }

    /**
     * 构建发送图片内容
     * @param conversationType
     * @param partnerJId
     * @param imageUrl
     * @return
     */
    public static CTChatMessage creatImageMessage(ConversationType conversationType,String partnerJId,String imageUrl)
            throws  CTChatMessageException{

        // Only emptiness of the url string is checked; its form is not validated here.
        if (conversationType == null || TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(partnerJId)) {
            throw new CTChatMessageException("conversationType|partnerJId|imagePath参数不能够为空");
        }

        CTChatMessage ctChatMessage = templateCTChatMessage(conversationType, partnerJId);
        ctChatMessage.setContent(CTChatImageMessage.obtain(imageUrl));
        return ctChatMessage;

    }

    /**
     * 创建一条包含本地图片的系统卡片消息
     * @param conversationType
     * @param partnerJId
     * @param title
     * @param content
     * @param clickUrl
     * @param localImageBase64
     * @return
     * @throws CTChatMessageException
     */
    public static CTChatMessage creatCardMessageWithLocalImage(ConversationType conversationType,String partnerJId,
                                                  String title,String content,String clickUrl,String localImageBase64)
            throws  CTChatMessageException{

        // content and localImageBase64 are optional; only type, partner, title and clickUrl must
        // be non-empty.
        if (conversationType == null || TextUtils.isEmpty(partnerJId) || TextUtils.isEmpty(title) || TextUtils.isEmpty(clickUrl)) {
            throw new CTChatMessageException("conversationType|partnerJId|title|clickUrl参数不能够为空");
        }

        CTChatMessage ctChatMessage = templateCTChatMessage(conversationType, partnerJId);
        // The image url slot is passed as null and the base64 slot is filled, so the card takes
        // its image from the supplied base64 string.
        ctChatMessage.setContent(CTChatCardMessage.obtain(title,content,null,clickUrl,localImageBase64));
        return ctChatMessage;

    }

    /**
     * 创建一条包含图片链接的卡片消息
     * @param conversationType
     * @param partnerJId
     * @param title
     * @param content
     * @param imageUrl
     * @param clickUrl
     * @return
     * @throws CTChatMessageException
     */
    public static CTChatMessage creatCardMessageWithImageUrl(ConversationType conversationType,String partnerJId,
                                                  String title,String content,String imageUrl,String clickUrl)
            throws  CTChatMessageException{

        if (conversationType == null || TextUtils.isEmpty(partnerJId) || TextUtils.isEmpty(title) || TextUtils.isEmpty(clickUrl)) {
            throw new CTChatMessageException("conversationType|partnerJId|title|clickUrl参数不能够为空");
        }

        CTChatMessage ctChatMessage = templateCTChatMessage(conversationType, partnerJId);
        // Same card content with the two image slots swapped: imageUrl goes in the third argument
        // and null in place of the base64 string.
        ctChatMessage.setContent(CTChatCardMessage.obtain(title,content,imageUrl,clickUrl,null));
        return ctChatMessage;

    }

    /**
     * 创建提醒消息
     * @param conversationType
     * @param partnerJId
     * @param sennderNickName
     * @param content
     * @param remindeUidList
     * @return
     * @throws CTChatMessageException
     */
    public static CTChatMessage creatRemindMessage(ConversationType conversationType,String partnerJId,
                                            String sennderNickName,String content,String remindeUidList)
            throws  CTChatMessageException{

        // The remind content may be empty; the sender nickname and the uid list may not.
        if (conversationType == null || TextUtils.isEmpty(partnerJId) ||
                TextUtils.isEmpty(sennderNickName) || TextUtils.isEmpty(remindeUidList))
        {
            throw new CTChatMessageException("conversationType|partnerJId|sennderNickName|remindeUidList参数不能够为空");
        }

        CTChatMessage ctChatMessage = templateCTChatMessage(conversationType, partnerJId);
        // The argument order differs from this method's own order: content comes first, then the
        // nickname, then the uid list.
        ctChatMessage.setContent(CTChatRemindMessage.obtain(content,sennderNickName,remindeUidList));
        return ctChatMessage;

    }

    /**
     * 创建自定义消息
     * @param conversationType
     * @param partnerJId
     * @param customStr
     * @return
     * @throws CTChatMessageException
     */
    public static CTChatMessage creatCustomMessage(ConversationType conversationType,String partnerJId,
                                            String customStr)
            throws  CTChatMessageException{

        // customStr is not checked and is passed through as given, null or empty included.
        if (conversationType == null || TextUtils.isEmpty(partnerJId)) {
            throw new CTChatMessageException("conversationType|partnerJId|content参数不能够为空");
        }

        CTChatMessage ctChatMessage = templateCTChatMessage(conversationType, partnerJId);
        ctChatMessage.setContent(CTChatCustomMessage.obtain(customStr));
        return ctChatMessage;

    }

    /**
     * 创建位置消息
     * @param conversationType
     * @param partnerJId
     * @param lng
     * @param lat
     * @param address
     * @param country
     * @return
     * @throws CTChatMessageException
     */
    public static CTChatMessage creatLocationMessage(ConversationType conversationType,String partnerJId,
                                                     double lng, double lat, String address,String country)
            throws  CTChatMessageException{

        // lng and lat are primitives, so they can never be null, and no range is enforced here;
        // address and country may be null.
        if (conversationType == null || TextUtils.isEmpty(partnerJId)) {
            throw new CTChatMessageException("conversationType|partnerJId|imagePath参数不能够为空");
        }

        CTChatMessage ctChatMessage = templateCTChatMessage(conversationType, partnerJId);
        ctChatMessage.setContent(CTChatLocationMessage.obtain(lng,lat,address,country));
        return ctChatMessage;

    }

    /**
     * 创建音频消息
     * @param conversationType
     * @param partnerJId
     * @param title
     * @param audioPath
     * @param duration
     * @param secret
     * @param ext
     * @return
     * @throws CTChatMessageException
     */
    public static CTChatMessage creatAudioMessage(ConversationType conversationType, String partnerJId,String title,
                                                  String audioPath, int duration, String secret,String ext)
            throws  CTChatMessageException{

        // This check covers type, path and duration only, and partnerJId is not checked in this
        // method. duration must be at least 1, so 0 or a negative value throws.
        if (conversationType == null || TextUtils.isEmpty(audioPath) || duration <= 0) {
            throw new CTChatMessageException("conversationType|audioPath|duration参数为空或者值错误");
        }

        CTChatMessage ctChatMessage = templateCTChatMessage(conversationType, partnerJId);
        // duration is already an int, so Math.round returns the same whole number; for example, 12
        // stays 12.
        CTChatAudioMessage audioMessage = CTChatAudioMessage.obtain(title,audioPath, Math.round(duration),secret,ext);
        // File name and size are read from the local audio path through FileUtils; the result for
        // a missing file depends on FileUtils.
        audioMessage.setFileName(FileUtils.getFileName(audioPath));
        audioMessage.setSize(FileUtils.getFileSize(audioPath));
        ctChatMessage.setContent(audioMessage);
        return ctChatMessage;
    }

    /**
     * 构建系统消息
     * @param conversationType
     * @param partnerJId
     * @param textMessage
     * @param type 系统指令
     * @return
     */
    public static CTChatMessage createSysMessage(ConversationType conversationType,String partnerJId,String textMessage,SysMessageType type)
            throws CTChatMessageException{

        // type is not checked, so a null SysMessageType is passed straight to
        // CTChatSysMessage.obtain.
        if (conversationType == null || TextUtils.isEmpty(textMessage) || TextUtils.isEmpty(partnerJId))
        {
            throw new CTChatMessageException("conversationType|partnerJId|content参数不能够为空");
        }

        CTChatMessage ctChatMessage = templateCTChatMessage(conversationType, partnerJId);
        ctChatMessage.setContent(CTChatSysMessage.obtain(textMessage,type));
        return ctChatMessage;
    }

    /**
     * Common skeleton for every factory above: a new outgoing message in the SENDING state, marked
     * READ, with the placeholder id and a bizType derived from the conversation type.
     */
    private static CTChatMessage templateCTChatMessage(ConversationType conversationType,String partnerJId) {

        CTChatMessage ctChatMessage = new CTChatMessage();
        ctChatMessage.setPartnerJId(partnerJId);
        ctChatMessage.setMessageId(MSGID_DEFAULT);
        ctChatMessage.setMessageDirection(MessageDirection.SEND);
        ctChatMessage.setConversationType(conversationType);
        ctChatMessage.setSendStatus(MessageSendStatus.SENDING);
        ctChatMessage.setReceivedStatus(MessageReceivedStatus.READ);

        // Group chats get bizType "1000" and every other conversation type gets "0"; for example,
        // a group_chat message ends up with bizType "1000".
        if( conversationType == ConversationType.group_chat )
        {
            ctChatMessage.setBizType( "1000" );
        }
        else
        {
            ctChatMessage.setBizType( "0" );
        }

        return ctChatMessage;

    }

}
