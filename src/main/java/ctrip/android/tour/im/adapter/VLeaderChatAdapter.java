/*
 * Adapts a shared list of chat messages into RecyclerView rows of four kinds: plain text, link
 * cards, images, and a standalone avatar picture. getItemViewType maps each message to a code from
 * 1 to 4, onCreateViewHolder builds the holder for that code, and onBindViewHolder hands the
 * message, its content and its position to that holder's setData. All holders read the adapter's
 * message list, user name and context. The text, card and image holders hide their bottom divider
 * only on the last row and show it on every other row.
 */
package ctrip.android.tour.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.imkit.utils.URLUtils;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.tour.R;
import ctrip.android.tour.im.adapter.holder.BaseCTChatHolder;
import ctrip.android.tour.im.model.VLeaderChatImgMessage;
import ctrip.android.tour.im.utils.CTConstants;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.android.tour.im.utils.CommonUtils;
import ctrip.android.tour.im.utils.TimeUtil;
import ctrip.android.tour.im.widget.RoundImageView;
import ctrip.android.view.gallery.GalleryHelper;
import ctrip.android.view.gallery.ImageItem;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.util.CtripActionLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VLeaderChatAdapter extends RecyclerView.Adapter<BaseCTChatHolder> {
    private String                   mGroupID;
    /**
     * Held by reference as passed in, so later changes to this list show up in the item count,
     * view types, last-row checks and gallery contents once the adapter is refreshed.
     */
    private List<CTChatMessage>      ctChatMessages;
    /**
     * Used to inflate rows and format times. It is also cast to Activity when a group card is
     * clicked, so it must be an Activity for that path.
     */
    private Context                  context;
    /**
     * Shown as the sender name on every text, card and image row, whatever message that row
     * carries.
     */
    private String                   userName;

    public VLeaderChatAdapter(Context context, List<CTChatMessage> ctChatMessages, String userName, String groupID) {
        this.context =context;
        this.ctChatMessages = ctChatMessages;
        this.userName = userName;
        this.mGroupID = groupID;
    }

    @Override
    public BaseCTChatHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        BaseCTChatHolder holder = null;

        // These codes must match the values returned by getItemViewType.
        if (viewType == 1) {
            // Only the text row is inflated against its parent with attachToRoot false, so its
            // root keeps the parent's layout params. The other rows are inflated with no parent.
            holder = new TextBaseCTChatHolder(context,viewGroup);
        } else if (viewType == 2) {
            holder = new CardBaseCTChatHolder(context);
        } else if (viewType == 3) {
            holder = new ImageBaseCTChatHolder(context);
        } else if (viewType == 4) {
            holder = new VLeaderImgBaseCTChatHolder(context);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseCTChatHolder holder, int i) {
        if (holder != null) {
            // Each holder is generic over its content class, so getItemViewType must give the same
            // position the holder that matches this message's content.
            CTChatMessage ctChatMessage = this.ctChatMessages.get(i);
            holder.setData(ctChatMessage,ctChatMessage.getContent(),i);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // 1 text, 2 card, 3 image, 4 leader image, 0 unknown
        CTChatMessage ctChatMessage = this.ctChatMessages.get(position);
        // The message's own class is checked before its content. A VLeaderChatImgMessage therefore
        // always becomes an avatar row, even if its content is text or an image.
        if (ctChatMessage instanceof VLeaderChatImgMessage) {
            return 4;
        } else {
            CTChatMessageContent ctChatMessageContent = ctChatMessage.getContent();
            // Content type picks the code: text gives 1, card 2, image 3, and anything else 0.
            return ctChatMessageContent instanceof CTChatTextMessage ? 1 : ctChatMessageContent instanceof CTChatCardMessage ? 2 : ctChatMessageContent instanceof CTChatImageMessage ? 3 : 0;
        }
    }

    @Override
    public int getItemCount() {
        return this.ctChatMessages.size();
    }

    private class TextBaseCTChatHolder extends BaseCTChatHolder<CTChatTextMessage> {

        /**
         * Field initializers run after the super constructor has set itemView, so these lookups
         * find the inflated row's views.
         */
        private TextView cttour_vleader_name = (TextView) itemView.findViewById(R.id.cttour_vleader_name);
        private TextView cttour_vleader_time = (TextView) itemView.findViewById(R.id.cttour_vleader_time);
        private TextView cttour_vleader_text =(TextView) itemView.findViewById(R.id.cttour_vleader_text);
        private View cttour_vleader_textline = itemView.findViewById(R.id.cttour_vleader_textline);

        public TextBaseCTChatHolder(Context context , ViewGroup viewGroup) {
            // A null context falls back to the application instance, but only for inflation.
            super(LayoutInflater.from(context == null ? CtripBaseApplication.getInstance() : context).inflate(R.layout.cttour_chat_vleader_chat_textitem,viewGroup,false));
        }

        @Override
        public void setData(CTChatMessage CTChatMessage, CTChatTextMessage chatMessageContent, int position) {
            cttour_vleader_name.setText(userName);
            cttour_vleader_time.setText(TimeUtil.buildShortTimeString(context,CTChatMessage.getReceivedTime()));;
            // The text goes through URLUtils.changeHttpOrTelURLView instead of a plain setText.
            URLUtils.changeHttpOrTelURLView(cttour_vleader_text, chatMessageContent.getContent());
            // Both branches are needed because holders are reused: a row that was last and is
            // rebound lower down must show its divider again. With 5 messages, only position 4
            // hides it.
            if (ctChatMessages.size() - 1 == position){
                cttour_vleader_textline.setVisibility(View.GONE);
            }else {
                cttour_vleader_textline.setVisibility(View.VISIBLE);
            }
        }
    }

    private class CardBaseCTChatHolder extends BaseCTChatHolder<CTChatCardMessage> {

        private TextView cttour_vleader_cardname = (TextView) itemView.findViewById(R.id.cttour_vleader_cardname);
        private TextView cttour_vleader_cardtime = (TextView) itemView.findViewById(R.id.cttour_vleader_cardtime);
        private TextView cttour_vleader_cardtitle =(TextView) itemView.findViewById(R.id.cttour_vleader_cardtitle);
        private TextView cttour_vleader_carddesc =(TextView) itemView.findViewById(R.id.cttour_vleader_carddesc);
        private ImageView cttour_vleader_cardimg =(ImageView) itemView.findViewById(R.id.cttour_vleader_cardimg);
        private View      cttour_vleader_cardline = itemView.findViewById(R.id.cttour_vleader_cardline);
        private LinearLayout cttour_vleader_imglinear = (LinearLayout) itemView.findViewById(R.id.cttour_vleader_imglinear);

        public CardBaseCTChatHolder(Context context) {
            super(LayoutInflater.from(context == null ? CtripBaseApplication.getInstance() : context).inflate(R.layout.cttour_chat_vleader_chat_carditem,null));
        }

        @Override
        public void setData(CTChatMessage ctChatMessage, CTChatCardMessage CTChatCardMessage, int position) {

            // These are final so the click listener created below can capture them.
            final String jumpURL;
            final String title;

            cttour_vleader_cardname.setText(userName);
            cttour_vleader_cardtime.setText(TimeUtil.buildShortTimeString(context,ctChatMessage.getReceivedTime()));
            String urlAvatar = null;
            String textTitle = null;
            String textDesc = null;
            String urlLink = null;
            // A null card leaves every field null, so the title and description appear blank.
            if (CTChatCardMessage != null) {
                urlAvatar = CTChatCardMessage.getImageUrl();
                textTitle = CTChatCardMessage.getTitle();
                textDesc = CTChatCardMessage.getContent();
                urlLink = CTChatCardMessage.getClickUrl();
            }
            cttour_vleader_cardtitle.setText(textTitle);
            cttour_vleader_carddesc.setText(textDesc);
            ImageLoader.getInstance().displayImage(urlAvatar, cttour_vleader_cardimg);

            jumpURL = urlLink;
            if(jumpURL != null && jumpURL.startsWith("gid=")){

            }
            title = textTitle;
            // Each click logs the card-click action code with the channel code, then routes to
            // either a group screen or a web page.
            cttour_vleader_imglinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("ChannelCode", CTConstants.ChannelCode);
                    String maidian = "im_privatechat_clickcard";
                    CtripActionLogUtil.logCode(maidian, params);
                    // A link like "gid=123" opens the group screen with id "123", using
                    // substring(4). A bare "gid=" fails the length check and does nothing. Group
                    // launch passes the adapter's group id, the logged-in uid and the card title.
                    if(jumpURL != null && jumpURL.startsWith("gid=")){
                        System.out.println("jumpURL----------->"+jumpURL);
                        if(jumpURL.length() > 4){
                            String gid = jumpURL.substring(4, jumpURL.length());
                            CommonUtils.startGroupActivity((Activity) context,mGroupID,gid,ChatLoginUtil.getLoginUid(),title);
                        }
                    }else{
                        // Every other link, including null, is handed to CtripH5Manager.openUrl.
                        CtripH5Manager.openUrl(context, jumpURL, null);
                    }
                }
            });
            // Divider rule as in the text row: hidden only on the last position.
            if (ctChatMessages.size() - 1 == position){
                cttour_vleader_cardline.setVisibility(View.GONE);
            }else {
                cttour_vleader_cardline.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ImageBaseCTChatHolder extends BaseCTChatHolder<CTChatImageMessage> {
        private TextView  cttour_vleader_imgname = (TextView) itemView.findViewById(R.id.cttour_vleader_imgname);
        private TextView  cttour_vleader_imgtime = (TextView) itemView.findViewById(R.id.cttour_vleader_imgtime);
        private ImageView cttour_vleader_image   = (ImageView)itemView.findViewById(R.id.cttour_vleader_image);
        private View      cttour_vleader_imgline = itemView.findViewById(R.id.cttour_vleader_imgline);
        /**
         * Keeps the constructor argument as given, without the application fallback used for
         * inflation, and passes it to the gallery.
         */
        private Context mcontext;

        public ImageBaseCTChatHolder(Context context) {
            super(LayoutInflater.from(context == null ? CtripBaseApplication.getInstance() : context).inflate(R.layout.cttour_chat_vleader_chat_imgitem,null));
            this.mcontext = context;
        }

        @Override
        public void setData(CTChatMessage CTChatMessage, final CTChatImageMessage chatMessageContent, int position) {
            cttour_vleader_imgname.setText(userName);
            cttour_vleader_imgtime.setText(TimeUtil.buildShortTimeString(context,CTChatMessage.getReceivedTime()));

            final String imgurl;
            // The row shows the thumbnail. The full-size URL is used only in the gallery.
            imgurl = chatMessageContent.getThumbUrl();

            ImageLoader.getInstance().displayImage(imgurl,cttour_vleader_image);

            cttour_vleader_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery list is rebuilt on each click from the whole current message
                    // list, so it includes images added after this row was bound.
                    ArrayList<ImageItem> imageItems = getImageItems();
                    GalleryHelper.zoomImageFromThumb(mcontext,cttour_vleader_image, imageItems, getImageIndex(imageItems,chatMessageContent));
                }
            });
            if (ctChatMessages.size() - 1 == position){
                cttour_vleader_imgline.setVisibility(View.GONE);
            }else {
                cttour_vleader_imgline.setVisibility(View.VISIBLE);
            }

        }

        /**
         * 获取消息中的图片
         * @return
         */
        private ArrayList<ImageItem> getImageItems() {
            Map<String, Integer> mImageCellContentHeightMap = new HashMap<String, Integer>();
            // Only messages whose content is CTChatImageMessage are collected, in list order.
            // Gallery indexes therefore differ from adapter positions: for [text, image A, card,
            // image B], the result is [A, B] and B has index 1.
            ArrayList<ImageItem> ret = new ArrayList<ImageItem>();
            List<CTChatMessage> msgList = ctChatMessages;
            // A null list gives null, which getImageIndex turns into index 0.
            if(msgList == null){
                ret = null;
            }else{
                for(CTChatMessage msg : msgList){
                    CTChatMessageContent messageContent = msg.getContent();
                    if(messageContent instanceof CTChatImageMessage){
                        ImageItem item = new ImageItem();
                        item.largeUrl = ((CTChatImageMessage)messageContent).getImageUrl();
                        item.smallUrl = ((CTChatImageMessage)messageContent).getThumbUrl();
                        ret.add(item);
                    }

                }
            }
            return ret;
        }
        /**
         * Linear search for the first gallery item whose large and small URLs both equal this
         * message's URLs, ignoring case. It falls back to 0 when the list or the message is null
         * or nothing matches. Duplicate images resolve to the first copy.
         */
        private int getImageIndex(ArrayList<ImageItem> images, CTChatImageMessage chatMessageContent) {

            int index = 0;
            if(images == null){
                return 0;
            }
            if(chatMessageContent == null){
                return 0;
            }
            int imageSize = images.size();
            for(int i = 0 ; i < imageSize ; i++){
                ImageItem imageItem = images.get(i);
                String largeUrl = chatMessageContent.getImageUrl();
                String smallUrl = chatMessageContent.getThumbUrl();
                // Null or empty URLs on the message become "" so equalsIgnoreCase can be called on
                // them. An item field that is null never matches, because equalsIgnoreCase(null)
                // is false.
                if(TextUtils.isEmpty(largeUrl)){
                    largeUrl = "";
                }
                if(TextUtils.isEmpty(smallUrl)){
                    smallUrl = "";
                }


                if(largeUrl.equalsIgnoreCase(imageItem.largeUrl) && smallUrl.equalsIgnoreCase(imageItem.smallUrl)){

                    index = i;
                    break;
                }
            }
            return index;
        }
    }

    /**
     * Uses the raw holder type, so setData receives plain message content. This row has no name,
     * time or divider.
     */
    private class VLeaderImgBaseCTChatHolder extends BaseCTChatHolder {

        private RoundImageView chat_share_avatar = (RoundImageView) itemView.findViewById(R.id.chat_share_avatar);

        public VLeaderImgBaseCTChatHolder(Context context) {
            super(LayoutInflater.from(context == null ? CtripBaseApplication.getInstance() : context).inflate(R.layout.cttour_chat_vleader_chat_vleaderimg ,null));
        }

        @Override
        public void setData(CTChatMessage ctChatMessage, CTChatMessageContent messageContent, int position) {
            // Only VLeaderChatImgMessage carries the picture URL, so other messages leave the view
            // as it was.
            if (ctChatMessage instanceof VLeaderChatImgMessage) {
                // The user icon is shown while loading, when the URI is empty and when loading
                // fails. Images are cached in memory and on disk and decoded as RGB_565.
                DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
                optsBuilder.showStubImage(R.drawable.cttour_chat_icon_user)
                        .showImageForEmptyUri(R.drawable.cttour_chat_icon_user).showImageOnFail(R.drawable.cttour_chat_icon_user).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
                // The URL comes from the message itself, not from its content.
                ImageLoader.getInstance().displayImage(((VLeaderChatImgMessage) ctChatMessage).getImgUrl(), chat_share_avatar, optsBuilder.build());
            }
        }
    }
}
