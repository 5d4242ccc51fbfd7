/*
 * Maps chat messages to integer view types, and view types to row holders, for the chat list.
 * Built-in types are the constants below, mostly split into SELF and OTHER by message direction.
 * Extension types are handed out from TYPE_COUNT upward, by registerMessageType keyed by content
 * class and by registerCustomMessage keyed by the custom message's action. The adapter calls
 * getViewType for each position and createChatHolder for each new type, so messages of a type that
 * is not registered fall back to the unsupported holder.
 */
package ctrip.android.imkit.widget.chat;

import android.content.Context;
import android.text.TextUtils;

import ctrip.android.imkit.extend.ChatExtendHolderFactory;
import ctrip.android.imkit.extend.ChatExtendObject;
import ctrip.android.imkit.utils.LogUtil;
import ctrip.android.imlib.chatenum.MessageDirection;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.model.CTChatCustomSysMessage;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatRemindMessage;
import ctrip.android.imlib.model.CTChatSysMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 根据消息类型创建对应的ViewHolder
 */
public class ChatMessageHolderFactory {
	/**
	 * -1 is also getContentType's not-found value. The adapter builds loading rows itself, so it
	 * never passes this value to createChatHolder.
	 */
	public static final int TYPE_LOADING = -1;
	public static final int TYPE_TIME = 0;
	public static final int TYPE_EVENT = 1;
	public static final int TYPE_SYSTEM = 2;
	public static final int TYPE_TEXT_SELF = 3;
	public static final int TYPE_TEXT_OTHER = 4;
	public static final int TYPE_IMAGE_SELF = 5;
	public static final int TYPE_IMAGE_OTHER = 6;
	public static final int TYPE_MIXED_SELF = 7;
	public static final int TYPE_MIXED_OTHER = 8;
	public static final int TYPE_REMIND_SELF = 9;
	public static final int TYPE_REMIND_OTHER = 10;
	public static final int TYPE_LOCATION_SELF = 11;
	public static final int TYPE_LOCATION_OTHER = 12;
	public static final int TYPE_CUSTOM_SELF = 13;
	public static final int TYPE_CUSTOM_OTHER = 14;
	public static final int TYPE_CUSTOM_SYS = 15;
	public static final int TYPE_AUDIO_OTHER = 16;
	public static final int TYPE_AUDIO_SELF = 17;
	public static final int TYPE_P2P_AUDIO_SELF = 18;
	public static final int TYPE_P2P_AUDIO_OTHER = 19;
	public static final int TYPE_ORDER_SELF = 20;
	public static final int TYPE_ORDER_OTHER = 21;
	public static final int TYPE_UNSUPPORTED = 22;

	/**
	 * Next free view type for extensions, starting one past TYPE_UNSUPPORTED. Both registration
	 * lists draw from it, so the first registration gets 23 and the next gets 24, and ids cannot
	 * clash across the two lists.
	 */
	public static int TYPE_COUNT = 23;

	/**
	 * 扩展类型列表
	 */
	public static ArrayList<ChatExtendObject> mExtendType = new ArrayList<>();
	/**
	 * Extensions for CTChatCustomMessage content, matched by the action field of its JSON body
	 * rather than by class.
	 */
	private static ArrayList<ChatExtendObject> mExtendCustomMessageType = new ArrayList<>();


	public static BaseChatHolder createChatHolder(Context context, int viewType) {
		BaseChatHolder holder;
		switch (viewType) {
			case TYPE_MIXED_OTHER:
			case TYPE_MIXED_SELF:
				holder = new ChatUserMixedMessageHolder(context, viewType == TYPE_MIXED_SELF);
				break;
			case TYPE_SYSTEM:
				holder = new ChatSysMessageHolder(context);
				break;
			case TYPE_TEXT_SELF:
			case TYPE_TEXT_OTHER:
				holder = new ChatUserTextMessageHolder(context, viewType == TYPE_TEXT_SELF);
				break;
			case TYPE_IMAGE_SELF:
			case TYPE_IMAGE_OTHER:
				holder = new ChatUserImageMessageHolder(context, viewType == TYPE_IMAGE_SELF);
				break;
			case TYPE_REMIND_SELF:
			case TYPE_REMIND_OTHER:
				holder = new ChatUserRemindMessageHolder(context, viewType == TYPE_REMIND_SELF);
				break;
			case TYPE_LOCATION_SELF:
			case TYPE_LOCATION_OTHER:
				holder = new ChatUserLocationMessageHolder(context, viewType == TYPE_LOCATION_SELF);
				break;
			case TYPE_CUSTOM_SELF:
			case TYPE_CUSTOM_OTHER:
				holder = new ChatUserCustomMessageHolder(context, viewType == TYPE_CUSTOM_SELF);
				break;
			case TYPE_CUSTOM_SYS:
				holder = new ChatCustomSysMessageHolder(context);
				break;
			case TYPE_AUDIO_SELF:
			case TYPE_AUDIO_OTHER:
				holder = new ChatUserAudioMessageHolder(context, viewType == TYPE_AUDIO_SELF);
				break;
			case TYPE_P2P_AUDIO_SELF:
			case TYPE_P2P_AUDIO_OTHER:
				holder = new ChatUserP2PCallMessageHolder(context, viewType == TYPE_P2P_AUDIO_SELF);
				break;
			case TYPE_ORDER_SELF:
			case TYPE_ORDER_OTHER:
				holder = new ChatUserOrderMessageHolder(context, viewType == TYPE_ORDER_SELF);
				break;
			default:
				// Unknown types, including TYPE_TIME, TYPE_EVENT and every extension id, land
				// here. Class-keyed extensions are searched before action-keyed ones, and the
				// first entry with this id and a listener supplies the holder directly.
				if (mExtendType != null && mExtendType.size() > 0) {
					for (ChatExtendObject object : mExtendType) {
						if (object != null && object.getViewType() == viewType && object.getListener() != null) {
							return object.getListener().getItemHolder(object.getMessageClass());
						}
					}
				}

				if (mExtendCustomMessageType != null && mExtendCustomMessageType.size() > 0) {
					for (ChatExtendObject object : mExtendCustomMessageType) {
						if (object != null && object.getViewType() == viewType && object.getListener() != null) {
							return object.getListener().getItemHolder(object.getMessageClass());
						}
					}
				}

				// Reached when nothing is registered under this id, or when its entry has no
				// listener.
				holder = new ChatUnsupportedMessageHolder(context);
				break;
		}
		return holder;
	}

	public static int getViewType(CTChatMessage message) {
		int viewType = TYPE_UNSUPPORTED;
		CTChatMessageContent content = message.getContent();
		// The first matching instanceof branch wins, so the order of these checks decides the type
		// of content that fits more than one.
		if (content instanceof CTChatTextMessage) {
			viewType = message.getMessageDirection() == MessageDirection.SEND ? TYPE_TEXT_SELF : TYPE_TEXT_OTHER;
		} else if (content instanceof CTChatSysMessage) {
			viewType = TYPE_SYSTEM;
		} else if (content instanceof CTChatAudioMessage) {
			viewType = message.getMessageDirection() == MessageDirection.SEND ? TYPE_AUDIO_SELF : TYPE_AUDIO_OTHER;
		} else if (content instanceof CTChatCardMessage) {
			viewType = message.getMessageDirection() == MessageDirection.SEND ? TYPE_MIXED_SELF : TYPE_MIXED_OTHER;
		} else if (content instanceof CTChatCustomMessage) {
			// Custom content is a JSON string; any exception while reading it is caught, and the
			// message falls back to the generic custom type below.
			try {
				String contentStr = ((CTChatCustomMessage) content).getContent();
				String actionCode = new JSONObject(contentStr).optString("action", "");
				// CBZ02 is compared ignoring case and CBZ03 is compared exactly. Both are checked
				// before registered actions, so registering either action has no effect.
				if (StringUtils.equalsIgnoreCase(actionCode, "CBZ02")) {
					return message.getMessageDirection() == MessageDirection.SEND ? TYPE_P2P_AUDIO_SELF : TYPE_P2P_AUDIO_OTHER;
				}
				if (TextUtils.equals(actionCode, "CBZ03")) {
					return message.getMessageDirection() == MessageDirection.SEND ? TYPE_ORDER_SELF : TYPE_ORDER_OTHER;
				}
				ChatExtendObject ob = getCustomMessageObject(actionCode);
				// A registered action without a listener is skipped, because createChatHolder
				// could not build a holder for it.
				if (ob != null && ob.getListener() != null) {
					return ob.getViewType();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached for actions that match nothing, including the empty default from optString
			// when the JSON has no action key.
			viewType = message.getMessageDirection() == MessageDirection.SEND ? TYPE_CUSTOM_SELF : TYPE_CUSTOM_OTHER;
		} else if (content instanceof CTChatCustomSysMessage) {
			viewType = TYPE_CUSTOM_SYS;
		} else if (content instanceof CTChatImageMessage) {
			viewType = message.getMessageDirection() == MessageDirection.SEND ? TYPE_IMAGE_SELF : TYPE_IMAGE_OTHER;
		} else if (content instanceof CTChatLocationMessage) {
			viewType = message.getMessageDirection() == MessageDirection.SEND ? TYPE_LOCATION_SELF : TYPE_LOCATION_OTHER;
		} else if (content instanceof CTChatRemindMessage) {
			viewType = message.getMessageDirection() == MessageDirection.SEND ? TYPE_REMIND_SELF : TYPE_REMIND_OTHER;
		} else {
			// getContentType signals no match with -1, which is mapped to TYPE_UNSUPPORTED so it
			// is not taken for TYPE_LOADING.
			int type = getContentType(content);
			viewType = type != -1 ? type : TYPE_UNSUPPORTED;
		}
		return viewType;
	}

	/**
	 * 注册消息类型
	 * @param clazz
	 * @param listener
	 */
	public static void registerMessageType(Class<?> clazz, ChatExtendHolderFactory listener) {
		if (clazz != null) {
			LogUtil.d("IM_Liu", "registerMessageType clazz = " + clazz.getName() + " type = " + TYPE_COUNT);
			ChatExtendObject ob = new ChatExtendObject(TYPE_COUNT, clazz, listener);
			if (mExtendType == null) {
				mExtendType = new ArrayList<>();
			}
			// An entry that equals the new one by ChatExtendObject.equals is replaced, but the old
			// view type is kept so existing ids still resolve; only a new entry consumes a
			// TYPE_COUNT value.
			if (mExtendType.contains(ob)) {
				int index = mExtendType.indexOf(ob);
				ob.setViewType(mExtendType.get(index).getViewType());
				mExtendType.set(index, ob);
			} else {
				mExtendType.add(ob);
				TYPE_COUNT++;
			}

		}
	}

	public static void registerCustomMessage(String action, Class<?> clazz, ChatExtendHolderFactory listener) {
		ChatExtendObject ob = new ChatExtendObject(action, TYPE_COUNT, clazz, listener);
		if (mExtendCustomMessageType == null) {
			mExtendCustomMessageType = new ArrayList<>();
		}
		// A repeat registration copies back the view type and action of the equal entry, so the id
		// already handed out stays the same while the class and listener are updated.
		if (mExtendCustomMessageType.contains(ob)) {
			int index = mExtendCustomMessageType.indexOf(ob);
			ob.setViewType(mExtendCustomMessageType.get(index).getViewType());
			ob.setAction(mExtendCustomMessageType.get(index).getAction());
			mExtendCustomMessageType.set(index, ob);
		} else {
			mExtendCustomMessageType.add(ob);
			TYPE_COUNT++;
		}
	}

	/**
	 * 获取itemtype 如果获取到返回
	 * @param content
	 * @return
	 */
	private static int getContentType(CTChatMessageContent content) {
		int type = -1;
		if (mExtendType == null || mExtendType.size() <= 0) {
			return type;
		}
		for (int t = 0; t < mExtendType.size(); t++) {
			ChatExtendObject object = mExtendType.get(t);
			// Exact class equality means a subclass of a registered class is not found; the first
			// entry in registration order wins.
			if (object != null && object.getMessageClass() != null && object.getMessageClass().equals(content.getClass())) {
				type = object.getViewType();
				break;
			}
		}
		return type;
	}

	/**
	 * CustomMessage类型根据action获取注册的扩展对象
	 * @param action
	 * @return
	 */
	private static ChatExtendObject getCustomMessageObject(String action) {
		// An empty action, which getViewType passes when the JSON lacks an action key, never
		// matches.
		if (TextUtils.isEmpty(action)) return null;
		if (mExtendCustomMessageType == null || mExtendCustomMessageType.size() == 0) return null;
		for (ChatExtendObject object : mExtendCustomMessageType) {
			if (object != null && TextUtils.equals(action, object.getAction())) {
				return object;
			}
		}
		return null;
	}

}
