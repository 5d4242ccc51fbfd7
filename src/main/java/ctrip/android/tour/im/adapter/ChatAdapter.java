/*
 * Backs a chat ListView for both group and one-to-one conversations. It keeps its own copy of the
 * message list and maps each message to one of the TYPE_ row types through CommonUtils. For each
 * row it inflates a per-type layout once, stores a holder in the view tag, and rebinds that holder
 * on every getView call. Rows sent by the logged-in user show a send-status icon with a retry
 * hook; rows from others show a nickname, a leader badge and a spareImg button. Nicknames, avatar
 * URLs and leader uids are cached in three maps that fill lazily as rows are bound. Thumbnails
 * load through the Handler given at construction, audio rows drive playback through the chat
 * client proxy and ChatCopyManager, and taps open H5 pages or activities on the owning Activity.
 */
package ctrip.android.tour.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.imlib.CTChatMessageBuilder;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessagePlayStatus;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.model.CTChatCustomSysMessage;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatRemindMessage;
import ctrip.android.imlib.model.CTChatSysMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.tour.R;
import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.adapter.holder.AudioHolder;
import ctrip.android.tour.im.adapter.holder.BaseHolder;
import ctrip.android.tour.im.adapter.holder.CardHolder;
import ctrip.android.tour.im.adapter.holder.CardMsgGoodsHolder;
import ctrip.android.tour.im.adapter.holder.ImageHolder;
import ctrip.android.tour.im.adapter.holder.LocationHolder;
import ctrip.android.tour.im.adapter.holder.TextHolder;
import ctrip.android.tour.im.callback.CTChatLongClickImage;
import ctrip.android.tour.im.callback.CTChatSendCardCallBack;
import ctrip.android.tour.im.model.ChatMsgModel;
import ctrip.android.tour.im.model.UserIdentityDTO;
import ctrip.android.tour.im.ui.BaseChatActivity;
import ctrip.android.tour.im.ui.ChatActivity;
import ctrip.android.tour.im.ui.SpareActivity;
import ctrip.android.tour.im.utils.CTConstants;
import ctrip.android.tour.im.utils.ChatCommonFunction;
import ctrip.android.tour.im.utils.ChatCopyManager;
import ctrip.android.tour.im.utils.ChatJumpToH5Util;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.android.tour.im.utils.ChatRestConfig;
import ctrip.android.tour.im.utils.CommonUtils;
import ctrip.android.tour.im.utils.OverlayImageView;
import ctrip.android.view.gallery.GalleryHelper;
import ctrip.android.view.gallery.ImageItem;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.chat.CTChatClientProxy;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 群聊和私聊
 */

public class ChatAdapter extends BaseAdapter {
    /**
     * Used as the log tag when getView's outer catch reports a failed bind.
     */
    public static String TAG = "ChatAdapter";

    //消息视图类型
    private static final int TYPE_STATE_SYSTEM = 0;
    /**
     * These values make up the row-type space that ListView recycles by. getItemViewType returns
     * one of them through CommonUtils.parseViewTypeByCTChatMessage, and both switches in getView
     * branch on the same values. Android requires every returned type to lie in 0 to
     * getViewTypeCount() - 1. Value 14 has no constant, so a message mapped to it reaches the
     * default branches and shows the unsupported-type text.
     */
    private static final int TYPE_CUSTOM = 1;
    private static final int TYPE_SYS_STRING = 2;
    private static final int TYPE_TEXT_ME = 3;
    private static final int TYPE_TEXT_OTHER = 4;
    private static final int TYPE_PIC_ME = 5;
    private static final int TYPE_PIC_OTHER = 6;
    private static final int TYPE_MIXIMAGE_ME = 7;
    private static final int TYPE_MIXIMAGE_OTHER = 8;
    private static final int TYPE_REMIND_ME = 9;
    private static final int TYPE_REMIND_OTHER = 10;
    private static final int TYPE_LOCATION_ME = 11;
    private static final int TYPE_LOCATION_OTHER = 12;
    /**
     * Inflates a fixed layout with an empty holder; the binding switch has nothing to set for it.
     */
    private static final int TYPE_BOTTOM = 13;
    /**
     * Despite its name this is an ordinary row type. It renders the title of a
     * CTChatCustomSysMessage in the shared one-line layout.
     */
    private static final int TYPE_SYSTEM_MAX_COUNT = 15;
    private static final int TYPE_AUDIO_OTHER = 16;
    private static final int TYPE_AUDIO_ME = 17;
    private static final int TYPE_CARD_GOODS = 18;
    /**
     * Returned by getViewTypeCount. With a value of 19 the valid types run from 0 to 18, so adding
     * a type constant of 19 or more also means raising this number, or ListView's recycler will
     * reject the type.
     */
    private static final int TYPE_MAX_COUNT = 19;

    /**
     * Held as an Activity rather than a plain Context because getNickname posts through
     * runOnUiThread and sendSpareActivity calls startActivityForResult. It is also the context
     * handed to every H5 open and jump helper in the click listeners.
     */
    private Activity context;
    private LayoutInflater inflater;
    /**
     * Set through setTextChangeClickListener. While it is null, long presses on other users'
     * avatars are still consumed (the listeners return true) but trigger nothing.
     */
    private TextChangeClickListener itemPressAvatarListener;

    /**
     * Called on a long press of any picture thumbnail with the image view, the message and its
     * position. Both constructors store it, and the long-press listeners call it without a null
     * check, so the owner has to supply one.
     */
    private CTChatLongClickImage ctChatLongClickImage;

    //发送状态
    private Animation sendingAnimation;
    /**
     * Receives what=2 messages from picture and location rows. Each carries the target ImageView
     * as obj and the thumbnail URL under "url", so getView never loads those images itself. The
     * same Handler is passed to CommonUtils.setImageViewForURL for every avatar.
     */
    private Handler handler;
    //单聊对方 Id
    private String contactId;
    //发送卡片
    private CTChatSendCardCallBack ctChatSendCardCallBack;
    //发送失败点击重发
    private ErrorClickListener retryListener;

    //点击聊天人员头像跳转利用
    private String mGid;

    /**
     * Written only by showPopupWindow, together with popupWindowView.
     */
    private PopupWindow popupWindow;


    /**
     * The adapter's own list object. setDataSource clears and refills it rather than keeping the
     * caller's list, so later edits to the caller's list appear only after another setDataSource
     * call.
     */
    private List<CTChatMessage> messages = new ArrayList<CTChatMessage>();

    //增加用于昵称显示必备
    private HashMap<String, String> userNickNameMap;
    //头像
    private HashMap<String, String> userAvatarMap;
    //微领队判别存储属性，可以存放uid，也可以存这判别唯一值
    private HashMap<String, String> leaderUidMap;

    //微领队标识
    private ArrayList<UserIdentityDTO> userIdentityDTOArrayList;

    /**
     * When non-null, tapping the custom leader-tip message opens SpareActivity with type 3 and
     * this object as the "userIdentityDTO" extra.
     */
    private UserIdentityDTO userIdentityDTO;

    /**
     * The fallback for the custom leader-tip message. It is used, with type 2, only when
     * userIdentityDTO is null and this list has at least one element.
     */
    private ArrayList<ChatMsgModel> chatMsgModelArrayList;

    /**
     * The inflated content of the popup, built on each showPopupWindow call.
     */
    private View popupWindowView;

    /**
     * When non-empty, tapping any other user's avatar opens this single URL instead of the
     * per-sender profile page. The avatar listeners read the field at click time, so a change
     * takes effect without rebinding.
     */
    private String customerPath;
    /**
     * The same override for the logged-in user's own avatars, also read at click time.
     */
    private String userPath;


    //增加消息的最大最小显示格式
    private int mMaxItemWith;
    /**
     * Both bounds are set in the constructors from the screen width (15% and 70%) and feed the
     * audio bubble width formula in the two audio branches of getView.
     */
    private int mMinItemWith;

    /**
     * Group-chat form. It leaves contactId and ctChatSendCardCallBack unset; of all the code here,
     * only the goods-card send button reads those two. The nickname, avatar and leader caches
     * start empty and fill while rows bind.
     */
    public ChatAdapter(Activity context, Handler handler, String mGid, CTChatLongClickImage ctChatLongClickImage) {
        this.context = context;
        this.handler = handler;
        this.mGid = mGid;
        this.ctChatLongClickImage = ctChatLongClickImage;


        // The inflater and the rotation animation are created once. The single Animation instance
        // is started on every status icon that is in the SENDING state, so all spinning icons
        // share it.
        inflater = LayoutInflater.from(context);
        sendingAnimation = AnimationUtils.loadAnimation(context, R.anim.cttour_chat_chat_sending_rotate);
        userNickNameMap = new HashMap<String, String>();
        userAvatarMap = new HashMap<>();
        leaderUidMap = new HashMap<>();

        //获取屏幕宽度
        WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(outMetrics);
        // The width is read once from the default display's current metrics. Example: a 1080 px
        // wide screen gives mMaxItemWith = 756 and mMinItemWith = 162. Later size or orientation
        // changes don't update these values.
        mMaxItemWith = (int) (outMetrics.widthPixels * 0.7f);
        mMinItemWith = (int) (outMetrics.widthPixels * 0.15f);


    }

    /**
     * One-to-one form. It seeds the caches with the caller's known name and portrait for
     * contactId, so the first bind of that contact's rows can skip a lookup. contactId must be
     * non-null whenever userName or portraitUrl is non-empty, because toLowerCase is called on it.
     */
    public ChatAdapter(Activity context, Handler handler,
                       String contactId, CTChatSendCardCallBack ctChatSendCardCallBack,
                       String mGid, CTChatLongClickImage ctChatLongClickImage, String userName, String portraitUrl) {
        this.context = context;
        this.handler = handler;
        this.mGid = mGid;
        this.ctChatLongClickImage = ctChatLongClickImage;


        inflater = LayoutInflater.from(context);
        sendingAnimation = AnimationUtils.loadAnimation(context, R.anim.cttour_chat_chat_sending_rotate);
        userNickNameMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(userName))
            userNickNameMap.put(contactId.toLowerCase(), userName);
        userAvatarMap = new HashMap<>();
        if (!TextUtils.isEmpty(portraitUrl))
            userAvatarMap.put(contactId.toLowerCase(), portraitUrl);
        leaderUidMap = new HashMap<>();


        // contactId is the recipient used when the goods-card send button builds a card message;
        // ctChatSendCardCallBack receives that built message.
        this.contactId = contactId;
        this.ctChatSendCardCallBack = ctChatSendCardCallBack;

        //获取屏幕宽度
        WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(outMetrics);
        // Same width derivation as in the first constructor: 70% of the screen width for the
        // maximum and 15% for the minimum.
        mMaxItemWith = (int) (outMetrics.widthPixels * 0.7f);
        mMinItemWith = (int) (outMetrics.widthPixels * 0.15f);

    }

    public UserIdentityDTO getUserIdentityDTO() {
        return userIdentityDTO;
    }

    /**
     * No refresh is triggered here. The value is only read when the custom leader-tip message is
     * tapped.
     */
    public void setUserIdentityDTO(UserIdentityDTO userIdentityDTO) {
        this.userIdentityDTO = userIdentityDTO;
    }

    public ArrayList<UserIdentityDTO> getUserIdentityDTOArrayList() {
        return userIdentityDTOArrayList;
    }

    /**
     * A refresh is needed because other users' rows consult this list for the leader badge and
     * spareImg whenever the group-member lookup returns null. A uid already cached in leaderUidMap
     * keeps its badge, since that cache is never cleared.
     */
    public void setUserIdentityDTOArrayList(ArrayList<UserIdentityDTO> userIdentityDTOArrayList) {
        this.userIdentityDTOArrayList = userIdentityDTOArrayList;
        notifyDataSetChanged();
    }

    public ArrayList<ChatMsgModel> getChatMsgModelArrayList() {
        return chatMsgModelArrayList;
    }

    /**
     * No refresh is triggered. The list is read only when the leader-tip message is tapped and
     * userIdentityDTO is null.
     */
    public void setChatMsgModelArrayList(ArrayList<ChatMsgModel> chatMsgModelArrayList) {
        this.chatMsgModelArrayList = chatMsgModelArrayList;
    }

    /**
     * A null argument keeps the current rows but still notifies the list. A non-null list, even an
     * empty one, replaces every row.
     */
    public void setDataSource(List<CTChatMessage> data) {
        if (data != null) {
            messages.clear();
            messages.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 before any data arrives, since the list starts empty.
        return messages == null ? 0 : messages.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to BaseAdapter's default of 0, which is
        // TYPE_STATE_SYSTEM.
        if (null != messages && position < messages.size()) {
            return CommonUtils.parseViewTypeByCTChatMessage(messages.get(position));
        }

        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Fixed at 19 so that ListView keeps a separate recycle pool per type and never hands one
        // type's view to another type's binding code.
        return TYPE_MAX_COUNT;
    }

    @Override
    public Object getItem(int position) {
        // The position must be valid; List.get throws for an index outside the list.
        return messages == null ? null : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setDataSource calls.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Works in two phases. First, when there is no recycled view, it inflates the layout for
        // the row type and tags it with a matching holder. Then it always rebinds that holder.
        // Every listener is reassigned on each bind because the view may last have shown a
        // different message of the same type. Any exception ends the bind, is logged, and the view
        // is returned as far as it got.
        try {
            // The type is computed once and drives both switches. ListView only returns a recycled
            // view of the same type, so the holder cast in the binding switch matches what the
            // inflation switch stored.
            int type = getItemViewType(position);
            // The message content is cast to a concrete class per branch below. That works only as
            // long as CommonUtils maps each message class to the matching type.
            final CTChatMessage message = messages.get(position);
            final CTChatMessageContent messageContent = message.getContent();
            if (convertView == null) {
                switch (type) {
                    case TYPE_STATE_SYSTEM:
                        convertView = inflater.inflate(R.layout.cttour_chat_chat_msg_common, parent, false);
                        // TYPE_STATE_SYSTEM, TYPE_CUSTOM, TYPE_SYS_STRING, TYPE_SYSTEM_MAX_COUNT
                        // and unknown types all use the same one-line layout and a BaseHolder that
                        // holds only its TextView.
                        BaseHolder holdersys = new BaseHolder();
                        holdersys.text = (TextView) convertView.findViewById(R.id.chat_message_common);
                        convertView.setTag(holdersys);
                        break;


                    case TYPE_CUSTOM:
                        convertView = inflater.inflate(R.layout.cttour_chat_chat_msg_common, parent, false);
                        final BaseHolder holderlead = new BaseHolder();
                        holderlead.text = (TextView) convertView.findViewById(R.id.chat_message_common);
                        convertView.setTag(holderlead);

                        break;
                    case TYPE_SYS_STRING:
                        convertView = inflater.inflate(R.layout.cttour_chat_chat_msg_common, parent, false);
                        final BaseHolder holderlead5 = new BaseHolder();
                        holderlead5.text = (TextView) convertView.findViewById(R.id.chat_message_common);
                        convertView.setTag(holderlead5);

                        break;


                    case TYPE_TEXT_ME:
                    case TYPE_REMIND_ME:
                        // Self text and self remind rows share the layout and TextHolder. The
                        // remind binding below skips the context menu and the link formatting.
                        convertView = inflater.inflate(R.layout.cttour_chat_chat_msg_text_self, parent, false);
                        TextHolder holder1 = new TextHolder();
                        holder1.text = (TextView) convertView.findViewById(R.id.chat_message_text);
                        holder1.status = (ImageView) convertView.findViewById(R.id.chat_image_status);
                        holder1.avatar = (ImageView) convertView.findViewById(R.id.chat_image_avatar);
                        holder1.avatardirector = (LinearLayout) convertView.findViewById(R.id.chat_image_avatar_director);
                        convertView.setTag(holder1);
                        break;

                    case TYPE_TEXT_OTHER:
                    case TYPE_REMIND_OTHER:
                        // Other users' text rows add otherUid for the nickname and spareImg, which
                        // get no counterpart in self rows.
                        convertView = inflater.inflate(R.layout.cttour_chat_chat_msg_text_other, parent, false);
                        TextHolder holder2 = new TextHolder();
                        holder2.text = (TextView) convertView.findViewById(R.id.chat_message_text);
                        holder2.avatar = (ImageView) convertView.findViewById(R.id.chat_image_avatar_other);
                        holder2.otherUid = (TextView) convertView.findViewById(R.id.chat_other_uid_text);
                        holder2.avatardirector = (LinearLayout) convertView.findViewById(R.id.chat_image_avatar_other_director);
                        holder2.spareImg = (ImageView) convertView.findViewById(R.id.spare_img);
                        convertView.setTag(holder2);
                        break;

                    case TYPE_PIC_ME:
                        convertView = inflater.inflate(R.layout.cttour_chat_chat_msg_image_self, parent, false);
                        final ImageHolder holder3 = new ImageHolder();
                        // Only self picture rows look up a status view; other users' picture rows
                        // leave it unset.
                        holder3.image = (OverlayImageView) convertView.findViewById(R.id.chat_message_image_self);
                        holder3.status = (ImageView) convertView.findViewById(R.id.chat_image_image_status_self);
                        holder3.avatar = (ImageView) convertView.findViewById(R.id.chat_image_avatar_image_self);
                        holder3.avatardirector = (LinearLayout) convertView.findViewById(R.id.chat_image_avatar_image_director_self);
                        convertView.setTag(holder3);
                        break;

                    case TYPE_PIC_OTHER:
                        convertView = inflater.inflate(R.layout.cttour_chat_chat_msg_image_other, parent, false);
                        ImageHolder holder4 = new ImageHolder();
                        holder4.image = (OverlayImageView) convertView.findViewById(R.id.chat_message_image_other);
                        holder4.avatar = (ImageView) convertView.findViewById(R.id.chat_image_avatar_image_other);
                        holder4.otherImageUid = (TextView) convertView.findViewById(R.id.chat_other_uid_image);
                        holder4.avatardirector = (LinearLayout) convertView.findViewById(R.id.chat_image_avatar_image_director_other);
                        holder4.spareImg = (ImageView) convertView.findViewById(R.id.spare_img);
                        convertView.setTag(holder4);
                        break;

                    case TYPE_MIXIMAGE_ME://卡片消息
                        // The self card layout includes a send-status icon and the texttype label.
                        // The other-user card layout below reuses some of the same view ids.
                        convertView = inflater.inflate(R.layout.cttour_chat_chat_msg_miximage_self, parent, false);
                        CardHolder card = new CardHolder();
                        card.image = (ImageView) convertView.findViewById(R.id.chat_message_miximage_self);
                        card.texttips = (TextView) convertView.findViewById(R.id.chat_mix_msg_title);
                        card.textdesc = (TextView) convertView.findViewById(R.id.chat_mix_msg_desc);
                        card.texttype = (TextView) convertView.findViewById(R.id.chat_message_miximage_text_self);
                        card.linkCard = (RelativeLayout) convertView.findViewById(R.id.chat_message_miximage_self_ll);
                        card.status = (ImageView) convertView.findViewById(R.id.chat_image_miximage_status_self);
                        card.avatar = (ImageView) convertView.findViewById(R.id.chat_image_avatar_miximage_self);
                        card.avatardirector = (LinearLayout) convertView.findViewById(R.id.chat_image_avatar_miximage_director_self);
                        convertView.setTag(card);
                        break;

                    case TYPE_MIXIMAGE_OTHER://卡片消息
                        convertView = inflater.inflate(R.layout.cttour_chat_chat_msg_miximage_other, parent, false);
                        CardHolder cardo = new CardHolder();
                        cardo.image = (ImageView) convertView.findViewById(R.id.chat_message_miximage_self);
                        cardo.otherCardUid = (TextView) convertView.findViewById(R.id.chat_other_uid_miximage);
                        cardo.texttips = (TextView) convertView.findViewById(R.id.chat_mix_msg_title);
                        cardo.textdesc = (TextView) convertView.findViewById(R.id.chat_mix_msg_desc);
                        cardo.texttype = (TextView) convertView.findViewById(R.id.chat_message_miximage_text_self);
                        cardo.linkCard = (RelativeLayout) convertView.findViewById(R.id.chat_message_miximage_other);
                        cardo.avatar = (ImageView) convertView.findViewById(R.id.chat_image_avatar_miximage_other);
                        cardo.avatardirector = (LinearLayout) convertView.findViewById(R.id.chat_image_avatar_miximage_director_other);
                        cardo.spareImg = (ImageView) convertView.findViewById(R.id.spare_img);
                        convertView.setTag(cardo);
                        break;


                    case TYPE_LOCATION_ME:
                        convertView = inflater.inflate(R.layout.cttour_chat_chat_msg_location_self, parent, false);
                        LocationHolder holderLocationHolder = new LocationHolder();
                        holderLocationHolder.avatar = (ImageView) convertView.findViewById(R.id.chat_location_avatar_image_self);
                        holderLocationHolder.status = (ImageView) convertView.findViewById(R.id.chat_location_image_status_self);
                        holderLocationHolder.avatardirector = (LinearLayout) convertView.findViewById(R.id.chat_location_avatar_image_director_self);
                        holderLocationHolder.ivLocation = (ImageView) convertView.findViewById(R.id.chat_location_image_self);
                        holderLocationHolder.tvLocationAddress = (TextView) convertView.findViewById(R.id.chat_location_address_self);
                        convertView.setTag(holderLocationHolder);
                        break;


                    case TYPE_LOCATION_OTHER:
                        convertView = inflater.inflate(R.layout.cttour_chat_chat_msg_location_other, parent, false);
                        LocationHolder holderLocationHolderOther = new LocationHolder();
                        holderLocationHolderOther.otherLocationUid = (TextView) convertView.findViewById(R.id.chat_other_uid_location);
                        holderLocationHolderOther.avatar = (ImageView) convertView.findViewById(R.id.chat_location_avatar_image_other);
                        holderLocationHolderOther.avatardirector = (LinearLayout) convertView.findViewById(R.id.chat_location_avatar_image_director_other);
                        holderLocationHolderOther.ivLocation = (ImageView) convertView.findViewById(R.id.chat_location_image_other);
                        holderLocationHolderOther.tvLocationAddress = (TextView) convertView.findViewById(R.id.chat_location_address_other);
                        holderLocationHolderOther.spareImg = (ImageView) convertView.findViewById(R.id.spare_img);
                        convertView.setTag(holderLocationHolderOther);
                        break;

                    case TYPE_BOTTOM:
                        // This layout gets an empty holder because nothing on it is rebound.
                        convertView = inflater.inflate(R.layout.cttour_chat_chat_msg_common_cancle, parent, false);
                        BaseHolder holdercancle = new BaseHolder();
                        convertView.setTag(holdercancle);
                        break;


                    case TYPE_SYSTEM_MAX_COUNT:
                        convertView = inflater.inflate(R.layout.cttour_chat_chat_msg_common, parent, false);
                        final BaseHolder holderlead4 = new BaseHolder();
                        holderlead4.text = (TextView) convertView.findViewById(R.id.chat_message_common);
                        convertView.setTag(holderlead4);

                        break;


                    case TYPE_AUDIO_OTHER:
                        // Incoming voice rows carry an unread dot and a name text but no send
                        // status.
                        convertView = inflater.inflate(R.layout.cttour_chat_chat_msg_voice_other, parent, false);
                        AudioHolder holderAudOther = new AudioHolder();
                        holderAudOther.recorderLengthLayout = (FrameLayout) convertView.findViewById(R.id.recorder_length_other);
                        holderAudOther.recorderTimeTv = (TextView) convertView.findViewById(R.id.recorder_time_other);
                        holderAudOther.recorderAnimV = convertView.findViewById(R.id.id_recorder_anim_other);
                        holderAudOther.text = (TextView) convertView.findViewById(R.id.chat_other_user_name);
                        holderAudOther.avatar = (ImageView) convertView.findViewById(R.id.chat_voice_avatar_image_other);
                        holderAudOther.avatardirector = (LinearLayout) convertView.findViewById(R.id.chat_voice_avatar_image_director_other);
                        holderAudOther.spareImg = (ImageView) convertView.findViewById(R.id.spare_img);
                        holderAudOther.audio_unread_message = (ImageView) convertView.findViewById(R.id.audio_unread_message);
                        convertView.setTag(holderAudOther);
                        break;

                    case TYPE_AUDIO_ME:
                        // Outgoing voice rows carry a send-status icon but no name, unread dot or
                        // spareImg.
                        convertView = inflater.inflate(R.layout.cttour_chat_chat_msg_voice_self, parent, false);
                        AudioHolder holderAudioHolder = new AudioHolder();
                        holderAudioHolder.recorderLengthLayout = (FrameLayout) convertView.findViewById(R.id.recorder_length);
                        holderAudioHolder.recorderTimeTv = (TextView) convertView.findViewById(R.id.recorder_time);
                        holderAudioHolder.recorderAnimV = convertView.findViewById(R.id.id_recorder_anim);
                        holderAudioHolder.status = (ImageView) convertView.findViewById(R.id.chat_voice_image_status_self);
                        holderAudioHolder.avatar = (ImageView) convertView.findViewById(R.id.chat_voice_avatar_image_self);
                        holderAudioHolder.avatardirector = (LinearLayout) convertView.findViewById(R.id.chat_voice_avatar_image_director_self);
                        convertView.setTag(holderAudioHolder);
                        break;


                    case TYPE_CARD_GOODS://支持卡片消息的展示
                        // The goods card has a send button that builds and hands off a card
                        // message; it is the only reader of contactId and ctChatSendCardCallBack.
                        convertView = inflater.inflate(R.layout.cttour_msg_goods, parent, false);
                        CardMsgGoodsHolder cardMsgGoods = new CardMsgGoodsHolder();
                        cardMsgGoods.titleText = (TextView) convertView.findViewById(R.id.chat_msg_goods_title);
                        cardMsgGoods.image = (ImageView) convertView.findViewById(R.id.chat_msg_goods_img);
                        cardMsgGoods.descText = (TextView) convertView.findViewById(R.id.chat_msg_goods_desc);
                        //发送按钮
                        cardMsgGoods.sendBtn = (Button) convertView.findViewById(R.id.chat_msg_goods_btn);
                        cardMsgGoods.sendLinear = (LinearLayout) convertView.findViewById(R.id.send_linaer);
                        convertView.setTag(cardMsgGoods);
                        break;

                    default:
                        // Unknown types still get a TextView, so the default binding case can show
                        // the unsupported-type text.
                        convertView = inflater.inflate(R.layout.cttour_chat_chat_msg_common, parent, false);
                        BaseHolder holderDefault = new BaseHolder();
                        holderDefault.text = (TextView) convertView.findViewById(R.id.chat_message_common);
                        convertView.setTag(holderDefault);
                        break;

                }
            }
            switch (type) {
                case TYPE_STATE_SYSTEM:
                    // TYPE_STATE_SYSTEM rows hold a CTChatSysMessage whose plain content is shown
                    // as is.
                    BaseHolder holderSys = (BaseHolder) convertView.getTag();
                    holderSys.text.setText(((CTChatSysMessage) messageContent).getContent());
                    break;


                case TYPE_CUSTOM:
                    // Custom messages carry JSON. Only its "title" field is displayed, and
                    // "action" is a URL for one title variant. If parsing throws, the exception is
                    // printed and the text and listener keep whatever the recycled view had.
                    final BaseHolder holderleader = (BaseHolder) convertView.getTag();
                    try {
                        JSONObject jsonObject = new JSONObject(((CTChatCustomMessage) messageContent).getContent());
                        String content = jsonObject.optString("title");

                        // The first marker phrase switches the row to a link: the phrase is
                        // coloured blue and a tap opens the "action" URL. optString returns an
                        // empty string rather than null, so indexOf is safe here.
                        if (content.indexOf("旅友结伴") != -1) {
                            final String mateListUrl = jsonObject.optString("action") ;

                            SpannableStringBuilder builder = new SpannableStringBuilder(content);
                            int bstart = content.indexOf("旅友结伴");
                            // The span covers the phrase itself. For example, with the phrase
                            // starting at index 5, the span runs from 5 to 9 because the phrase is
                            // four characters long. EXCLUSIVE_EXCLUSIVE keeps text inserted at
                            // either edge uncoloured.
                            int bend = bstart + "旅友结伴".length();
                            ForegroundColorSpan blueForegroundColorSpan = new ForegroundColorSpan(Color.BLUE);
                            builder.setSpan(blueForegroundColorSpan, bstart, bend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holderleader.text.setText(builder);

                            // The listener is on the whole TextView, so a tap anywhere in the row
                            // opens the link, not just a tap on the coloured span.
                            holderleader.text.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CtripH5Manager.openUrl(context,mateListUrl,null);
                                }
                            });
                            //微领队配置
                        }
                        else if (!TextUtils.isEmpty(content) && content.indexOf("打赏给微领队") != -1) {
                            // The second marker phrase makes the row open SpareActivity with an
                            // empty uid, so sendSpareActivity skips its membership check. The type
                            // chosen at tap time is 3 when userIdentityDTO is set, otherwise 2
                            // when chatMsgModelArrayList has elements; with neither, the tap does
                            // nothing.
                            holderleader.text.setText(content);
                            holderleader.text.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (userIdentityDTO != null) {
                                        sendSpareActivity(mGid, "", 3);
                                    } else if (chatMsgModelArrayList != null && chatMsgModelArrayList.size() > 0) {

                                        sendSpareActivity(mGid, "", 2);
                                    }
                                }
                            });
                        } else {

                            holderleader.text.setText(content);
                            // Clearing the listener matters because this view may have been bound
                            // to a link variant before being recycled.
                            holderleader.text.setOnClickListener(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case TYPE_SYS_STRING:
                    System.out.println("TYPE_SYSTEM----------->");
                    BaseHolder holderString = (BaseHolder) convertView.getTag();
                    // Plain system strings may contain the settings marker phrase. In that case
                    // the phrase turns blue and the row opens the user edit page.
                    final String systemStringMsg = ((CTChatSysMessage) messageContent).getContent();
                    if (systemStringMsg.indexOf("去设置") != -1) {
                        SpannableStringBuilder builder = new SpannableStringBuilder(systemStringMsg);
                        int bstart = systemStringMsg.indexOf("去设置");
                        int bend = bstart + "去设置".length();
                        ForegroundColorSpan blueForegroundColorSpan = new ForegroundColorSpan(Color.BLUE);
                        builder.setSpan(blueForegroundColorSpan, bstart, bend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holderString.text.setText(builder);

                        holderString.text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //跳转个人设置界面
                                String userEditPath = TourConfig.getInstance().GetEnvH5URL() + "vacations/vtm/userEdit?fromsign=chat";
                                CtripH5Manager.openUrl(context,userEditPath,null);
                            }
                        });
                    } else {

                        holderString.text.setText(systemStringMsg);
                        // The listener is cleared for the same recycling reason as in the custom
                        // branch.
                        holderString.text.setOnClickListener(null);
                    }
                    break;

                case TYPE_TEXT_ME:
                    final TextHolder holder1 = (TextHolder) convertView.getTag();

                    // The raw content is set first; changeHttpURLView at the end of this branch
                    // then works on the same content.
                    holder1.text.setText(((CTChatTextMessage) messageContent).getContent());

                    // Long-pressing the text stores it in the static ChatActivity.CopyString, then
                    // adds one menu item (group 0, id 0, order 0). Code that handles that item can
                    // read the text from the static field.
                    holder1.text.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                        @Override
                        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                            ChatActivity.CopyString = holder1.text.getText().toString();
                            menu.add(0, 0, 0, "复制");
                        }
                    });

                    String messageSendFromUser2 = message.getSenderJId();


                    // The badge on the user's own avatar is decided only in group chats. The check
                    // goes in order: the leaderUidMap cache, then the group-member role from the
                    // chat client proxy (1 or 2 counts as a leader), then a comparison with the
                    // director parsed from the partner JID. Only positive results are cached, so
                    // the first own row pays for the lookup and later ones hit the map.
                    if (message.getConversationType() == ConversationType.group_chat) {
                        if (leaderUidMap.containsKey(ChatLoginUtil.getLoginUid())) {
                            holder1.avatardirector.setVisibility(View.VISIBLE);
                        } else {
                            try {
                                CTChatGroupMember ctChatGroupMember = CTChatClientProxy.
                                        getInstance("TL01").
                                        getGroupMember(mGid, ChatLoginUtil.getLoginUid());
                                if (ctChatGroupMember != null) {
                                    int userRole = ctChatGroupMember.getUserRole();
                                    if (userRole == 1 || userRole == 2) {
                                        leaderUidMap.put(ChatLoginUtil.getLoginUid(), ChatLoginUtil.getLoginUid());
                                        holder1.avatardirector.setVisibility(View.VISIBLE);
                                    } else {
                                        holder1.avatardirector.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    // When the proxy has no member record, the login uid is
                                    // compared case-insensitively with the value
                                    // ChatRestConfig.parseGroupDirector extracts for this
                                    // conversation's partner JID.
                                    if (ChatLoginUtil.getLoginUid().equalsIgnoreCase(ChatRestConfig.parseGroupDirector(context, message.getPartnerJId()))) {
                                        leaderUidMap.put(ChatLoginUtil.getLoginUid(), ChatLoginUtil.getLoginUid());
                                        holder1.avatardirector.setVisibility(View.VISIBLE);
                                    } else
                                        holder1.avatardirector.setVisibility(View.INVISIBLE);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }


                        }
                    }

                    //点击头像跳转个人中心页
                    holder1.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The own-profile target is resolved at tap time: userPath if set,
                            // otherwise the jump helper's self page.
                            if (!TextUtils.isEmpty(userPath)) {
                                CtripH5Manager.openUrl(context, userPath, null);
                            } else
                                ChatJumpToH5Util.jumpUserChatPage(context, null, null, "self");
                        }
                    });


                    // The avatar is keyed by sender JID. userAvatarMap is shared, so a portrait
                    // cached by getNickname or a constructor shows up here.
                    CommonUtils.setImageViewForURL(userAvatarMap, handler, context, holder1.avatar, messageSendFromUser2);

                    // Each send state sets both the icon and its animation. SENDING spins the
                    // shared animation. ERROR shows the error icon and makes it a retry button.
                    // SENT stops the spin and removes the icon. RCV only hides it.
                    if (MessageSendStatus.SENDING == message.getSendStatus()) {
                        holder1.status.setVisibility(View.VISIBLE);
                        holder1.status.setImageResource(R.drawable.common_icon_loading_v2);
                        holder1.status.startAnimation(sendingAnimation);
                    } else if (MessageSendStatus.ERROR == message.getSendStatus()) {
                        holder1.status.setVisibility(View.VISIBLE);
                        holder1.status.setImageResource(R.drawable.cttour_chat_chat_error);
                        holder1.status.clearAnimation();
                        // The retry callback receives the position and the message captured at
                        // bind time. Rebinding replaces the listener, so after a data change the
                        // values stay current.
                        holder1.status.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (retryListener != null)
                                    retryListener.onErrorClick(position, message);

                            }
                        });
                    } else if (MessageSendStatus.SENT == message.getSendStatus()) {
                        holder1.status.clearAnimation();
                        holder1.status.setVisibility(View.GONE);
                    } else if (MessageSendStatus.RCV == message.getSendStatus()) {
                        holder1.status.setVisibility(View.GONE);
                    }

                    // This self row uses changeHttpURLView, while incoming text rows use
                    // changeHttpOrTelURLView.
                    CommonUtils.changeHttpURLView(context, holder1.text, ((CTChatTextMessage) messageContent).getContent());
                    break;



                case TYPE_TEXT_OTHER:
                    final TextHolder holder2 = (TextHolder) convertView.getTag();
                    // Same copy hook as the self text row: the text goes into
                    // ChatActivity.CopyString before the single menu item is added.
                    holder2.text.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                        @Override
                        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                            ChatActivity.CopyString = holder2.text.getText().toString();
                            menu.add(0, 0, 0, "复制");
                        }
                    });

                    String senderJID = message.getSenderJId();
                    // For incoming rows the leader check runs whatever the conversation type. The
                    // order is the leaderUidMap cache, then the member role from the proxy, then
                    // the identity list. A leader gets both the badge and spareImg; anyone else
                    // gets an invisible badge and a gone spareImg.
                    if (leaderUidMap.containsKey(senderJID)) {
                        holder2.avatardirector.setVisibility(View.VISIBLE);
                        holder2.spareImg.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            CTChatGroupMember ctChatGroupMember = CTChatClientProxy.
                                    getInstance("TL01").
                                    getGroupMember(mGid, senderJID);
                            if (ctChatGroupMember != null) {
                                int userRole = ctChatGroupMember.getUserRole();
                                if (userRole == 1 || userRole == 2) {
                                    leaderUidMap.put(senderJID, senderJID);
                                    holder2.avatardirector.setVisibility(View.VISIBLE);
                                    holder2.spareImg.setVisibility(View.VISIBLE);
                                } else {
                                    holder2.spareImg.setVisibility(View.GONE);
                                    holder2.avatardirector.setVisibility(View.INVISIBLE);

                                }
                            } else {
                                // A uid-by-uid scan of the identity list. Example: list [A type 0,
                                // B type 2] with sender "b". A does not match, so both views are
                                // hidden. B matches case-insensitively with a non-zero type, so
                                // both views are shown, "b" is cached, and the loop stops. A
                                // sender matching nothing stays hidden.
                                if (userIdentityDTOArrayList != null && userIdentityDTOArrayList.size() > 0) {
                                    for (UserIdentityDTO userIdentityDTO : userIdentityDTOArrayList) {
                                        String uid = userIdentityDTO.getUid();
                                        if (!TextUtils.isEmpty(uid) && uid.toLowerCase().equals(senderJID.toLowerCase())) {
                                            if (userIdentityDTO.getIdentityType() != 0) {
                                                leaderUidMap.put(senderJID, senderJID);
                                                holder2.avatardirector.setVisibility(View.VISIBLE);
                                                holder2.spareImg.setVisibility(View.VISIBLE);
                                            } else {
                                                holder2.spareImg.setVisibility(View.GONE);
                                                holder2.avatardirector.setVisibility(View.INVISIBLE);
                                            }
                                            break;
                                        } else {
                                            holder2.spareImg.setVisibility(View.GONE);
                                            holder2.avatardirector.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                } else {
                                    holder2.spareImg.setVisibility(View.GONE);
                                    holder2.avatardirector.setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                    }
                    if (message.getConversationType() == ConversationType.group_chat) {

                        // Group nicknames come from the cache or from
                        // ChatCommonFunction.getNickNameUserGroup. Its result is cached as
                        // returned, even when empty, so the lookup runs once per sender.
                        if (userNickNameMap.containsKey(senderJID)) {
                            holder2.otherUid.setText(userNickNameMap.get(senderJID));
                        } else {
                            String nickname = ChatCommonFunction.getNickNameUserGroup(context, senderJID, message.getPartnerJId());
                            userNickNameMap.put(senderJID, nickname);
                            holder2.otherUid.setText(nickname);

                        }
                        // Group avatars open customerPath when set, otherwise the sender's page
                        // with the code "2" and the group id.
                        holder2.avatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //跳转
                                if (!TextUtils.isEmpty(customerPath)) {
                                    CtripH5Manager.openUrl(context, customerPath, null);
                                } else {
                                    ChatJumpToH5Util.jumpUserChatPage(context, senderJID, mGid, "2", "other");
                                }
                            }
                        });


                    } else
                    //单聊：从个人资料中读取对方名称
                    {
                        // In one-to-one chats a name that is empty or equal to the uid is replaced
                        // by ChatCommonFunction.encryptUID of the uid, so a raw id is never shown
                        // as the name.
                        if (userNickNameMap.containsKey(senderJID)) {
                            String otherNickName = userNickNameMap.get(senderJID);

                            if (TextUtils.isEmpty(otherNickName) || otherNickName.equalsIgnoreCase(senderJID)) {
                                holder2.otherUid.setText(ChatCommonFunction.encryptUID(senderJID));
                            } else
                                holder2.otherUid.setText(otherNickName);
                        } else {
                            // On a cache miss, getNickname runs inside the bind and may make up to
                            // five lookups. A hit caches the name and portrait and asks for a
                            // refresh; a miss is not cached, so the next bind of this row looks up
                            // again.
                            String otherNickName = getNickname(0, senderJID);

                            if (TextUtils.isEmpty(otherNickName) || otherNickName.equalsIgnoreCase(senderJID)) {
                                holder2.otherUid.setText(ChatCommonFunction.encryptUID(senderJID));
                            } else
                                holder2.otherUid.setText(otherNickName);

                        }


                        holder2.avatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(customerPath)) {
                                    CtripH5Manager.openUrl(context, customerPath, null);
                                } else {
                                    // One-to-one avatars use the code "0" instead of "2"; the rest
                                    // of the call is the same as in the group case.
                                    ChatJumpToH5Util.jumpUserChatPage(context, senderJID, mGid, "0", "other");
                                }

                            }
                        });
                    }

                    //长按左侧头像触发键盘再AT的功能
                    holder2.avatar.setOnLongClickListener(new View.OnLongClickListener() {
                        // Returning true consumes the long press so no click follows. The callback
                        // is skipped when the sender is the logged-in user, compared
                        // case-insensitively.
                        @Override
                        public boolean onLongClick(View v) {
                            //做键盘At功能
                            if (itemPressAvatarListener != null) {
                                if (!senderJID.equalsIgnoreCase(ChatLoginUtil.getLoginUid()))
                                    itemPressAvatarListener.onLongItemClickAvatar(senderJID);
                            }
                            return true;
                        }
                    });
                    CommonUtils.setImageViewForURL(userAvatarMap, handler, context, holder2.avatar, senderJID);

                    // Message text is rendered through the variant that also handles telephone
                    // links.
                    CommonUtils.changeHttpOrTelURLView(context, holder2.text, ((CTChatTextMessage) messageContent).getContent());

                    holder2.spareImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Type 1 passes the sender uid, so sendSpareActivity first checks that
                            // the sender is still in the group.
                            sendSpareActivity(mGid, senderJID, 1);
                        }
                    });


                    break;

                case TYPE_PIC_ME:
                    final ImageHolder holder3 = (ImageHolder) convertView.getTag();

                    final CTChatImageMessage imageMessage = ((CTChatImageMessage) messageContent);

                    // A fresh Message is built per bind. what=2, the thumbnail view as obj and the
                    // thumbnail URL in the bundle are all the supplied Handler gets for loading
                    // the picture.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = holder3.image;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("url", imageMessage.getThumbUrl());
                    msg.setData(mBundle);
                    handler.sendMessage(msg);


                    holder3.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The gallery list is rebuilt from all current messages on every tap.
                            // The tapped picture's index is then found by URL matching, so the
                            // gallery opens at this image among every picture in the chat.
                            ArrayList<ImageItem> imageItems = getImageItems();
                            GalleryHelper.zoomImageFromThumb(context, v, imageItems,
                                    getImageIndex(imageItems, imageMessage));

                        }
                    });
                    final View imageView = holder3.image;
                    holder3.image.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The long press hands the view, message and position to
                            // ctChatLongClickImage and consumes the event.
                            ctChatLongClickImage.onLongItemImageClick(imageView, message, position);
                            return true;
                        }
                    });


                    String messageSendFromUser3 = message.getSenderJId();

                    holder3.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(userPath)) {
                                CtripH5Manager.openUrl(context, userPath, null);
                            } else
                                ChatJumpToH5Util.jumpUserChatPage(context, null, null, "self");

                        }
                    });


                    CommonUtils.setImageViewForURL(userAvatarMap, handler, context, holder3.avatar, messageSendFromUser3);


                    // Same three-step group leader check for the user's own badge as in the self
                    // text row.
                    if (message.getConversationType() == ConversationType.group_chat) {
                        if (leaderUidMap.containsKey(ChatLoginUtil.getLoginUid())) {
                            holder3.avatardirector.setVisibility(View.VISIBLE);
                        } else {
                            try {
                                CTChatGroupMember ctChatGroupMember = CTChatClientProxy.
                                        getInstance("TL01").
                                        getGroupMember(mGid, ChatLoginUtil.getLoginUid());
                                if (ctChatGroupMember != null) {
                                    int userRole = ctChatGroupMember.getUserRole();
                                    if (userRole == 1 || userRole == 2) {
                                        leaderUidMap.put(ChatLoginUtil.getLoginUid(), ChatLoginUtil.getLoginUid());
                                        holder3.avatardirector.setVisibility(View.VISIBLE);
                                    } else {
                                        holder3.avatardirector.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    if (ChatLoginUtil.getLoginUid().equalsIgnoreCase(ChatRestConfig.parseGroupDirector(context, message.getPartnerJId()))) {
                                        leaderUidMap.put(ChatLoginUtil.getLoginUid(), ChatLoginUtil.getLoginUid());
                                        holder3.avatardirector.setVisibility(View.VISIBLE);
                                    } else
                                        holder3.avatardirector.setVisibility(View.INVISIBLE);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }


                        }
                    }


                    // Guards against a layout without a status view before touching it.
                    if (holder3.status != null) {
                        if (MessageSendStatus.SENDING == message.getSendStatus()) {
                            holder3.status.setVisibility(View.VISIBLE);
                            holder3.status.setImageResource(R.drawable.common_icon_loading_v2);
                            holder3.status.startAnimation(sendingAnimation);
                        } else if (MessageSendStatus.ERROR == message.getSendStatus()) {
                            holder3.status.setVisibility(View.VISIBLE);
                            holder3.status.setImageResource(R.drawable.cttour_chat_chat_error);
                            holder3.status.clearAnimation();
                            holder3.status.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (retryListener != null)
                                        retryListener.onErrorClick(position, message);
                                }
                            });
                        } else if (MessageSendStatus.SENT == message.getSendStatus()) {
                            holder3.status.clearAnimation();
                            // A sent picture makes its icon INVISIBLE, which keeps its space,
                            // while the text and card rows use GONE.
                            holder3.status.setVisibility(View.INVISIBLE);
                        } else if (MessageSendStatus.RCV == message.getSendStatus()) {
                            holder3.status.setVisibility(View.GONE);
                        }
                    }
                    break;


                case TYPE_PIC_OTHER:
                    final ImageHolder holder4 = (ImageHolder) convertView.getTag();
                    String senderJID4 = message.getSenderJId();

                    final CTChatImageMessage imageMessageother = ((CTChatImageMessage) messageContent);

                    Message msgo = new Message();
                    msgo.what = 2;
                    msgo.obj = holder4.image;
                    Bundle mBundleo = new Bundle();
                    mBundleo.putString("url", imageMessageother.getThumbUrl());
                    msgo.setData(mBundleo);
                    handler.sendMessage(msgo);


                    holder4.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<ImageItem> imageItems = getImageItems();
                            GalleryHelper.zoomImageFromThumb(context, v, imageItems,
                                    getImageIndex(imageItems, imageMessageother));
                        }
                    });

                    final View imageViewo = holder4.image;
                    holder4.image.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            ctChatLongClickImage.onLongItemImageClick(imageViewo, message, position);
                            return true;
                        }
                    });


                    // Same leader and spareImg decision as for incoming text. Here the proxy call
                    // is not wrapped in its own try, so a failure there ends the whole bind
                    // through getView's outer catch.
                    if (leaderUidMap.containsKey(senderJID4)) {
                        holder4.avatardirector.setVisibility(View.VISIBLE);
                        holder4.spareImg.setVisibility(View.VISIBLE);
                    } else {
                        CTChatGroupMember ctChatGroupMember = CTChatClientProxy.
                                getInstance("TL01").
                                getGroupMember(mGid, senderJID4);
                        if (ctChatGroupMember != null) {
                            int userRole = ctChatGroupMember.getUserRole();
                            if (userRole == 1 || userRole == 2) {
                                leaderUidMap.put(senderJID4, senderJID4);
                                holder4.avatardirector.setVisibility(View.VISIBLE);
                                holder4.spareImg.setVisibility(View.VISIBLE);
                            } else {
                                holder4.spareImg.setVisibility(View.GONE);
                                holder4.avatardirector.setVisibility(View.INVISIBLE);

                            }
                        } else {
                            if (userIdentityDTOArrayList != null && userIdentityDTOArrayList.size() > 0) {
                                for (UserIdentityDTO userIdentityDTO : userIdentityDTOArrayList) {
                                    String uid = userIdentityDTO.getUid();
                                    if (!TextUtils.isEmpty(uid) && uid.toLowerCase().equals(senderJID4.toLowerCase())) {
                                        if (userIdentityDTO.getIdentityType() != 0) {
                                            leaderUidMap.put(senderJID4, senderJID4);
                                            holder4.avatardirector.setVisibility(View.VISIBLE);
                                            holder4.spareImg.setVisibility(View.VISIBLE);
                                        } else {
                                            holder4.spareImg.setVisibility(View.GONE);
                                            holder4.avatardirector.setVisibility(View.INVISIBLE);
                                        }
                                        break;
                                    } else {
                                        holder4.spareImg.setVisibility(View.GONE);
                                        holder4.avatardirector.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } else {
                                holder4.spareImg.setVisibility(View.GONE);
                                holder4.avatardirector.setVisibility(View.INVISIBLE);
                            }
                        }
                    }


                    // Nickname display follows the same cache-then-lookup rules as incoming text
                    // rows, writing into otherImageUid.
                    if (message.getConversationType() == ConversationType.group_chat) {
                        String nickname;
                        if (userNickNameMap.containsKey(senderJID4)) {
                            nickname = userNickNameMap.get(senderJID4);

                        } else {
                            //做存储
                            nickname = ChatCommonFunction.getNickNameUserGroup(context, senderJID4, message.getPartnerJId());
                            userNickNameMap.put(senderJID4, nickname);
                        }
                        holder4.otherImageUid.setText(nickname);
                    } else
                    //单聊：从个人资料中读取对方名称
                    {
                        if (userNickNameMap.containsKey(senderJID4)) {
                            String otherNickName = userNickNameMap.get(senderJID4);
                            if (TextUtils.isEmpty(otherNickName) || otherNickName.equalsIgnoreCase(senderJID4)) {
                                holder4.otherImageUid.setText(ChatCommonFunction.encryptUID(senderJID4));
                            } else
                                holder4.otherImageUid.setText(otherNickName);

                        } else {
                            String otherNickName = getNickname(0, senderJID4);
                            if (TextUtils.isEmpty(otherNickName) || otherNickName.equalsIgnoreCase(senderJID4)) {
                                holder4.otherImageUid.setText(ChatCommonFunction.encryptUID(senderJID4));
                            } else
                                holder4.otherImageUid.setText(otherNickName);
                        }


                    }
                    // The profile code is chosen at tap time from the message's conversation type:
                    // "2" for group chats, "0" otherwise.
                    holder4.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转
                            if (!TextUtils.isEmpty(customerPath)) {
                                CtripH5Manager.openUrl(context, customerPath, null);
                            } else if (message.getConversationType() == ConversationType.group_chat) {
                                ChatJumpToH5Util.jumpUserChatPage(context, senderJID4, mGid, "2", "other");
                            } else
                                ChatJumpToH5Util.jumpUserChatPage(context, senderJID4, mGid, "0", "other");
                        }
                    });


                    //长按左侧头像触发键盘再AT的功能
                    holder4.avatar.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            //做键盘At功能
                            if (itemPressAvatarListener != null) {
                                if (!senderJID4.equalsIgnoreCase(ChatLoginUtil.getLoginUid()))
                                    itemPressAvatarListener.onLongItemClickAvatar(senderJID4);

                            }
                            return true;
                        }
                    });


                    // The sender's avatar comes from the shared cache, with the Handler passed
                    // along for loading.
                    CommonUtils.setImageViewForURL(userAvatarMap, handler, context, holder4.avatar, senderJID4);  //给头像赋值 默认


                    //跳转打赏界面
                    holder4.spareImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping spareImg opens SpareActivity with type 1 for this sender,
                            // subject to the group-membership check.
                            sendSpareActivity(mGid, senderJID4, 1);
                        }
                    });

                    break;
                /**
                 * NOTE: 卡片消息的展示
                 */
                case TYPE_MIXIMAGE_ME: {
                    // Own card rows: title, description and image come from the card message, and
                    // the click URL decides both the label and where a tap goes.
                    final CardHolder card = (CardHolder) convertView.getTag();
                    String senderIDS1 = message.getSenderJId();

                    final CTChatCardMessage ctChatCardMessage = ((CTChatCardMessage) messageContent);
                    String urlAvatar = null;
                    final String title;
                    String textdesc = null;
                    String textType = null;

                    final String jumpURL;

                    // When the content is null, title and jumpURL become null, and the setText
                    // calls below then clear the text views.
                    if (ctChatCardMessage != null) {
                        urlAvatar = ctChatCardMessage.getImageUrl();
                        title = ctChatCardMessage.getTitle();
                        textdesc = ctChatCardMessage.getContent();
                        textType = "推荐";
                        jumpURL = ctChatCardMessage.getClickUrl();
                    } else {
                        jumpURL = null;
                        title = null;
                    }

                    card.texttips.setText(title);
                    card.textdesc.setText(textdesc);
                    // A click URL starting with "gid=" marks a group invitation and gets the join
                    // label; any other value, null included, gets the default label.
                    if (jumpURL != null && jumpURL.startsWith("gid=")) {
                        textType = "加群";
                    } else {
                        textType = "推荐";
                    }
                    card.texttype.setText(textType);

                    card.linkCard.setLongClickable(true);
                    if (card.linkCard != null)
                        card.linkCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String maidian;

                                // Each card tap is logged before navigating. The event name
                                // depends on the conversation type, and the only parameter is the
                                // static BaseChatActivity.ChannelCode.
                                Map<String, Object> paramsFake = new HashMap();
                                paramsFake.put("ChannelCode", BaseChatActivity.ChannelCode);
                                if (message.getConversationType() == ConversationType.group_chat) {
                                    maidian = "im_groupchat_clickcard";
                                } else {
                                    maidian = "im_privatechat_clickcard";
                                }
                                CtripActionLogUtil.logCode(maidian, paramsFake);
                                // A group link is handled inside the app. For example, "gid=12345"
                                // gives substring(4) = "12345", which is passed to
                                // CommonUtils.startGroupActivity with the current group, the login
                                // uid and the card title. A bare "gid=" fails the length check and
                                // does nothing; any other URL goes to the H5 opener.
                                if (jumpURL != null && jumpURL.startsWith("gid=")) {
                                    System.out.println("jumpURL----------->" + jumpURL);
                                    if (jumpURL.length() > 4) {
                                        String gid = jumpURL.substring(4, jumpURL.length());
                                        CommonUtils.startGroupActivity(context, mGid, gid, ChatLoginUtil.getLoginUid(), title);
                                    }
                                } else
                                    CtripH5Manager.openUrl(context, jumpURL, null);
                            }
                        });
                    // The card picture goes through the shared ImageLoader directly rather than
                    // the Handler.
                    ImageLoader.getInstance().displayImage(urlAvatar, card.image);

                    card.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(userPath)) {
                                CtripH5Manager.openUrl(context, userPath, null);
                            } else
                                ChatJumpToH5Util.jumpUserChatPage(context, null, null, "self");

                        }
                    });


                    // The own avatar is loaded the same way as in the other self rows.
                    CommonUtils.setImageViewForURL(userAvatarMap, handler, context, card.avatar, senderIDS1); //给头像赋值 默认

                    // Same group leader check for the own badge as in the self text row.
                    if (message.getConversationType() == ConversationType.group_chat) {
                        if (leaderUidMap.containsKey(ChatLoginUtil.getLoginUid())) {
                            card.avatardirector.setVisibility(View.VISIBLE);
                        } else {
                            try {
                                CTChatGroupMember ctChatGroupMember = CTChatClientProxy.
                                        getInstance("TL01").
                                        getGroupMember(mGid, ChatLoginUtil.getLoginUid());
                                if (ctChatGroupMember != null) {
                                    int userRole = ctChatGroupMember.getUserRole();
                                    if (userRole == 1 || userRole == 2) {
                                        leaderUidMap.put(ChatLoginUtil.getLoginUid(), ChatLoginUtil.getLoginUid());
                                        card.avatardirector.setVisibility(View.VISIBLE);
                                    } else {
                                        card.avatardirector.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    if (ChatLoginUtil.getLoginUid().equalsIgnoreCase(ChatRestConfig.parseGroupDirector(context, message.getPartnerJId()))) {
                                        leaderUidMap.put(ChatLoginUtil.getLoginUid(), ChatLoginUtil.getLoginUid());
                                        card.avatardirector.setVisibility(View.VISIBLE);
                                    } else
                                        card.avatardirector.setVisibility(View.INVISIBLE);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }


                        }
                    }


                    // Same send-state handling as the self text row, including GONE once sent.
                    if (MessageSendStatus.SENDING == message.getSendStatus()) {
                        card.status.setVisibility(View.VISIBLE);
                        card.status.setImageResource(R.drawable.common_icon_loading_v2);
                        card.status.startAnimation(sendingAnimation);
                    } else if (MessageSendStatus.ERROR == message.getSendStatus()) {
                        card.status.setVisibility(View.VISIBLE);
                        card.status.setImageResource(R.drawable.cttour_chat_chat_error);
                        card.status.clearAnimation();
                        card.status.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (retryListener != null)
                                    retryListener.onErrorClick(position, message);
                            }
                        });
                    } else if (MessageSendStatus.SENT == message.getSendStatus()) {
                        card.status.clearAnimation();
                        card.status.setVisibility(View.GONE);
                    } else if (MessageSendStatus.RCV == message.getSendStatus()) {
                        card.status.setVisibility(View.GONE);
                    }

                    break;
                }


                case TYPE_MIXIMAGE_OTHER: {
                    // Incoming card rows show the same card fields, but the label is always the
                    // default text, or null when the content is null; group links are still routed
                    // in-app when tapped.
                    final CardHolder cardo = (CardHolder) convertView.getTag();
                    String senderIDSo = message.getSenderJId();

                    final CTChatCardMessage ctCardOther = ((CTChatCardMessage) messageContent);

                    String textdesco = null;
                    String urlAvatarO = null;
                    String textTypeo = null;
                    final String title;
                    final String jumpURLo;

                    if (ctCardOther != null) {
                        urlAvatarO = ctCardOther.getImageUrl();
                        title = ctCardOther.getTitle();
                        textdesco = ctCardOther.getContent();
                        textTypeo = "推荐";
                        jumpURLo = ctCardOther.getClickUrl();
                    } else {
                        title = null;
                        jumpURLo = null;
                    }

                    cardo.texttips.setText(title);
                    cardo.textdesc.setText(textdesco);
                    cardo.texttype.setText(textTypeo);
                    cardo.linkCard.setLongClickable(true);
                    cardo.linkCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A debug print of the click URL.
                            System.out.println("jumpURL----------->" + jumpURLo);
                            String maidian;
                            Map<String, Object> paramsFake = new HashMap();
                            paramsFake.put("ChannelCode", BaseChatActivity.ChannelCode);

                            if (message.getConversationType() == ConversationType.group_chat) {
                                maidian = "im_groupchat_clickcard";
                            } else {
                                maidian = "im_privatechat_clickcard";
                            }
                            CtripActionLogUtil.logCode(maidian, paramsFake);
                            // Group-link parsing matches the self card: the text after "gid=" is
                            // the target group id.
                            if (jumpURLo != null && jumpURLo.startsWith("gid=")) {
                                if (jumpURLo.length() > 4) {
                                    String gid = jumpURLo.substring(4, jumpURLo.length());
                                    CommonUtils.startGroupActivity(context, mGid, gid, ChatLoginUtil.getLoginUid(), title);
                                }
                            } else
                                CtripH5Manager.openUrl(context, jumpURLo, null);
                        }
                    });
                    // The card picture loads through ImageLoader, as in the self card.
                    ImageLoader.getInstance().displayImage(urlAvatarO, cardo.image);

                    // The first leader decision sets both the badge and spareImg from the cache,
                    // the member role and the identity list.
                    if (leaderUidMap.containsKey(senderIDSo)) {
                        cardo.avatardirector.setVisibility(View.VISIBLE);
                        cardo.spareImg.setVisibility(View.VISIBLE);
                    } else {
                        CTChatGroupMember ctChatGroupMemberMixO = CTChatClientProxy.
                                getInstance("TL01").
                                getGroupMember(mGid, senderIDSo);
                        if (ctChatGroupMemberMixO != null) {
                            int userRole = ctChatGroupMemberMixO.getUserRole();
                            if (userRole == 1 || userRole == 2) {
                                leaderUidMap.put(senderIDSo, senderIDSo);
                                cardo.avatardirector.setVisibility(View.VISIBLE);
                                cardo.spareImg.setVisibility(View.VISIBLE);
                            } else {
                                cardo.spareImg.setVisibility(View.GONE);
                                cardo.avatardirector.setVisibility(View.INVISIBLE);

                            }
                        } else {
                            if (userIdentityDTOArrayList != null && userIdentityDTOArrayList.size() > 0) {
                                for (UserIdentityDTO userIdentityDTO : userIdentityDTOArrayList) {
                                    String uid = userIdentityDTO.getUid();
                                    if (!TextUtils.isEmpty(uid) && uid.toLowerCase().equals(senderIDSo.toLowerCase())) {
                                        if (userIdentityDTO.getIdentityType() != 0) {
                                            leaderUidMap.put(senderIDSo, senderIDSo);
                                            cardo.avatardirector.setVisibility(View.VISIBLE);
                                            cardo.spareImg.setVisibility(View.VISIBLE);
                                        } else {
                                            cardo.spareImg.setVisibility(View.GONE);
                                            cardo.avatardirector.setVisibility(View.INVISIBLE);
                                        }
                                        break;
                                    } else {
                                        cardo.spareImg.setVisibility(View.GONE);
                                        cardo.avatardirector.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } else {
                                cardo.spareImg.setVisibility(View.GONE);
                                cardo.avatardirector.setVisibility(View.INVISIBLE);
                            }
                        }

                    }

                    // Group nicknames are cached as returned by getNickNameUserGroup, empty or
                    // not.
                    if (message.getConversationType() == ConversationType.group_chat) {

                        String nickname;
                        if (userNickNameMap.containsKey(senderIDSo)) {

                            nickname = userNickNameMap.get(senderIDSo);
                        } else {
                            //做存储
                            nickname = ChatCommonFunction.getNickNameUserGroup(context, senderIDSo, message.getPartnerJId());
                            userNickNameMap.put(senderIDSo, nickname);
                        }
                        cardo.otherCardUid.setText(nickname);
                    } else
                    //单聊：从个人资料中读取对方名称
                    {
                        if (userNickNameMap.containsKey(senderIDSo)) {
                            String otherNickName = userNickNameMap.get(senderIDSo);
                            if (TextUtils.isEmpty(otherNickName) || otherNickName.equalsIgnoreCase(senderIDSo)) {
                                cardo.otherCardUid.setText(ChatCommonFunction.encryptUID(senderIDSo));
                            } else
                                cardo.otherCardUid.setText(otherNickName);
                        } else {
                            String otherNickName = getNickname(0, senderIDSo);
                            if (TextUtils.isEmpty(otherNickName) || otherNickName.equalsIgnoreCase(senderIDSo)) {
                                cardo.otherCardUid.setText(ChatCommonFunction.encryptUID(senderIDSo));
                            } else
                                cardo.otherCardUid.setText(otherNickName);
                        }

                        //打赏是否显示
                        if (leaderUidMap.containsKey(senderIDSo)) {
                            // In one-to-one chats spareImg visibility is decided a second time,
                            // and this result replaces the one set above while the badge keeps the
                            // earlier result. The second pass uses the cache, then the member
                            // role, then the director parsed from the partner JID, caching only
                            // positive results.
                            cardo.spareImg.setVisibility(View.VISIBLE);
                        } else {
                            CTChatGroupMember ctChatGroupMemberMix = CTChatClientProxy.
                                    getInstance("TL01").
                                    getGroupMember(mGid, senderIDSo);
                            if (ctChatGroupMemberMix != null) {
                                int userRole = ctChatGroupMemberMix.getUserRole();
                                if (userRole == 1 || userRole == 2) {
                                    leaderUidMap.put(senderIDSo, senderIDSo);
                                    cardo.spareImg.setVisibility(View.VISIBLE);
                                } else {
                                    cardo.spareImg.setVisibility(View.GONE);
                                }
                            } else {
                                // The fallback compares the sender, case-insensitively, with the
                                // director parsed from this conversation's partner JID.
                                if (senderIDSo.equalsIgnoreCase(ChatRestConfig.parseGroupDirector(context, message.getPartnerJId()))) {
                                    leaderUidMap.put(senderIDSo, senderIDSo);
                                    cardo.spareImg.setVisibility(View.VISIBLE);
                                } else
                                    cardo.spareImg.setVisibility(View.GONE);
                            }
                        }


                    }
                    // The avatar target is chosen at tap time, like the picture rows.
                    cardo.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转
                            if (!TextUtils.isEmpty(customerPath)) {
                                CtripH5Manager.openUrl(context, customerPath, null);
                            } else if (message.getConversationType() == ConversationType.group_chat) {
                                ChatJumpToH5Util.jumpUserChatPage(context, senderIDSo, mGid, "2", "other");
                            } else
                                ChatJumpToH5Util.jumpUserChatPage(context, senderIDSo, mGid, "0", "other");
                        }
                    });
                    //长按左侧头像触发键盘再AT的功能
                    cardo.avatar.setOnLongClickListener(new View.OnLongClickListener() {
                        // Long press raises the mention callback for anyone but the logged-in
                        // user.
                        @Override
                        public boolean onLongClick(View v) {
                            //做键盘At功能
                            if (itemPressAvatarListener != null) {
                                if (!senderIDSo.equalsIgnoreCase(ChatLoginUtil.getLoginUid()))
                                    itemPressAvatarListener.onLongItemClickAvatar(senderIDSo);
                            }
                            return true;
                        }
                    });

                    // The sender's avatar is loaded from the shared cache.
                    CommonUtils.setImageViewForURL(userAvatarMap, handler, context, cardo.avatar, senderIDSo);   //给头像赋值 默认

                    //跳转打赏界面
                    cardo.spareImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Type 1 with this sender, checked for group membership before
                            // SpareActivity opens.
                            sendSpareActivity(mGid, senderIDSo, 1);
                        }
                    });

                    break;
                }

                case TYPE_REMIND_ME:
                    final TextHolder holderRemind = (TextHolder) convertView.getTag();
                    // Remind messages show their content as plain text. No link formatting or copy
                    // menu is attached, unlike TYPE_TEXT_ME, which shares the layout.
                    CTChatRemindMessage remindMessage = (CTChatRemindMessage) messageContent;
                    holderRemind.text.setText(remindMessage.getContent());

                    String messageSendFromUserRemind = message.getSenderJId();

                    // Same group leader check for the own badge as the other self rows.
                    if (message.getConversationType() == ConversationType.group_chat) {
                        if (leaderUidMap.containsKey(ChatLoginUtil.getLoginUid())) {
                            holderRemind.avatardirector.setVisibility(View.VISIBLE);
                        } else {
                            try {
                                CTChatGroupMember ctChatGroupMember = CTChatClientProxy.
                                        getInstance("TL01").
                                        getGroupMember(mGid, ChatLoginUtil.getLoginUid());
                                if (ctChatGroupMember != null) {
                                    int userRole = ctChatGroupMember.getUserRole();
                                    if (userRole == 1 || userRole == 2) {
                                        leaderUidMap.put(ChatLoginUtil.getLoginUid(), ChatLoginUtil.getLoginUid());
                                        holderRemind.avatardirector.setVisibility(View.VISIBLE);
                                    } else {
                                        holderRemind.avatardirector.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    if (ChatLoginUtil.getLoginUid().equalsIgnoreCase(ChatRestConfig.parseGroupDirector(context, message.getPartnerJId()))) {
                                        leaderUidMap.put(ChatLoginUtil.getLoginUid(), ChatLoginUtil.getLoginUid());
                                        holderRemind.avatardirector.setVisibility(View.VISIBLE);
                                    } else
                                        holderRemind.avatardirector.setVisibility(View.INVISIBLE);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    holderRemind.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(userPath)) {
                                CtripH5Manager.openUrl(context, userPath, null);
                            } else
                                ChatJumpToH5Util.jumpUserChatPage(context, null, null, "self");
                        }
                    });

                    // The own avatar is loaded from the shared cache.
                    CommonUtils.setImageViewForURL(userAvatarMap, handler, context, holderRemind.avatar, messageSendFromUserRemind);

                    // Same send-state handling as the self text row.
                    if (MessageSendStatus.SENDING == message.getSendStatus()) {
                        holderRemind.status.setVisibility(View.VISIBLE);
                        holderRemind.status.setImageResource(R.drawable.common_icon_loading_v2);
                        holderRemind.status.startAnimation(sendingAnimation);
                    } else if (MessageSendStatus.ERROR == message.getSendStatus()) {
                        holderRemind.status.setVisibility(View.VISIBLE);
                        holderRemind.status.setImageResource(R.drawable.cttour_chat_chat_error);
                        holderRemind.status.clearAnimation();
                        holderRemind.status.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (retryListener != null)
                                    retryListener.onErrorClick(position, message);
                            }
                        });
                    } else if (MessageSendStatus.SENT == message.getSendStatus()) {
                        holderRemind.status.clearAnimation();
                        holderRemind.status.setVisibility(View.GONE);
                    } else if (MessageSendStatus.RCV == message.getSendStatus()) {
                        holderRemind.status.setVisibility(View.GONE);
                    }
                    break;

                case TYPE_REMIND_OTHER:
                    final TextHolder holderRemindOther = (TextHolder) convertView.getTag();
                    final String senderIDRemind = message.getSenderJId();

                    // Same three-step leader and spareImg decision as incoming text, inside its
                    // own try.
                    if (leaderUidMap.containsKey(senderIDRemind)) {
                        holderRemindOther.avatardirector.setVisibility(View.VISIBLE);
                        holderRemindOther.spareImg.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            CTChatGroupMember ctChatGroupMember = CTChatClientProxy.
                                    getInstance("TL01").
                                    getGroupMember(mGid, senderIDRemind);
                            if (ctChatGroupMember != null) {
                                int userRole = ctChatGroupMember.getUserRole();
                                if (userRole == 1 || userRole == 2) {
                                    leaderUidMap.put(senderIDRemind, senderIDRemind);
                                    holderRemindOther.avatardirector.setVisibility(View.VISIBLE);
                                    holderRemindOther.spareImg.setVisibility(View.VISIBLE);
                                } else {
                                    holderRemindOther.spareImg.setVisibility(View.GONE);
                                    holderRemindOther.avatardirector.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                if (userIdentityDTOArrayList != null && userIdentityDTOArrayList.size() > 0) {
                                    for (UserIdentityDTO userIdentityDTO : userIdentityDTOArrayList) {
                                        String uid = userIdentityDTO.getUid();
                                        if (!TextUtils.isEmpty(uid) && uid.toLowerCase().equals(senderIDRemind.toLowerCase())) {
                                            if (userIdentityDTO.getIdentityType() != 0) {
                                                leaderUidMap.put(senderIDRemind, senderIDRemind);
                                                holderRemindOther.avatardirector.setVisibility(View.VISIBLE);
                                                holderRemindOther.spareImg.setVisibility(View.VISIBLE);
                                            } else {
                                                holderRemindOther.spareImg.setVisibility(View.GONE);
                                                holderRemindOther.avatardirector.setVisibility(View.INVISIBLE);
                                            }
                                            break;
                                        } else {
                                            holderRemindOther.spareImg.setVisibility(View.GONE);
                                            holderRemindOther.avatardirector.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                } else {
                                    holderRemindOther.spareImg.setVisibility(View.GONE);
                                    holderRemindOther.avatardirector.setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Group or one-to-one nickname display follows the incoming text rules,
                    // writing to otherUid.
                    if (message.getConversationType() == ConversationType.group_chat) {
                        String nickname;
                        if (userNickNameMap.containsKey(senderIDRemind)) {
                            nickname = userNickNameMap.get(senderIDRemind);
                        } else {
                            nickname = ChatCommonFunction.getNickNameUserGroup(context, senderIDRemind, message.getPartnerJId());
                            userNickNameMap.put(senderIDRemind, nickname);
                        }
                        holderRemindOther.otherUid.setText(nickname);
                    } else
                    //单聊：从个人资料中读取对方名称
                    {
                        if (userNickNameMap.containsKey(senderIDRemind)) {
                            String otherNickName = userNickNameMap.get(senderIDRemind);
                            if (TextUtils.isEmpty(otherNickName) || otherNickName.equalsIgnoreCase(senderIDRemind)) {
                                holderRemindOther.otherUid.setText(ChatCommonFunction.encryptUID(senderIDRemind));
                            } else
                                holderRemindOther.otherUid.setText(otherNickName);
                        } else {
                            String otherNickName = getNickname(0, senderIDRemind);
                            if (TextUtils.isEmpty(otherNickName) || otherNickName.equalsIgnoreCase(senderIDRemind)) {
                                holderRemindOther.otherUid.setText(ChatCommonFunction.encryptUID(senderIDRemind));
                            } else
                                holderRemindOther.otherUid.setText(otherNickName);
                        }
                    }

                    // The avatar target is chosen at tap time by conversation type, unless
                    // customerPath is set.
                    holderRemindOther.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转
                            if (!TextUtils.isEmpty(customerPath)) {
                                CtripH5Manager.openUrl(context, customerPath, null);
                            } else if (message.getConversationType() == ConversationType.group_chat) {
                                ChatJumpToH5Util.jumpUserChatPage(context, senderIDRemind, mGid, "2", "other");
                            } else
                                ChatJumpToH5Util.jumpUserChatPage(context, senderIDRemind, mGid, "0", "other");
                        }
                    });

                    //长按左侧头像触发键盘再AT的功能
                    holderRemindOther.avatar.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The mention callback fires only for other users and only when a
                            // listener is set.
                            if (itemPressAvatarListener != null) {
                                if (!senderIDRemind.equalsIgnoreCase(ChatLoginUtil.getLoginUid()))
                                    itemPressAvatarListener.onLongItemClickAvatar(senderIDRemind);
                            }
                            return true;
                        }
                    });

                    CommonUtils.setImageViewForURL(userAvatarMap, handler, context, holderRemindOther.avatar, senderIDRemind);

                    CTChatRemindMessage remindMessageOther = (CTChatRemindMessage) messageContent;
                    // The remind content is set after the listeners; plain setText means any links
                    // in it stay plain text.
                    holderRemindOther.text.setText(remindMessageOther.getContent());

                    //跳转打赏界面
                    holderRemindOther.spareImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Type 1 with this sender.
                            sendSpareActivity(mGid, senderIDRemind, 1);
                        }
                    });
                    break;

                case TYPE_LOCATION_ME:
                    final LocationHolder holderl = (LocationHolder) convertView.getTag();
                    final CTChatLocationMessage locationMessage = ((CTChatLocationMessage) messageContent);

                    // The map thumbnail goes through the Handler with what=2, like picture
                    // thumbnails.
                    Message msgl = new Message();
                    msgl.what = 2;
                    msgl.obj = holderl.ivLocation;
                    Bundle mBundlel = new Bundle();
                    mBundlel.putString("url", locationMessage.getThumburl());
                    msgl.setData(mBundlel);
                    handler.sendMessage(msgl);

                    String address;
                    // The place name is preferred, then the address; when both are empty the
                    // address line is hidden so no blank line shows.
                    address = locationMessage.getPoiname();

                    if (TextUtils.isEmpty(address)) {
                        address = locationMessage.getAddress();
                    }

                    if (TextUtils.isEmpty(address)) {
                        holderl.tvLocationAddress.setVisibility(View.GONE);
                    } else {
                        holderl.tvLocationAddress.setVisibility(View.VISIBLE);
                        holderl.tvLocationAddress.setText(address);
                    }

                    // Builds the tap target: CHAT_SHOW_LOCATION plus lng, lat, address, country
                    // and poiname. Text fields are URI-encoded and left empty when absent.
                    // Example: lng 1.5, lat 2.5, no address or country, poiname "A B" gives
                    // ?lng=1.5&lat=2.5&address=&country=&poiname=A%20B.
                    final StringBuffer sb = new StringBuffer();
                    sb.append(ChatRestConfig.CHAT_SHOW_LOCATION);
                    // Longitude and latitude are appended through string concatenation, unencoded.
                    sb.append("?lng="+locationMessage.getLng());
                    sb.append("&lat="+locationMessage.getLat());
                    sb.append("&address=");
                    if(TextUtils.isEmpty(locationMessage.getAddress())){
                        sb.append("");
                    }else{
                        sb.append(Uri.encode(locationMessage.getAddress()));
                    }

                    sb.append("&country=");
                    if(TextUtils.isEmpty(locationMessage.getCountry())){
                        sb.append("");
                    }else{
                        sb.append(Uri.encode(locationMessage.getCountry()));
                    }

                    sb.append("&poiname=");
                    if(TextUtils.isEmpty(locationMessage.getPoiname())){
                        sb.append("");
                    }else{
                        sb.append(Uri.encode(locationMessage.getPoiname()));
                    }

                    holderl.ivLocation.setLongClickable(true);
                    holderl.ivLocation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The URL is fixed at bind time, since the StringBuffer is final and
                            // captured by the listener.
                            CtripH5Manager.openUrl(context, sb.toString(), "");
                        }
                    });

                    String senderIDl = message.getSenderJId();

                    // Own avatars open userPath when set, otherwise the self page.
                    holderl.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(userPath)) {
                                CtripH5Manager.openUrl(context, userPath, null);
                            } else
                                ChatJumpToH5Util.jumpUserChatPage(context, null, null, "self");

                        }
                    });


                    CommonUtils.setImageViewForURL(userAvatarMap, handler, context, holderl.avatar, senderIDl);

                    // Same group leader check for the own badge as the self text row.
                    if (message.getConversationType() == ConversationType.group_chat) {
                        if (leaderUidMap.containsKey(ChatLoginUtil.getLoginUid())) {
                            holderl.avatardirector.setVisibility(View.VISIBLE);
                        } else {
                            try {
                                CTChatGroupMember ctChatGroupMember = CTChatClientProxy.
                                        getInstance("TL01").
                                        getGroupMember(mGid, ChatLoginUtil.getLoginUid());
                                if (ctChatGroupMember != null) {
                                    int userRole = ctChatGroupMember.getUserRole();
                                    if (userRole == 1 || userRole == 2) {
                                        leaderUidMap.put(ChatLoginUtil.getLoginUid(), ChatLoginUtil.getLoginUid());
                                        holderl.avatardirector.setVisibility(View.VISIBLE);
                                    } else {
                                        holderl.avatardirector.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    if (ChatLoginUtil.getLoginUid().equalsIgnoreCase(ChatRestConfig.parseGroupDirector(context, message.getPartnerJId()))) {
                                        leaderUidMap.put(ChatLoginUtil.getLoginUid(), ChatLoginUtil.getLoginUid());
                                        holderl.avatardirector.setVisibility(View.VISIBLE);
                                    } else
                                        holderl.avatardirector.setVisibility(View.INVISIBLE);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }


                        }
                    }


                    if (holderl.status != null) {
                        if (MessageSendStatus.SENDING == message.getSendStatus()) {
                            holderl.status.setVisibility(View.VISIBLE);
                            holderl.status.setImageResource(R.drawable.common_icon_loading_v2);
                            holderl.status.startAnimation(sendingAnimation);
                        } else if (MessageSendStatus.ERROR == message.getSendStatus()) {
                            holderl.status.setVisibility(View.VISIBLE);
                            holderl.status.setImageResource(R.drawable.cttour_chat_chat_error);
                            holderl.status.clearAnimation();
                            holderl.status.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (retryListener != null)
                                        retryListener.onErrorClick(position, message);
                                }
                            });
                        } else if (MessageSendStatus.SENT == message.getSendStatus()) {
                            holderl.status.clearAnimation();
                            // Like the self picture row, a sent location keeps its icon's space
                            // with INVISIBLE.
                            holderl.status.setVisibility(View.INVISIBLE);
                        } else if (MessageSendStatus.RCV == message.getSendStatus()) {
                            holderl.status.setVisibility(View.GONE);
                        }
                    }


                    break;

                case TYPE_LOCATION_OTHER:
                    final LocationHolder holderlo = (LocationHolder) convertView.getTag();
                    String senderIDlo = message.getSenderJId();
                    final CTChatLocationMessage locationMessage1 = ((CTChatLocationMessage) messageContent);

                    // The map thumbnail is requested through the Handler.
                    Message msglo = new Message();
                    msglo.what = 2;
                    msglo.obj = holderlo.ivLocation;
                    Bundle mBundlelo = new Bundle();
                    mBundlelo.putString("url", locationMessage1.getThumburl());
                    msglo.setData(mBundlelo);
                    handler.sendMessage(msglo);


                    // First leader decision for incoming locations, setting both the badge and
                    // spareImg.
                    if (leaderUidMap.containsKey(senderIDlo)) {
                        holderlo.avatardirector.setVisibility(View.VISIBLE);
                        holderlo.spareImg.setVisibility(View.VISIBLE);
                    } else {
                        CTChatGroupMember ctChatGroupMemberlo = CTChatClientProxy.
                                getInstance("TL01").
                                getGroupMember(mGid, senderIDlo);
                        if (ctChatGroupMemberlo != null) {
                            int userRole = ctChatGroupMemberlo.getUserRole();
                            if (userRole == 1 || userRole == 2) {
                                leaderUidMap.put(senderIDlo, senderIDlo);
                                holderlo.avatardirector.setVisibility(View.VISIBLE);
                                holderlo.spareImg.setVisibility(View.VISIBLE);
                            } else {
                                holderlo.spareImg.setVisibility(View.GONE);
                                holderlo.avatardirector.setVisibility(View.INVISIBLE);

                            }
                        } else {
                            if (userIdentityDTOArrayList != null && userIdentityDTOArrayList.size() > 0) {
                                for (UserIdentityDTO userIdentityDTO : userIdentityDTOArrayList) {
                                    String uid = userIdentityDTO.getUid();
                                    if (!TextUtils.isEmpty(uid) && uid.toLowerCase().equals(senderIDlo.toLowerCase())) {
                                        if (userIdentityDTO.getIdentityType() != 0) {
                                            leaderUidMap.put(senderIDlo, senderIDlo);
                                            holderlo.avatardirector.setVisibility(View.VISIBLE);
                                            holderlo.spareImg.setVisibility(View.VISIBLE);
                                        } else {
                                            holderlo.spareImg.setVisibility(View.GONE);
                                            holderlo.avatardirector.setVisibility(View.INVISIBLE);
                                        }
                                        break;
                                    } else {
                                        holderlo.spareImg.setVisibility(View.GONE);
                                        holderlo.avatardirector.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } else {
                                holderlo.spareImg.setVisibility(View.GONE);
                                holderlo.avatardirector.setVisibility(View.INVISIBLE);
                            }
                        }
                    }


                    // Nickname display follows the same rules as the other incoming rows.
                    if (message.getConversationType() == ConversationType.group_chat) {
                        String nickname;
                        if (userNickNameMap.containsKey(senderIDlo)) {

                            nickname = userNickNameMap.get(senderIDlo);
                        } else {
                            //做存储
                            nickname = ChatCommonFunction.getNickNameUserGroup(context, senderIDlo, message.getPartnerJId());
                            userNickNameMap.put(senderIDlo, nickname);
                        }
                        holderlo.otherLocationUid.setText(nickname);
                    } else
                    //单聊：从个人资料中读取对方名称
                    {
                        if (userNickNameMap.containsKey(senderIDlo)) {
                            String otherNickName = userNickNameMap.get(senderIDlo);
                            if (TextUtils.isEmpty(otherNickName) || otherNickName.equalsIgnoreCase(senderIDlo)) {
                                holderlo.otherLocationUid.setText(ChatCommonFunction.encryptUID(senderIDlo));
                            } else
                                holderlo.otherLocationUid.setText(otherNickName);
                        } else {
                            String otherNickName = getNickname(0, senderIDlo);
                            if (TextUtils.isEmpty(otherNickName) || otherNickName.equalsIgnoreCase(senderIDlo)) {
                                holderlo.otherLocationUid.setText(ChatCommonFunction.encryptUID(senderIDlo));
                            } else
                                holderlo.otherLocationUid.setText(otherNickName);
                        }

                        //打赏是否显示
                        if (leaderUidMap.containsKey(senderIDlo)) {
                            // As in incoming cards, one-to-one chats run a second spareImg
                            // decision that overrides the first, falling back to the parsed group
                            // director.
                            holderlo.spareImg.setVisibility(View.VISIBLE);
                        } else {
                            CTChatGroupMember ctChatGroupMemberLo = CTChatClientProxy.
                                    getInstance("TL01").
                                    getGroupMember(mGid, senderIDlo);
                            if (ctChatGroupMemberLo != null) {
                                int userRole = ctChatGroupMemberLo.getUserRole();
                                if (userRole == 1 || userRole == 2) {
                                    leaderUidMap.put(senderIDlo, senderIDlo);
                                    holderlo.spareImg.setVisibility(View.VISIBLE);
                                } else {
                                    holderlo.spareImg.setVisibility(View.GONE);
                                }
                            } else {
                                if (senderIDlo.equalsIgnoreCase(ChatRestConfig.parseGroupDirector(context, message.getPartnerJId()))) {
                                    leaderUidMap.put(senderIDlo, senderIDlo);
                                    holderlo.spareImg.setVisibility(View.VISIBLE);
                                } else
                                    holderlo.spareImg.setVisibility(View.GONE);
                            }
                        }

                    }


                    String address1;
                    // Place name first, then address; the line is hidden when both are empty.
                    address1 = locationMessage1.getPoiname();

                    if (TextUtils.isEmpty(address1)) {
                        address1 = locationMessage1.getAddress();
                    }


                    if (TextUtils.isEmpty(address1)) {
                        holderlo.tvLocationAddress.setVisibility(View.GONE);
                    } else {
                        holderlo.tvLocationAddress.setVisibility(View.VISIBLE);
                        holderlo.tvLocationAddress.setText(address1);
                    }
                    // Same URL layout as the self location row, built from this row's message.
                    final StringBuffer sb1 = new StringBuffer();
                    sb1.append(ChatRestConfig.CHAT_SHOW_LOCATION);
                    sb1.append("?lng="+locationMessage1.getLng());
                    sb1.append("&lat="+locationMessage1.getLat());
                    sb1.append("&address=");
                    if(TextUtils.isEmpty(locationMessage1.getAddress())){
                        sb1.append("");
                    }else{
                        sb1.append(Uri.encode(locationMessage1.getAddress()));
                    }

                    sb1.append("&country=");
                    if(TextUtils.isEmpty(locationMessage1.getCountry())){
                        sb1.append("");
                    }else{
                        sb1.append(Uri.encode(locationMessage1.getCountry()));
                    }

                    sb1.append("&poiname=");
                    if(TextUtils.isEmpty(locationMessage1.getPoiname())){
                        sb1.append("");
                    }else{
                        sb1.append(Uri.encode(locationMessage1.getPoiname()));
                    }

                    holderlo.ivLocation.setLongClickable(true);
                    holderlo.ivLocation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The captured URL opens on tap.
                            CtripH5Manager.openUrl(context, sb1.toString(), "");
                        }
                    });

                    // The avatar target is chosen at tap time.
                    holderlo.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转
                            if (!TextUtils.isEmpty(customerPath)) {
                                CtripH5Manager.openUrl(context, customerPath, null);
                            } else if (message.getConversationType() == ConversationType.group_chat) {
                                ChatJumpToH5Util.jumpUserChatPage(context, senderIDlo, mGid, "2", "other");
                            } else
                                ChatJumpToH5Util.jumpUserChatPage(context, senderIDlo, mGid, "0", "other");
                        }
                    });


                    //长按左侧头像触发键盘再AT的功能
                    holderlo.avatar.setOnLongClickListener(new View.OnLongClickListener() {
                        // Long press triggers the mention callback for anyone but the logged-in
                        // user.
                        @Override
                        public boolean onLongClick(View v) {
                            //做键盘At功能
                            if (itemPressAvatarListener != null) {
                                if (!senderIDlo.equalsIgnoreCase(ChatLoginUtil.getLoginUid()))
                                    itemPressAvatarListener.onLongItemClickAvatar(senderIDlo);

                            }
                            return true;
                        }
                    });


                    // The sender's avatar is loaded from the shared cache.
                    CommonUtils.setImageViewForURL(userAvatarMap, handler, context, holderlo.avatar, senderIDlo);   //给头像赋值 默认

                    //跳转打赏界面
                    holderlo.spareImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Type 1 with this sender.
                            sendSpareActivity(mGid, senderIDlo, 1);
                        }
                    });

                    break;
                case TYPE_BOTTOM:
                    // The bottom row has nothing to bind.
                    break;



                case TYPE_SYSTEM_MAX_COUNT:
                    final BaseHolder holderMax = (BaseHolder) convertView.getTag();
                    CTChatCustomSysMessage ctChatCustomSysMessage = (CTChatCustomSysMessage) messageContent;
                    // Only the title of the custom system message is shown.
                    holderMax.text.setText(ctChatCustomSysMessage.getTitle());

                    break;


                case TYPE_AUDIO_OTHER:
                    final AudioHolder holderAudio = (AudioHolder) convertView.getTag();
                    final CTChatAudioMessage ctChatAudioMessage = (CTChatAudioMessage) messageContent;


                    final String uidSender = message.getSenderJId();
                    // A null content leaves the duration at 0, so the bubble takes the minimum
                    // width.
                    int duration = 0;

                    if (ctChatAudioMessage != null) {
                        duration = ctChatAudioMessage.getDuration();
                    }
                    // The duration is shown as seconds followed by a double quote, for example
                    // 12".
                    holderAudio.recorderTimeTv.setText(duration + "\"");

                    ViewGroup.LayoutParams lParams = holderAudio.recorderLengthLayout.getLayoutParams();
                    // Width = min + max / 80 * seconds. Example with the 1080 px screen: 10 s
                    // gives 162 + 756 / 80 * 10 = 256.5, truncated to 256; 80 s gives 918. Nothing
                    // clamps longer clips.
                    lParams.width = (int) (mMinItemWith + mMaxItemWith / 80f * duration);
                    holderAudio.recorderLengthLayout.setLayoutParams(lParams);

                    holderAudio.recorderLengthLayout.setLongClickable(true);
                    final CTChatAudioMessage fCtChatAudioMessage = ctChatAudioMessage;


                    holderAudio.recorderLengthLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Incoming audio always plays from its URL, which is written into the
                            // path before the content is set back on the message.
                            String audioUrl = fCtChatAudioMessage.getUrl();
                            fCtChatAudioMessage.setPath(audioUrl);
                            message.setContent(fCtChatAudioMessage);
                            // Playback toggles: if ChatCopyManager already holds this message, the
                            // proxy's player is stopped and released, the animation stops and the
                            // holder is cleared. Otherwise this message becomes the playing one
                            // and playback starts from the URL. Incoming rows pass 1 as the first
                            // argument where self rows pass 0.
                            CTChatMessage ctChatMessage = ChatCopyManager.getInstance(context.getApplication()).getPlayMessage();
                            if (ctChatMessage != null && ctChatMessage.equals(message)) {
                                CTChatClientProxy.getInstance("TL01").stop();
                                CTChatClientProxy.getInstance("TL01").release();
                                CommonUtils.stopAudio(1, holderAudio.recorderAnimV);
                                ChatCopyManager.getInstance(context.getApplicationContext()).setPlayMessage(null);

                            } else {
                                ChatCopyManager.getInstance(context.getApplicationContext()).setPlayMessage(message);
                                CommonUtils.playAudio(context, 1, holderAudio.recorderAnimV, audioUrl);
                            }


                            //点击音频后做，已阅读还是未阅读的改变切换
                            if (message.getPlayStatus() == MessagePlayStatus.UNPLAY) {
                                // The first tap marks the clip as played and hides the unread dot
                                // at once.
                                message.setPlayStatus(MessagePlayStatus.PLAY);
                                holderAudio.audio_unread_message.setVisibility(View.GONE);
                            }
                            // The message is persisted through the proxy and the list refreshed on
                            // every tap, not only the first, so the dot and message state stay in
                            // step.
                            CTChatClientProxy.getInstance("TL01").updateCTChatMessage(message);
                            notifyDataSetChanged();


                        }
                    });


                    // The unread dot is set on every bind, since a recycled view may come from a
                    // played clip.
                    if (message.getPlayStatus() == MessagePlayStatus.UNPLAY) {
                        holderAudio.audio_unread_message.setVisibility(View.VISIBLE);
                    } else
                        holderAudio.audio_unread_message.setVisibility(View.GONE);

                    // Same leader and spareImg decision as the other incoming rows.
                    if (leaderUidMap.containsKey(uidSender)) {
                        holderAudio.avatardirector.setVisibility(View.VISIBLE);
                        holderAudio.spareImg.setVisibility(View.VISIBLE);
                    } else {
                        CTChatGroupMember ctChatGroupMemberAudio = CTChatClientProxy.
                                getInstance("TL01").
                                getGroupMember(mGid, uidSender);
                        if (ctChatGroupMemberAudio != null) {
                            int userRole = ctChatGroupMemberAudio.getUserRole();
                            if (userRole == 1 || userRole == 2) {
                                leaderUidMap.put(uidSender, uidSender);
                                holderAudio.avatardirector.setVisibility(View.VISIBLE);
                                holderAudio.spareImg.setVisibility(View.VISIBLE);
                            } else {
                                holderAudio.spareImg.setVisibility(View.GONE);
                                holderAudio.avatardirector.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (userIdentityDTOArrayList != null && userIdentityDTOArrayList.size() > 0) {
                                for (UserIdentityDTO userIdentityDTO : userIdentityDTOArrayList) {
                                    String uid = userIdentityDTO.getUid();
                                    if (!TextUtils.isEmpty(uid) && uid.toLowerCase().equals(uidSender.toLowerCase())) {
                                        if (userIdentityDTO.getIdentityType() != 0) {
                                            leaderUidMap.put(uidSender, uidSender);
                                            holderAudio.avatardirector.setVisibility(View.VISIBLE);
                                            holderAudio.spareImg.setVisibility(View.VISIBLE);
                                        } else {
                                            holderAudio.spareImg.setVisibility(View.GONE);
                                            holderAudio.avatardirector.setVisibility(View.INVISIBLE);
                                        }
                                        break;
                                    } else {
                                        holderAudio.spareImg.setVisibility(View.GONE);
                                        holderAudio.avatardirector.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } else {
                                holderAudio.spareImg.setVisibility(View.GONE);
                                holderAudio.avatardirector.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    // Group nicknames come from the cache or the group lookup.
                    if (message.getConversationType() == ConversationType.group_chat) {
                        String nickname;
                        if (userNickNameMap.containsKey(uidSender)) {
                            nickname = userNickNameMap.get(uidSender);
                        } else {
                            //做存储
                            nickname = ChatCommonFunction.getNickNameUserGroup(context, uidSender, message.getPartnerJId());
                            userNickNameMap.put(uidSender, nickname);
                        }
                        holderAudio.text.setText(nickname);
                    } else
                    //单聊：从个人资料中读取对方名称
                    {
                        // One-to-one: the cache or getNickname supplies the name, and an empty
                        // name or one equal to the uid shows the masked uid instead.
                        String otherNickName;
                        if (userNickNameMap.containsKey(uidSender)) {
                            otherNickName = userNickNameMap.get(uidSender);
                        } else {
                            otherNickName = getNickname(0, uidSender);
                        }
                        if (TextUtils.isEmpty(otherNickName) || otherNickName.equalsIgnoreCase(uidSender)) {
                            holderAudio.text.setText(ChatCommonFunction.encryptUID(uidSender));
                        } else
                            holderAudio.text.setText(otherNickName);


                    }
                    // The avatar target is chosen at tap time.
                    holderAudio.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转
                            if (!TextUtils.isEmpty(customerPath)) {
                                CtripH5Manager.openUrl(context, customerPath, null);
                            } else if (message.getConversationType() == ConversationType.group_chat) {
                                ChatJumpToH5Util.jumpUserChatPage(context, uidSender, mGid, "2", "other");
                            } else
                                ChatJumpToH5Util.jumpUserChatPage(context, uidSender, mGid, "0", "other");
                        }
                    });


                    //长按左侧头像触发键盘再AT的功能
                    holderAudio.avatar.setOnLongClickListener(new View.OnLongClickListener() {
                        // Long press triggers the mention callback for anyone but the logged-in
                        // user.
                        @Override
                        public boolean onLongClick(View v) {
                            //做键盘At功能
                            if (itemPressAvatarListener != null) {
                                if (!uidSender.equalsIgnoreCase(ChatLoginUtil.getLoginUid()))
                                    itemPressAvatarListener.onLongItemClickAvatar(uidSender);

                            }
                            return true;
                        }
                    });

                    // The sender's avatar is loaded from the shared cache.
                    CommonUtils.setImageViewForURL(userAvatarMap, handler, context, holderAudio.avatar, uidSender);

                    //跳转打赏界面
                    holderAudio.spareImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Type 1 with this sender.
                            sendSpareActivity(mGid, uidSender, 1);
                        }
                    });
                    break;


                case TYPE_AUDIO_ME:
                    // Outgoing audio row, despite the holder's name. The click listener is bound
                    // only when the content is non-null; with null content the duration stays 0.
                    final AudioHolder holderAudioOther = (AudioHolder) convertView.getTag();
                    String senderIDAudioOther = message.getSenderJId();
                    final CTChatAudioMessage ctChatAudioMessageOther = (CTChatAudioMessage) messageContent;
                    int durationOther = 0;
                    if (ctChatAudioMessageOther != null) {
                        durationOther = ctChatAudioMessageOther.getDuration();

                        holderAudioOther.recorderLengthLayout.setLongClickable(true);
                        final CTChatAudioMessage fCtChatAudioMessage1 = ctChatAudioMessageOther;
                        holderAudioOther.recorderLengthLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Outgoing clips prefer the local path and fall back to the URL
                                // when no path is set.
                                String audioPath = fCtChatAudioMessage1.getPath();
                                if (TextUtils.isEmpty(audioPath)) {
                                    audioPath = fCtChatAudioMessage1.getUrl();
                                }
                                System.out.println("audioPath----------->" + audioPath);
                                fCtChatAudioMessage1.setPath(audioPath);
                                message.setContent(fCtChatAudioMessage1);

                                // The same toggle as the incoming row, passing 0 as the first
                                // argument to stopAudio and playAudio, with no play-status change
                                // and no refresh.
                                CTChatMessage ctChatMessage = ChatCopyManager.getInstance(context.getApplication()).getPlayMessage();
                                if (ctChatMessage != null && ctChatMessage.equals(message)) {
                                    CTChatClientProxy.getInstance("TL01").stop();
                                    CTChatClientProxy.getInstance("TL01").release();
                                    CommonUtils.stopAudio(0, holderAudioOther.recorderAnimV);
                                    ChatCopyManager.getInstance(context.getApplicationContext()).setPlayMessage(null);
                                } else {
                                    ChatCopyManager.getInstance(context.getApplicationContext()).setPlayMessage(message);
                                    CommonUtils.playAudio(context, 0, holderAudioOther.recorderAnimV, audioPath);
                                }
                            }
                        });


                    }
                    holderAudioOther.recorderTimeTv.setText(durationOther + "\"");

                    ViewGroup.LayoutParams lParamsOther = holderAudioOther.recorderLengthLayout.getLayoutParams();
                    // Same width formula as the incoming row.
                    lParamsOther.width = (int) (mMinItemWith + mMaxItemWith / 80f * durationOther);
                    holderAudioOther.recorderLengthLayout.setLayoutParams(lParamsOther);


                    // The own avatar is loaded from the shared cache.
                    CommonUtils.setImageViewForURL(userAvatarMap, handler, context, holderAudioOther.avatar, senderIDAudioOther);

                    holderAudioOther.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(userPath)) {
                                CtripH5Manager.openUrl(context, userPath, null);
                            } else
                                ChatJumpToH5Util.jumpUserChatPage(context, null, null, "self");

                        }
                    });

                    // Same group leader check for the own badge as the other self rows.
                    if (message.getConversationType() == ConversationType.group_chat) {
                        if (leaderUidMap.containsKey(ChatLoginUtil.getLoginUid())) {
                            holderAudioOther.avatardirector.setVisibility(View.VISIBLE);
                        } else {
                            try {
                                CTChatGroupMember ctChatGroupMember = CTChatClientProxy.
                                        getInstance("TL01").
                                        getGroupMember(mGid, ChatLoginUtil.getLoginUid());
                                if (ctChatGroupMember != null) {
                                    int userRole = ctChatGroupMember.getUserRole();
                                    if (userRole == 1 || userRole == 2) {
                                        leaderUidMap.put(ChatLoginUtil.getLoginUid(), ChatLoginUtil.getLoginUid());
                                        holderAudioOther.avatardirector.setVisibility(View.VISIBLE);
                                    } else {
                                        holderAudioOther.avatardirector.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    if (ChatLoginUtil.getLoginUid().equalsIgnoreCase(ChatRestConfig.parseGroupDirector(context, message.getPartnerJId()))) {
                                        leaderUidMap.put(ChatLoginUtil.getLoginUid(), ChatLoginUtil.getLoginUid());
                                        holderAudioOther.avatardirector.setVisibility(View.VISIBLE);
                                    } else
                                        holderAudioOther.avatardirector.setVisibility(View.INVISIBLE);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }


                        }
                    }

                    // Same send-state handling as the self text row.
                    if (MessageSendStatus.SENDING == message.getSendStatus()) {
                        holderAudioOther.status.setVisibility(View.VISIBLE);
                        holderAudioOther.status.setImageResource(R.drawable.common_icon_loading_v2);
                        holderAudioOther.status.startAnimation(sendingAnimation);
                    } else if (MessageSendStatus.ERROR == message.getSendStatus()) {
                        holderAudioOther.status.setVisibility(View.VISIBLE);
                        holderAudioOther.status.setImageResource(R.drawable.cttour_chat_chat_error);
                        holderAudioOther.status.clearAnimation();
                        holderAudioOther.status.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (retryListener != null)
                                    retryListener.onErrorClick(position, message);

                            }
                        });
                    } else if (MessageSendStatus.SENT == message.getSendStatus()) {
                        holderAudioOther.status.clearAnimation();
                        holderAudioOther.status.setVisibility(View.GONE);
                    } else if (MessageSendStatus.RCV == message.getSendStatus()) {
                        holderAudioOther.status.setVisibility(View.GONE);
                    }
                    break;


                case TYPE_CARD_GOODS: //商品消息
                    final CardMsgGoodsHolder cardMsgHolder = (CardMsgGoodsHolder) convertView.getTag();
                    final CTChatCardMessage ctChatCardMessage = (CTChatCardMessage) messageContent;
                    String titleString;
                    String descString;
                    String textLink;
                    String textImage;

                    // With null content nothing is bound, and the views keep their previous values
                    // and listeners.
                    if (ctChatCardMessage != null) {
                        titleString = ctChatCardMessage.getTitle();
                        descString = ctChatCardMessage.getContent();
                        textLink = ctChatCardMessage.getClickUrl();
                        textImage = ctChatCardMessage.getImageUrl();

                        cardMsgHolder.descText.setText(descString);
                        cardMsgHolder.titleText.setText(titleString);
                        ImageLoader.getInstance().displayImage(textImage, cardMsgHolder.image);


                        final String jumpURL = textLink;
                        final String textTitles = titleString;
                        final String textDescs = descString;
                        final String textImages = textImage;
                        // The card body opens the click URL only when one is present; otherwise
                        // its listener is cleared so a recycled view can't open a stale link.
                        if (!TextUtils.isEmpty(jumpURL)) {
                            cardMsgHolder.sendLinear.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CtripH5Manager.openUrl(context, jumpURL, null);
                                }
                            });
                        } else {
                            cardMsgHolder.sendLinear.setOnClickListener(null);
                        }


                        //发送按钮的点击事件
                        cardMsgHolder.sendBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The button builds a one-to-one card message to contactId from
                                // the displayed fields and hands it to ctChatSendCardCallBack.
                                // Both are set only by the second constructor, and the try catches
                                // any failure while building or handing off.
                                CTChatMessage sendMessage = null;
                                try {
                                    sendMessage = CTChatMessageBuilder.creatCardMessageWithImageUrl(ConversationType.chat, contactId, textTitles, textDescs, textImages, jumpURL);

                                    ctChatSendCardCallBack.myOnClick(sendMessage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        });


                    }


                    break;

                default:
                    // Unknown types show the unsupported-type text in the common layout.
                    final BaseHolder holder = (BaseHolder) convertView.getTag();
                    holder.text.setText("暂不支持的消息类型");
                    break;

            }
        } catch (Exception ex) {
            // A failed bind is printed and logged under TAG, and the partly bound view is still
            // returned.
            ex.printStackTrace();
            LogUtil.e(TAG, "getView()函数出现异常");
        }


        // Returns the recycled or freshly inflated view.
        return convertView;
    }


    /**
     * The mention callback for long presses on other users' avatars, receiving the sender uid.
     */
    public interface TextChangeClickListener {
        void onLongItemClickAvatar(String uid);
    }

    /**
     * With no listener set, taps on an error icon do nothing.
     */
    public void setErrorClickListener(ErrorClickListener retryListener) {
        this.retryListener = retryListener;

    }

    /**
     * Replaces any previous listener; null disables the mention callback.
     */
    public void setTextChangeClickListener(TextChangeClickListener itemPressAvatarListener) {
        this.itemPressAvatarListener = itemPressAvatarListener;
    }

    /**
     * Collects every picture message, own and others', in list order as large and small URL pairs
     * for the gallery. Non-picture messages are skipped, so gallery indexes differ from list
     * positions.
     */
    private ArrayList<ImageItem> getImageItems() {
        HashMap<String, String> urlMap = new HashMap<>();
        ArrayList<ImageItem> ims = new ArrayList<ImageItem>();
        if (messages == null) {
            ims = null;
        } else {
            for (CTChatMessage chatMessage : messages) {
                CTChatMessageContent content = chatMessage.getContent();
                if (content instanceof CTChatImageMessage) {
                    ImageItem imageItem = new ImageItem();
                    imageItem.largeUrl = ((CTChatImageMessage) content).getImageUrl();
                    imageItem.smallUrl = ((CTChatImageMessage) content).getThumbUrl();
                    ims.add(imageItem);
                }
            }

        }

        return ims;
    }

    /**
     * Returns the index of the first item whose large and small URLs both match the message,
     * ignoring case, and 0 when the inputs are null or nothing matches. Example: three pictures,
     * with the tapped one second in the chat, returns 1.
     */
    private int getImageIndex(ArrayList<ImageItem> imageItems, CTChatImageMessage imageMessage) {
        int index = 0;
        if (imageItems == null || imageMessage == null) return index;

        int size = imageItems.size();
        for (int i = 0; i < size; i++) {
            ImageItem imageItem = imageItems.get(i);
            String url = imageMessage.getImageUrl();
            String thuumbUrl = imageMessage.getThumbUrl();

            // Empty or null URLs are compared as empty strings, so the equalsIgnoreCase calls
            // can't hit a null receiver.
            if (TextUtils.isEmpty(url))
                url = "";

            if (TextUtils.isEmpty(thuumbUrl))
                thuumbUrl = "";

            if (url.equalsIgnoreCase(imageItem.largeUrl) && thuumbUrl.equalsIgnoreCase(imageItem.smallUrl)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * No refresh is needed, because the avatar listeners read customerPath when tapped.
     */
    public void setCustomerPath(String customerPath) {
        this.customerPath = customerPath;
    }

    /**
     * No refresh is needed, because own-avatar listeners read userPath when tapped.
     */
    public void setUserPath(String userPath) {
        this.userPath = userPath;
    }

    //跳转到打赏界面
    private void sendSpareActivity(String mGroupID, String senderJID, int type) {

        // Opens SpareActivity for a group and optional uid. Type 1 sends a specific sender, type 2
        // adds chatMsgModelArrayList, and type 3 adds userIdentityDTO. Any exception is printed
        // and the screen is not opened.
        try {
            if (!TextUtils.isEmpty(mGroupID)) {
                boolean judgeOtherBean = true;
                // The membership check runs only when both the group id and the uid are non-empty.
                // An empty uid, as from the leader-tip message, skips it.
                if (!TextUtils.isEmpty(senderJID)) {
                    judgeOtherBean = CTChatClientProxy.getInstance("TL01").isInGroup(mGroupID, senderJID);
                }

                // A sender no longer in the group gets a toast and no navigation.
                if (!judgeOtherBean) {
                    Toast.makeText(context, "当前领队不在群中，无法打赏。", Toast.LENGTH_SHORT).show();
                    return;
                }


            }

            Intent intent = new Intent(context, SpareActivity.class);
            // Only types 2 and 3 add their extra lists or objects; gid, type and uid are always
            // sent.
            if (type == 3) {
                intent.putExtra("userIdentityDTO", userIdentityDTO);
            }

            if (type == 2) {
                intent.putExtra("chatMsgModelArrayList", chatMsgModelArrayList);
            }

            intent.putExtra("gid", mGroupID);
            intent.putExtra("type", type);
            intent.putExtra("uid", senderJID);
            // The result comes back to the owning Activity's onActivityResult under
            // CTConstants.GROUP_SPARE_ACTIVITY.
            context.startActivityForResult(intent, CTConstants.GROUP_SPARE_ACTIVITY);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    //查询用户昵称，失败时最多重试 4 次
    private String getNickname(int count, final String uid) {

        // Looks up the user's profile and returns the nickname, or "" after five failed attempts.
        // A success caches the name, and the portrait URL if present, then asks the list to
        // refresh.
        String otherNickName = "";
        CTChatUserInfo ctChatUserInfo = CommonUtils.getUserInfo(uid);
        if (ctChatUserInfo != null) {
            otherNickName = ctChatUserInfo.getNick();
            if (!TextUtils.isEmpty(otherNickName)) {
                userNickNameMap.put(uid, otherNickName);
                String url = ctChatUserInfo.getPortraitUrl();
                if (!TextUtils.isEmpty(url)) {
                    userAvatarMap.put(uid, url);
                }

                // Called from getView on the UI thread, Activity.runOnUiThread runs the action at
                // once, so the refresh is requested during the current bind. The next bind finds
                // the name in userNickNameMap and doesn't call here again.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });


            } else {
                // The count trace for repeated misses is 0, 1, 2, 3, 4 and then 5. A call is made
                // at each count up to 4, so there are five attempts in all, made one after another
                // with no delay. Once count reaches 5 the result is "".
                count++;
                if (count <= 4)
                    otherNickName = getNickname(count, uid);
                else
                    otherNickName = "";

            }

        } else {
            // A null profile retries the same way; after the last attempt the initial "" is
            // returned.
            count++;
            if (count <= 4)
                otherNickName = getNickname(count, uid);

        }

        return otherNickName;
    }


    /**
     * The retry hook for rows whose send status is ERROR, receiving the bound position and
     * message.
     */
    public interface ErrorClickListener {
        void onErrorClick(int position, CTChatMessage errorMessage);
    }

    private void showPopupWindow(Context context, View parentView) {

        // The layout is inflated with no parent and then measured with UNSPECIFIED specs, so the
        // popup takes the layout's natural size.
        popupWindowView = View.inflate(context, R.layout.cttour_chat_chat_vleader_operation_window, null);
        popupWindowView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // 显示PopupWindow
        popupWindow = new PopupWindow(popupWindowView, popupWindowView.getMeasuredWidth(), popupWindowView.getMeasuredHeight());
        // 点击空白处时，隐藏掉pop窗口
        popupWindow.setOutsideTouchable(true);
        // Non-focusable, so the window underneath keeps focus and key input while the popup shows.
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());


        // Screen coordinates of the anchor: x in location[0], y in location[1].
        int[] location = new int[2];
        // 获取view在屏幕的位置
        parentView.getLocationOnScreen(location);


        // The popup is centred horizontally over the anchor and placed just above it with a 5 px
        // gap. Example: anchor at x 100, width 400, popup width 200 gives x = (400 - 200) / 2 +
        // 100 = 200, and y = anchor top - popup height - 5.
        popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, (parentView.getWidth() - popupWindow.getWidth()) / 2 + location[0], location[1] - popupWindow.getHeight() - 5);
    }
}
