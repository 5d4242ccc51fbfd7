/*
 * Renders a custom chat message as an order card and wires its tap action. setData reads the
 * message's JSON and handles only actions CTL01 and CTL02. For those it fills the title,
 * description, key-value rows and sender avatar through descLinearLayout. It then sets card and
 * link-row visibility from the message direction (1 or 2) and the from/to hide flags. A CTL01 tap
 * opens a resolved H5 URL directly. A CTL02 tap passes toJumpUrl and the message to the
 * CTChatSendCardCallBack, which must have been set through setCtChatSendCardCallBack.
 */
package ctrip.android.tour.viewmodel.im;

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
	 * May be null. Layout inflation falls back to the application instance, but this field keeps
	 * the value as given, and CTL01 taps use it to open URLs.
	 */
	private Context context;
	/**
	 * Needed only by CTL02 cards. When it is null, their taps do nothing.
	 */
	private CTChatSendCardCallBack ctChatSendCardCallBack;
	private TextView cttour_chat_order_name;
	private TextView cttour_chat_order_desc;
	private LinearLayout cttour_chat_orderdetail;
	private LinearLayout cttour_chat_order_linklayout;
	private LinearLayout cttour_chat_order_layout;
	private TextView cttour_chat_cardtxt;
	/**
	 * Inflates one row per dataInfoList entry in descLinearLayout.
	 */
	private LayoutInflater layoutInflater = null;
	private RoundImageView chat_image_order_avatar;
	private TextView cttour_chat_order_username;

	/**
	 * The card layout is inflated with the application instance when context is null. Views are
	 * then looked up once here and reused on every setData.
	 */
	public CTChatOrderHolder(Context context) {
		super(LayoutInflater
				.from(context == null ? CtripBaseApplication.getInstance()
						: context).inflate(R.layout.cttour_chat_order_item,
				null));
		this.context = context;
		layoutInflater = LayoutInflater.from(context == null ? CtripBaseApplication.getInstance() : context);
		cttour_chat_order_name = (TextView) itemView
				.findViewById(R.id.cttour_chat_order_name);
		chat_image_order_avatar = (RoundImageView) itemView
				.findViewById(R.id.chat_image_order_avatar);
		cttour_chat_order_username = (TextView) itemView
				.findViewById(R.id.cttour_chat_order_username);
		cttour_chat_order_desc = (TextView) itemView
				.findViewById(R.id.cttour_chat_order_desc);
		cttour_chat_orderdetail = (LinearLayout) itemView
				.findViewById(R.id.cttour_chat_orderdetail);
		cttour_chat_order_linklayout = (LinearLayout) itemView
				.findViewById(R.id.cttour_chat_order_linklayout);
		cttour_chat_order_layout = (LinearLayout) itemView
				.findViewById(R.id.cttour_chat_order_layout);
		cttour_chat_cardtxt = (TextView) itemView
				.findViewById(R.id.cttour_chat_cardtxt1);
	}
	
	public void setCtChatSendCardCallBack(CTChatSendCardCallBack ctChatSendCardCallBack){
		this.ctChatSendCardCallBack = ctChatSendCardCallBack ;
	}

	@Override
	public void setData(final ImkitChatMessage imChatMessage,
			CTChatMessageContent content) {
		super.setData(imChatMessage, content);
		// Only CTChatCustomMessage content is rendered. For any other content, or null, the views
		// are left as they were.
		if (content != null && content instanceof CTChatCustomMessage) {
			try {
				CTChatCustomMessage customMessage = (CTChatCustomMessage) content;
				String json = customMessage.getContent();
				JSONObject jsonObject = new JSONObject(json);

				// A missing action becomes empty and matches neither branch. Any action other than
				// CTL01 or CTL02 leaves the views untouched.
				final String action = jsonObject.optString("action", "");
				if ("CTL01".equals(action)) {
					String ext = jsonObject.optString("ext", "");
					// An empty ext also skips all binding, including the click listener.
					if(!TextUtils.isEmpty(ext)){
						descLinearLayout(imChatMessage, ext);
						cttour_chat_cardtxt.setText("详情");
						String jumpUrl = "";
						String extendInfo = CommonUtils.getJsonStr(ext, "extendInfo");
						// extendInfo is parsed strictly here. If the value read is not a valid
						// JSON object, the constructor throws into the outer catch, which hides
						// the link row.
						JSONObject extendInfoJSONObject = new JSONObject(extendInfo);
						// Direction 1 reads the from* keys and 2 reads the to* keys. Any other
						// value leaves jumpUrl empty, so the tap does nothing, and both
						// visibilities stay as before.
						if (imChatMessage.getMessageDirection().getValue() == 1) {
							// A hybrid URL takes priority and is used as is. Only when it is empty
							// is the plain URL checked and possibly rewritten.
							jumpUrl = extendInfoJSONObject.optString("fromJumpUrlHybrid", "");
							if(TextUtils.isEmpty(jumpUrl)){
								jumpUrl = extendInfoJSONObject.optString("fromJumpUrl","");
								if(TextUtils.isEmpty(jumpUrl)){
									cttour_chat_order_linklayout.setVisibility(View.GONE);
								}else{
									// vbk 页面的链接不展示
									if(jumpUrl.indexOf("webapp/vacations/vbk/") != -1){
										cttour_chat_order_linklayout.setVisibility(View.GONE);
										jumpUrl = "";
									}else{
										// A URL that does not begin with http is treated as
										// relative and prefixed with the H5 base. For example, a
										// value of path/x becomes GetBaseEnvH5URL() followed by
										// path/x.
										if(jumpUrl.indexOf("http") != 0){
											jumpUrl = TourConfig.getInstance().GetBaseEnvH5URL()+jumpUrl;
										}
										cttour_chat_order_linklayout.setVisibility(View.VISIBLE);
									}
								}
							}else{
								cttour_chat_order_linklayout.setVisibility(View.VISIBLE);
							}
							// A value of exactly "1" hides the whole card. Any other value, or no
							// value, shows it.
							String fromCardHide = CommonUtils.getJsonStr(ext, "fromCardHide");
							if(!TextUtils.isEmpty(fromCardHide)){
								if(fromCardHide.equals("1")){
									cttour_chat_order_layout.setVisibility(View.GONE);
								}else{
									cttour_chat_order_layout.setVisibility(View.VISIBLE);
								}
							}else{
								cttour_chat_order_layout.setVisibility(View.VISIBLE);
							}
						} else if (imChatMessage.getMessageDirection().getValue() == 2) {
							jumpUrl = extendInfoJSONObject.optString("toJumpUrlHybrid", "");
							if(TextUtils.isEmpty(jumpUrl)){
								jumpUrl = extendInfoJSONObject.optString("toJumpUrl","");
								if(TextUtils.isEmpty(jumpUrl)){
									cttour_chat_order_linklayout.setVisibility(View.GONE);
								}else{
									// vbk 页面的链接不展示
									if(jumpUrl.indexOf("webapp/vacations/vbk/") != -1){
										cttour_chat_order_linklayout.setVisibility(View.GONE);
										jumpUrl = "";
									}else{
										if(jumpUrl.indexOf("http") != 0){
											jumpUrl = TourConfig.getInstance().GetBaseEnvH5URL()+jumpUrl;
										}
										cttour_chat_order_linklayout.setVisibility(View.VISIBLE);
									}
								}
							}else{
								cttour_chat_order_linklayout.setVisibility(View.VISIBLE);
							}
							// The same rule applies as for fromCardHide, but with the to-side flag
							// for direction 2.
							String toCardHide = CommonUtils.getJsonStr(ext, "toCardHide");
							if(!TextUtils.isEmpty(toCardHide)){
								if(toCardHide.equals("1")){
									cttour_chat_order_layout.setVisibility(View.GONE);
								}else{
									cttour_chat_order_layout.setVisibility(View.VISIBLE);
								}
							}else{
								cttour_chat_order_layout.setVisibility(View.VISIBLE);
							}
						}
						
						// Copied to a final local so the listener captures the URL chosen for this
						// bind. An empty value makes taps do nothing, for example for vbk links.
						final String jumpPath = jumpUrl;
						cttour_chat_order_layout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(!TextUtils.isEmpty(jumpPath)){
									CtripH5Manager.openUrl(context , jumpPath,null);
								}
							}
						});
					}
				} else if ("CTL02".equals(action)) {
					// CTL02 shares the card rendering with CTL01 but labels the button differently
					// and routes taps through the callback instead of opening a page.
					String ext = jsonObject.optString("ext", "");
					if(!TextUtils.isEmpty(ext)){
						descLinearLayout(imChatMessage, ext);
						cttour_chat_cardtxt.setText("转接");
						// Here extendInfo is only passed to getJsonStr and is never parsed by the
						// JSONObject constructor.
						String extendInfo = CommonUtils.getJsonStr(ext, "extendInfo");
						if (imChatMessage.getMessageDirection().getValue() == 1) {
							String fromCardHide = CommonUtils.getJsonStr(ext, "fromCardHide");
							if(!TextUtils.isEmpty(fromCardHide)){
								if(fromCardHide.equals("1")){
									cttour_chat_order_layout.setVisibility(View.GONE);
								}else{
									cttour_chat_order_layout.setVisibility(View.VISIBLE);
								}
							}else{
								cttour_chat_order_layout.setVisibility(View.VISIBLE);
							}
						} else if (imChatMessage.getMessageDirection().getValue() == 2) {
							String toCardHide = CommonUtils.getJsonStr(ext, "toCardHide");
							if(!TextUtils.isEmpty(toCardHide)){
								if(toCardHide.equals("1")){
									cttour_chat_order_layout.setVisibility(View.GONE);
								}else{
									cttour_chat_order_layout.setVisibility(View.VISIBLE);
								}
							}else{
								cttour_chat_order_layout.setVisibility(View.VISIBLE);
							}
						}
						
						// Read from the to side whatever the direction. This value alone decides
						// whether the link row is shown.
						final String toJumpUrl = CommonUtils.getJsonStr(extendInfo, "toJumpUrl");
						if(!TextUtils.isEmpty(toJumpUrl)){
							cttour_chat_order_linklayout.setVisibility(View.VISIBLE);
						}else{
							cttour_chat_order_linklayout.setVisibility(View.GONE);
						}
						cttour_chat_order_layout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A tap needs both a non-empty URL and a callback. The factory
								// supplies the callback only when it has one.
								if(!TextUtils.isEmpty(toJumpUrl) && ctChatSendCardCallBack != null){
									ctChatSendCardCallBack.orderOnClick(toJumpUrl, imChatMessage);
								}
							}
						});
					}
				}
			}catch (Exception e) {
				// Any failure leaves a card with no link row and no click action. Text and rows
				// already set stay in place.
				e.printStackTrace();
				cttour_chat_order_linklayout.setVisibility(View.GONE);
				cttour_chat_order_layout.setOnClickListener(null);
			}
		}
	}

	/**
	 * Fills the title, description, one row per dataInfoList entry and the avatar and name. It
	 * catches its own exceptions, so a failure here stops the remaining filling without aborting
	 * setData.
	 */
	private void descLinearLayout(ImkitChatMessage imChatMessage, String ext) {
		try {
			String title = CommonUtils.getJsonStr(ext, "title");
			cttour_chat_order_name.setText(title);
			String desc = CommonUtils.getJsonStr(ext, "desc");
			cttour_chat_order_desc.setText(desc);
			String dataInfo = CommonUtils.getJsonStr(ext, "dataInfoList");
			// Cleared first so that rebinding a reused holder does not stack rows from the
			// previous message.
			cttour_chat_orderdetail.removeAllViews();
			// A missing list gives zero rows. Each entry needs string keys title and text;
			// otherwise getString throws, and the remaining rows plus the avatar and name are
			// skipped.
			JSONArray jsonArrayDataInfo = TextUtils.isEmpty(dataInfo) ? new JSONArray() : new JSONArray(dataInfo);
			for (int i = 0; i < jsonArrayDataInfo.length(); i++) {
				JSONObject jsonDataInfo = jsonArrayDataInfo.getJSONObject(i);
				String value1 = jsonDataInfo.getString("title");
				String value2 = jsonDataInfo.getString("text");
				FrameLayout view = (FrameLayout) layoutInflater.inflate(
						R.layout.cttour_chat_order_desc_item, null);
				TextView cttour_chat_order_key = (TextView) view
						.findViewById(R.id.cttour_chat_order_key);
				TextView cttour_chat_order_value = (TextView) view
						.findViewById(R.id.cttour_chat_order_value);
				// An entry with title A and text B shows "A:" in the key view and "B" in the value
				// view.
				cttour_chat_order_key.setText(value1 + ":");
				cttour_chat_order_value.setText(value2);
				cttour_chat_orderdetail.addView(view);
			}
			String avatar = CommonUtils.getJsonStr(ext, "avatar");
			String nickName =  CommonUtils.getJsonStr(ext, "nickName");
			// The card's own avatar and nickName are used only when both are present. Otherwise
			// the sender's profile is looked up by JID.
			if(!TextUtils.isEmpty(avatar) && !TextUtils.isEmpty(nickName)){
				DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
	    		// The user icon is shown while loading, for an empty URI and on failure. RGB_565
	    		// stores 2 bytes per pixel instead of 4 for ARGB_8888.
	    		optsBuilder.showStubImage(R.drawable.cttour_chat_icon_user)
	    		.showImageForEmptyUri(R.drawable.cttour_chat_icon_user)
                .showImageOnFail(R.drawable.cttour_chat_icon_user)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

				ImageLoader.getInstance().displayImage(avatar , chat_image_order_avatar ,optsBuilder.build());
				cttour_chat_order_username.setText(nickName);
			}else{
				// Fallback path: a profile portrait or the default icon, and a profile nick or a
				// name derived from the sender JID.
				String senderJid = imChatMessage.getSenderJId();
				CTChatUserInfo ctChatUserInfo = CommonUtils.getUserInfo(senderJid);
				if(ctChatUserInfo != null){
					String url = ctChatUserInfo.getPortraitUrl();
					if(!TextUtils.isEmpty(url)){
						DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
			    		optsBuilder.showStubImage(R.drawable.cttour_chat_icon_user)
			    		.showImageForEmptyUri(R.drawable.cttour_chat_icon_user)
		                .showImageOnFail(R.drawable.cttour_chat_icon_user)
		                .cacheInMemory(true)
		                .cacheOnDisc(true)
		                .bitmapConfig(Bitmap.Config.RGB_565)
		                .build();

						ImageLoader.getInstance().displayImage(url , chat_image_order_avatar ,optsBuilder.build());
					}else{
						chat_image_order_avatar.setImageResource(R.drawable.cttour_chat_icon_user);
					}
					String nick = ctChatUserInfo.getNick();
					if(TextUtils.isEmpty(nick)){
						// When the profile has no nickname, the shown name is whatever
						// ChatCommonFunction.encryptUID returns for the sender JID.
						nick = ChatCommonFunction.encryptUID(senderJid);
					}
					cttour_chat_order_username.setText(nick);
				}else{
					// With no profile at all, the default icon and the JID-derived name are shown.
					chat_image_order_avatar.setImageResource(R.drawable.cttour_chat_icon_user);
					String nick = ChatCommonFunction.encryptUID(senderJid);
					cttour_chat_order_username.setText(nick);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
