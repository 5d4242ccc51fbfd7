/*
 * Holds one chat message's identifiers, parties, timestamps, content and status enums, and moves
 * it across processes as a Parcelable. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them. That order starts with the content's class name, so the content can
 * be rebuilt as that class. equals picks the identity key from the other message: its local ID
 * when its message ID is "-1", otherwise its message ID. compareTo orders messages by receivedTime
 * only.
 */
package ctrip.android.imlib.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageDirection;
import ctrip.android.imlib.chatenum.MessagePlayStatus;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.utils.ParcelUtils;

/**
 * @Description: 消息封装类
 */
public class CTChatMessage implements Parcelable, Comparable<CTChatMessage> {

	/**
	 * Lets Android rebuild messages from a Parcel; createFromParcel delegates to the Parcel
	 * constructor, and newArray only allocates an empty array.
	 */
	public static final Creator<CTChatMessage> CREATOR = new Creator<CTChatMessage>() {

		@Override
		public CTChatMessage createFromParcel(Parcel source) {
			return new CTChatMessage(source);
		}

		@Override
		public CTChatMessage[] newArray(int size) {
			return new CTChatMessage[size];
		}

	};
	private String							id;
	private String							localId;
	/**
	 * equals compares messageId ignoring case, and the value "-1" on the other message switches
	 * equals over to localId.
	 */
	private String							messageId;
	private String							partnerJId;					// 会话方
	private String							senderJId;					// 发送方
	private String							threadId;					// 一次会话
	private String							bizType;					// 消息类型
	/**
	 * Both times are plain longs written and read as longs; only receivedTime takes part in
	 * ordering.
	 */
	private long							receivedTime;
	private long							sentTime;
	private CTChatMessageContent			content;					// 聊天消息内容
	private MessageDirection				messageDirection;			// 消息展示方向
	private ConversationType				conversationType;			// 会话类型
	private MessageReceivedStatus			receivedStatus;				// 接受消息状态
	private MessageSendStatus				sendStatus;					// 发送消息状态
	private MessagePlayStatus				playStatus; 				// 消息播放状态
	private String							extend;						// 扩展信息
	
	public String getBizType() {
		return bizType;
	}

	public void setBizType(String bizType) {
		this.bizType = bizType;
	}

	public MessageReceivedStatus getReceivedStatus() {
		return receivedStatus;
	}

	public void setReceivedStatus(MessageReceivedStatus receivedStatus) {
		this.receivedStatus = receivedStatus;
	}

	public MessageSendStatus getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(MessageSendStatus sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getPartnerJId() {
		return partnerJId;
	}

	public void setPartnerJId(String partnerJId) {
		this.partnerJId = partnerJId;
	}

	public String getSenderJId() {
		return senderJId;
	}

	public void setSenderJId(String senderJId) {
		this.senderJId = senderJId;
	}
	
	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	/**
	 * Leaves every reference field null and both times 0; writeToParcel replaces null enums with
	 * defaults when writing.
	 */
	public CTChatMessage() {

	}

	/**
	 * 获取消息
	 * 
	 * @param sendJId
	 * @param conversationType
	 * @param content
	 * @return
	 */
	public static CTChatMessage obtain(String sendJId,
			ConversationType conversationType,
			CTChatMessageContent content) {
		// The sendJId argument is stored as the partner JID, not the sender JID; IDs, times,
		// direction and statuses stay unset.
		CTChatMessage obj = new CTChatMessage();
		obj.setPartnerJId(sendJId);
		obj.setConversationType(conversationType);
		obj.setContent(content);
		return obj;

	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public void setConversationType(ConversationType conversationType) {
		this.conversationType = conversationType;
	}

	public MessageDirection getMessageDirection() {
		return messageDirection;
	}

	public void setMessageDirection(MessageDirection messageDirection) {
		this.messageDirection = messageDirection;
	}

	public long getReceivedTime() {
		return receivedTime;
	}

	public void setReceivedTime(long receivedTime) {
		this.receivedTime = receivedTime;
	}

	public long getSentTime() {
		return sentTime;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}

	public CTChatMessageContent getContent() {
		return content;
	}

	public void setContent(CTChatMessageContent content) {
		this.content = content;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getThreadId() {
		return threadId;
	}

	/**
	 * The parameter is named sessionId but fills threadId.
	 */
	public void setThreadId(String sessionId) {
		this.threadId = sessionId;
	}

	public MessagePlayStatus getPlayStatus() {
		return playStatus;
	}

	public void setPlayStatus(MessagePlayStatus playStatus) {
		this.playStatus = playStatus;
	}

	/**
	 * Reads fields in the same order writeToParcel wrote them; changing either order without the
	 * other shifts every later value onto the wrong field.
	 */
	public CTChatMessage(Parcel in) {
		Class<? extends CTChatMessageContent> contentClass = null;
		// The first value is the content's class name, or null when the written message had no
		// content.
		String clsName = ParcelUtils.readFromParcel(in);
		if (clsName != null) {
			try {
				// On a missing class the stack trace is printed and contentClass stays null, and
				// that null is what gets passed when reading the content below.
				contentClass = (Class<? extends CTChatMessageContent>) Class.forName(clsName);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		this.setId(ParcelUtils.readFromParcel(in));
		this.setMessageId(ParcelUtils.readFromParcel(in));
		this.setLocalId(ParcelUtils.readFromParcel(in));
		this.setPartnerJId(ParcelUtils.readFromParcel(in));
		this.setSenderJId(ParcelUtils.readFromParcel(in));
		this.setReceivedTime(ParcelUtils.readLongFromParcel(in));
		this.setSentTime(ParcelUtils.readLongFromParcel(in));
		this.setContent(ParcelUtils.readFromParcel(in, contentClass));
		// Each enum comes back through fromValue on the int that writeToParcel stored, so a null
		// enum on the writing side arrives here as its default value.
		this.setConversationType(ConversationType.fromValue(ParcelUtils.readIntFromParcel(in)));
		this.setMessageDirection(MessageDirection.fromValue(ParcelUtils.readIntFromParcel(in)));
		this.setReceivedStatus(MessageReceivedStatus.fromValue(ParcelUtils.readIntFromParcel(in)));
		this.setSendStatus(MessageSendStatus.fromValue(ParcelUtils.readIntFromParcel(in)));
		this.setThreadId(ParcelUtils.readFromParcel(in));
		this.setExtend(ParcelUtils.readFromParcel(in));
		this.setPlayStatus(MessagePlayStatus.fromValue(ParcelUtils.readIntFromParcel(in)));
		this.setBizType(ParcelUtils.readFromParcel(in));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the content's runtime class name ahead of everything else, so the reader can pick
		// the class before it reaches the content at its later position.
		ParcelUtils
				.writeToParcel(dest, getContent() != null ? getContent()
						.getClass().getName() : null);
		ParcelUtils.writeToParcel(dest, getId());
		ParcelUtils.writeToParcel(dest, getMessageId());
		ParcelUtils.writeToParcel(dest, getLocalId());
		ParcelUtils.writeToParcel(dest, getPartnerJId());
		ParcelUtils.writeToParcel(dest, getSenderJId());
		ParcelUtils.writeToParcel(dest, getReceivedTime());
		ParcelUtils.writeToParcel(dest, getSentTime());
		ParcelUtils.writeToParcel(dest, getContent());
		// Null enums are written as fixed defaults (normal, UNKNOW, UNREAD, UNKNOWN, UNPLAY)
		// rather than as null, so the reader always gets an int to decode.
		ParcelUtils
				.writeToParcel(
						dest,
						getConversationType() == null ? ConversationType.normal
								.getValue() : getConversationType().getValue());
		ParcelUtils.writeToParcel(dest, getMessageDirection() == null ? MessageDirection.UNKNOW.getValue() :  getMessageDirection().getValue());
		ParcelUtils.writeToParcel(dest, getReceivedStatus() == null ? MessageReceivedStatus.UNREAD.getValue() :  getReceivedStatus().getValue());
		ParcelUtils.writeToParcel(dest, getSendStatus() == null ? MessageSendStatus.UNKNOWN.getValue() : getSendStatus().getValue());
		ParcelUtils.writeToParcel(dest, getThreadId());
		ParcelUtils.writeToParcel(dest, getExtend());
		ParcelUtils
				.writeToParcel(
						dest,
						getPlayStatus() == null ? MessagePlayStatus.UNPLAY.getValue():
							getPlayStatus().getValue());
		ParcelUtils.writeToParcel(dest, getBizType());
	}

	/**
	 * 消息列表保持唯一性
	 */
	@Override
	public boolean equals(Object o) {
		// The key used depends on the argument, not on this message. If o has message ID "-1" and
		// local ID "a1", the result is "a1".equalsIgnoreCase(localId). If o has message ID "M5",
		// the result is whether this messageId equals "M5" ignoring case.
		if (o == null) {
			return false;
		}
		if (o instanceof CTChatMessage) {
			// 消息ID为"-1"时按本地ID比较
			if ("-1".equals(((CTChatMessage) o).getMessageId())) {
				// When the chosen key on o is null or empty, the branch falls through to the
				// identity comparison at the end.
				if(!TextUtils.isEmpty(((CTChatMessage) o).getLocalId()))
					return ((CTChatMessage) o).getLocalId().equalsIgnoreCase(localId);
			} else {
				if(!TextUtils.isEmpty(((CTChatMessage) o).getMessageId()))
					return ((CTChatMessage) o).getMessageId().equalsIgnoreCase(messageId);
			}
		}

		// Reached for objects that are not CTChatMessage and when the chosen key is empty, giving
		// reference equality.
		return super.equals(o);
	}

	@Override
	public int compareTo(CTChatMessage another) {
		// -1 is returned for a null argument and when this message was received earlier. Example:
		// receivedTime 100 against 50 gives 1, 100 against 100 gives 0, and 50 against 100 gives
		// -1.
		int result = -1;
		if (another != null) {
			if ((receivedTime - another.getReceivedTime()) > 0) {
				result = 1;
			}
			if ((receivedTime - another.getReceivedTime()) == 0) {
				result = 0;
			}
		}
		return result;
	}

}
