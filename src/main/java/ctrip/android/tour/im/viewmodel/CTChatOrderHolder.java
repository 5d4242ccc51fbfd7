/*
 * Renders custom chat messages as order cards for two action codes found in the message's JSON
 * content. For both codes, descLinearLayout fills the title, description, key/value rows, avatar
 * and nickname from the "ext" object. Which hide flag is read depends on message direction: value
 * 1 reads the from-side keys, and value 2 reads the to-side keys. For CTL01 only, the jump URL
 * also follows direction. A CTL01 card opens its jump URL in an H5 page. A CTL02 card hands its
 * URL to the CTChatSendCardCallBack, which the factory sets after construction. Any parse failure
 * is caught and printed, leaving the views partly updated.
 */
package ctrip.android.tour.im.viewmodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.imkit.extend.ChatExtendBaseHolder;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.tour.R;
import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.callback.CTChatSendCardCallBack;
import ctrip.android.tour.im.utils.ChatCommonFunction;
import ctrip.android.tour.im.utils.CommonUtils;
import ctrip.android.tour.im.widget.RoundImageView;
import ctrip.base.logical.component.CtripBaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class CTChatOrderHolder extends ChatExtendBaseHolder {

    /**
     * Inflates one row per dataInfoList entry in descLinearLayout.
     */
    private LayoutInflater layoutInflater = null;
    private Context context;
    private TextView cttour_chat_order_name;
    private TextView cttour_chat_order_desc;
    private LinearLayout cttour_chat_orderdetail;
    private LinearLayout cttour_chat_order_linklayout;
    private RoundImageView chat_image_order_avatar;
    private TextView cttour_chat_order_username;

    private LinearLayout cttour_chat_order_layout;

    private TextView cttour_chat_cardtxt;

    /**
     * Only CTL02 card clicks use this callback; while it is null, those clicks do nothing.
     */
    private CTChatSendCardCallBack ctChatSendCardCallBack;

    public CTChatOrderHolder(Context context) {
        // Inflates the item layout with the given context, falling back to the application
        // instance when context is null.
        super(LayoutInflater.from (context == null ? CtripBaseApplication.getInstance() : context).inflate(R.layout.cttour_chat_order_item, null) );
        this.context = context;
        this.layoutInflater = LayoutInflater.from (context == null ? CtripBaseApplication.getInstance() : context);
        this.cttour_chat_order_name = (TextView)itemView.findViewById(R.id.cttour_chat_order_name) ;
        this.chat_image_order_avatar = (RoundImageView)itemView.findViewById(R.id.chat_image_order_avatar) ;
        this.cttour_chat_order_username = (TextView)itemView.findViewById(R.id.cttour_chat_order_username) ;
        this.cttour_chat_order_desc = (TextView)itemView.findViewById(R.id.cttour_chat_order_desc) ;
        this.cttour_chat_orderdetail = (LinearLayout)itemView.findViewById(R.id.cttour_chat_orderdetail) ;
        this.cttour_chat_order_linklayout =  (LinearLayout)itemView.findViewById(R.id.cttour_chat_order_linklayout) ;
        this.cttour_chat_order_layout = (LinearLayout)itemView.findViewById(R.id.cttour_chat_order_layout);
        this.cttour_chat_cardtxt = (TextView)itemView.findViewById(R.id.cttour_chat_cardtxt1);
    }

    /**
     * Called by CTChatOrderHolderFactory after construction and before binding, and only when a
     * callback exists.
     */
    public void setCtChatSendCardCallBack(CTChatSendCardCallBack ctChatSendCardCallBack) {
        this.ctChatSendCardCallBack = ctChatSendCardCallBack;
    }

    @Override
    public void setData(final ImkitChatMessage message, CTChatMessageContent content) {
        super.setData(message, content);
        // Content that is not a CTChatCustomMessage leaves every view as the previous binding set
        // it.
        if(null != content && content instanceof CTChatCustomMessage){
            try {
                final String str =  ((CTChatCustomMessage)content).getContent();
                // Malformed JSON throws here and is caught at the bottom, so nothing is updated
                // for that message.
                JSONObject jsonObject1 = new JSONObject(str);
                String action =  jsonObject1.optString("action", "");
                if("CTL01".equals(action)){
                    String ext =  jsonObject1.optString("ext", "");
                    // An empty or missing ext skips all updates for this action.
                    if(!TextUtils.isEmpty(ext)) {
                        descLinearLayout(message, ext);
                        cttour_chat_cardtxt.setText("详情");
                        String toJumpUrl = "";

                        String extendInfo = CommonUtils.getJsonStr(ext, "extendInfo");
                        // A missing extendInfo becomes "{}", so every optString below yields ""
                        // instead of throwing.
                        JSONObject extendInfoJSONObject = new JSONObject(TextUtils.isEmpty(extendInfo) ? "{}" : extendInfo);

                        if(message.getMessageDirection().getValue() == 1){
                            //表示发送方
                            toJumpUrl =  extendInfoJSONObject.optString("fromJumpUrlHybrid", "");
                            // A non-empty hybrid URL is used as is and always shows the link row.
                            // The plain fromJumpUrl is consulted only when the hybrid URL is
                            // empty.
                            if(TextUtils.isEmpty(toJumpUrl))
                            {
                                toJumpUrl =  extendInfoJSONObject.optString("fromJumpUrl", "");
                                if(!TextUtils.isEmpty(toJumpUrl)) {
                                    // A URL containing the vbk path hides the link row and clears
                                    // the URL, so tapping the card does nothing.
                                    if(toJumpUrl.indexOf("webapp/vacations/vbk/") != -1){
                                        cttour_chat_order_linklayout.setVisibility(View.GONE);
                                        toJumpUrl="";
                                    }else {
                                        if (toJumpUrl.indexOf("http") != 0) {
                                            toJumpUrl = TourConfig.getInstance().GetBaseEnvH5URL() + toJumpUrl;
                                        }
                                        cttour_chat_order_linklayout.setVisibility(View.VISIBLE);
                                    }
                                }else{
                                    cttour_chat_order_linklayout.setVisibility(View.GONE);
                                }

                            }else {
                                cttour_chat_order_linklayout.setVisibility(View.VISIBLE);
                            }

                            String fromCardHide = CommonUtils.getJsonStr(ext, "fromCardHide");
                            // Only the exact value "1" hides the whole card; an empty value or any
                            // other value shows it.
                            if(!TextUtils.isEmpty(fromCardHide) && fromCardHide.equals("1"))
                            {
                                cttour_chat_order_layout.setVisibility(View.GONE);
                            }else {
                                cttour_chat_order_layout.setVisibility(View.VISIBLE);
                            }
                        }else if(message.getMessageDirection().getValue() == 2){
                            //表示接收方
                            toJumpUrl = extendInfoJSONObject.optString("toJumpUrlHybrid", "");
                            if(TextUtils.isEmpty(toJumpUrl))
                            {
                                toJumpUrl =  extendInfoJSONObject.optString("toJumpUrl", "");
                                if(!TextUtils.isEmpty(toJumpUrl)) {
                                    if(toJumpUrl.indexOf("webapp/vacations/vbk/") != -1){
                                        cttour_chat_order_linklayout.setVisibility(View.GONE);
                                        toJumpUrl="";
                                    }else {
                                        if (toJumpUrl.indexOf("http") != 0) {
                                            toJumpUrl = TourConfig.getInstance().GetBaseEnvH5URL() + toJumpUrl;
                                        }
                                        cttour_chat_order_linklayout.setVisibility(View.VISIBLE);
                                    }
                                }else{
                                    cttour_chat_order_linklayout.setVisibility(View.GONE);
                                }
                            }else {
                                cttour_chat_order_linklayout.setVisibility(View.VISIBLE);
                            }

                            String toCardHide = CommonUtils.getJsonStr(ext, "toCardHide");
                            if(!TextUtils.isEmpty(toCardHide) && toCardHide.equals("1"))
                            {
                                cttour_chat_order_layout.setVisibility(View.GONE);
                            }else {
                                cttour_chat_order_layout.setVisibility(View.VISIBLE);
                            }
                        }

                        //跳转H5页面
                        final String jumpPath = toJumpUrl;
                        // A new listener replaces the previous binding's listener each time, so a
                        // reused holder never opens an older message's URL.
                        cttour_chat_order_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(jumpPath)){
                                    CtripH5Manager.openUrl(context, jumpPath, null);
                                }
                            }
                        });
                    }
                }else if("CTL02".equals(action)){
                    String ext =  jsonObject1.optString("ext", "");
                    if(!TextUtils.isEmpty(ext)) {
                        descLinearLayout(message, ext);
                        cttour_chat_cardtxt.setText("转接");

                        String extendInfo = CommonUtils.getJsonStr(ext, "extendInfo");
                        if(message.getMessageDirection().getValue() == 1){
                            //表示发送方
                            String fromCardHide = CommonUtils.getJsonStr(ext, "fromCardHide");
                            if(!TextUtils.isEmpty(fromCardHide) && fromCardHide.equals("1"))
                            {
                                cttour_chat_order_layout.setVisibility(View.GONE);
                            }else {
                                cttour_chat_order_layout.setVisibility(View.VISIBLE);
                            }
                        }else if(message.getMessageDirection().getValue() == 2){
                            //表示接收方
                            String toCardHide = CommonUtils.getJsonStr(ext, "toCardHide");
                            if(!TextUtils.isEmpty(toCardHide) && toCardHide.equals("1"))
                            {
                                cttour_chat_order_layout.setVisibility(View.GONE);
                            }else {
                                cttour_chat_order_layout.setVisibility(View.VISIBLE);
                            }
                        }

                        // This URL is read from the raw extendInfo string. Unlike CTL01, it gets
                        // no base-URL prefix and no vbk check.
                        final String toJumpUrl = CommonUtils.getJsonStr(extendInfo, "toJumpUrl");
                        if(!TextUtils.isEmpty(toJumpUrl))
                        {
                            cttour_chat_order_linklayout.setVisibility(View.VISIBLE);
                        }else {
                            cttour_chat_order_linklayout.setVisibility(View.GONE);
                        }


                        cttour_chat_order_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both a non-empty URL and a callback are needed; otherwise the
                                // tap is ignored.
                                if(!TextUtils.isEmpty(toJumpUrl) && ctChatSendCardCallBack != null) {
                                    ctChatSendCardCallBack.orderOnClick(toJumpUrl, message);
                                }
                            }
                        });
                    }
                }
            }catch (Exception e){
                // Any exception stops binding part-way, so the views set before the failure keep
                // their new values and the rest keep the old ones.
                e.printStackTrace();
            }
        }
    }


    /**
     * Fills the shared card body from ext: title, description, one row per dataInfoList entry, and
     * the sender's avatar and name. ext is passed as a string and read key by key through
     * CommonUtils.getJsonStr.
     */
    private void descLinearLayout(final ImkitChatMessage message, String ext) {
        try {
           String title = CommonUtils.getJsonStr(ext, "title");
           cttour_chat_order_name.setText(title);

            String desc = CommonUtils.getJsonStr(ext, "desc");

            cttour_chat_order_desc.setText(desc);

            String dataInfo = CommonUtils.getJsonStr(ext, "dataInfoList");
            // A missing list becomes "[]", which gives zero detail rows.
            JSONArray jsonArrayDataInfo = new JSONArray(TextUtils.isEmpty(dataInfo) ? "[]" : dataInfo);

            // Clears rows from the previous binding; without this, a reused holder would keep
            // adding rows.
            cttour_chat_orderdetail.removeAllViews();
            for(int i=0; i< jsonArrayDataInfo.length(); i++){
                JSONObject jsonDataInfo = jsonArrayDataInfo.getJSONObject(i);
                // optString returns "" for a missing key, so an entry without a title shows just
                // ":" as its key.
                String value1 = jsonDataInfo.optString("title");
                String value2 = jsonDataInfo.optString("text");

                FrameLayout view = (FrameLayout)layoutInflater.inflate(R.layout.cttour_chat_order_desc_item, null);
                TextView cttour_chat_order_key = (TextView)view.findViewById(R.id.cttour_chat_order_key);
                TextView cttour_chat_order_value = (TextView)view.findViewById(R.id.cttour_chat_order_value);

                // Example: {"title":"Guests","text":"2"} produces the key "Guests:" and the value
                // "2".
                cttour_chat_order_key.setText(value1+":");
                cttour_chat_order_value.setText(value2);

                cttour_chat_orderdetail.addView(view);
            }

            String avatar =  CommonUtils.getJsonStr(ext, "avatar");
            String nickName =  CommonUtils.getJsonStr(ext, "nickName");
            // The avatar and nickName from ext are used only when both are non-empty. Otherwise
            // the sender's stored profile is used instead.
            if(!TextUtils.isEmpty(avatar) && !TextUtils.isEmpty(nickName)){
                // Shows the user icon while loading, for an empty URI and on failure. Images are
                // cached in memory and on disk and decoded as RGB_565.
                DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
                optsBuilder
                        .showStubImage(R.drawable.cttour_chat_icon_user)
                        .showImageForEmptyUri(R.drawable.cttour_chat_icon_user)
                        .showImageOnFail(R.drawable.cttour_chat_icon_user)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                ImageLoader.getInstance().displayImage(avatar, chat_image_order_avatar,optsBuilder.build());

                cttour_chat_order_username.setText(nickName);
            }else {
                String from = message.getSenderJId();
                // Looks up the profile by the sender's JID. A null result falls through to the
                // default icon.
                CTChatUserInfo userInfo = CommonUtils.getUserInfo(from);
                if(userInfo != null) {
                    String avartar = userInfo.getPortraitUrl();
                    if (!TextUtils.isEmpty(avartar)) {
                        DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
                        optsBuilder
                                .showStubImage(R.drawable.cttour_chat_icon_user)
                                .showImageForEmptyUri(R.drawable.cttour_chat_icon_user)
                                .showImageOnFail(R.drawable.cttour_chat_icon_user)
                                .cacheInMemory(true)
                                .cacheOnDisc(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build();
                        ImageLoader.getInstance().displayImage(avartar, chat_image_order_avatar, optsBuilder.build());
                    } else {
                        chat_image_order_avatar.setImageResource(R.drawable.cttour_chat_icon_user);
                    }
                    String nick = userInfo.getNick();
                    if (TextUtils.isEmpty(nick)) {
                        // An empty nickname falls back to ChatCommonFunction.encryptUID of the
                        // sender id.
                        nick = ChatCommonFunction.encryptUID(from);
                    }
                    cttour_chat_order_username.setText(nick);
                }else{
                    chat_image_order_avatar.setImageResource(R.drawable.cttour_chat_icon_user);
                    String nick = ChatCommonFunction.encryptUID(from);
                    cttour_chat_order_username.setText(nick);
                }
            }
        }catch (Exception e){
            // A failure here is caught inside this method, so setData still goes on to set the
            // label and the visibility.
            e.printStackTrace();
        }

    }

}
