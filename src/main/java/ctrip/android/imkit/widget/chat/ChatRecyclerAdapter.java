/*
 * Backs the chat RecyclerView with a message list plus up to two loading rows. A head row sits at
 * position 0 after showHeadLoading(true), and a footer row follows the last message while
 * needLoading() holds. When the head row is present, message index is position minus one.
 * User-message holders are wired back to this adapter for resends, and the read receipt from
 * refreshReadTag is drawn on the one message whose ID matches it.
 */
package ctrip.android.imkit.widget.chat;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import ctrip.android.imkit.contract.ChatDetailContact;
import ctrip.android.imkit.contract.IAudioController;
import ctrip.android.imkit.contract.OnAvatarLongClickedListener;
import ctrip.android.imkit.contract.OnReSendClickedListener;
import ctrip.android.imkit.utils.ThreadUtils;
import ctrip.android.imkit.utils.TimeUtil;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.service.CTChatMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatRecyclerAdapter extends RecyclerView.Adapter<BaseChatHolder> implements OnReSendClickedListener {

	protected String lastReadMessageID;
	protected long lastReadTime;
	protected IAudioController audioController;
	protected ChatDetailContact.IPresenter presenter;
	private List<ImkitChatMessage> messages = new ArrayList<>();
	private boolean needLoadMore = true;
	private OnReSendClickedListener onReSendClickedListener;
	private OnAvatarLongClickedListener onAvatarLongClickedListener;
	private boolean needLoadAtFront = false;
	private int onePageMessageCount;
	private String chatId;

	public ChatRecyclerAdapter(int onePageMessageCount, String chatId, ChatDetailContact.IPresenter presenter) {
		this.onePageMessageCount = onePageMessageCount;
		this.chatId = chatId;
		this.presenter = presenter;
	}

	public void setAudioController(IAudioController audioController) {
		this.audioController = audioController;
	}

	public void setMessages(List<ImkitChatMessage> messageList) {
		// The list's references are copied into this adapter's own list on the calling thread.
		// Only the change notification goes through ThreadUtils.runOnUiThread.
		messages.clear();
		messages.addAll(messageList);
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	public void refreshReadTag(String lastReadMessageID, long lastReadTime, boolean needRefresh) {
		// An empty ID or a non-positive time is ignored, which leaves the previous read tag in
		// place.
		if (TextUtils.isEmpty(lastReadMessageID) || lastReadTime <= 0) return;
		this.lastReadMessageID = lastReadMessageID;
		this.lastReadTime = lastReadTime;
		if (needRefresh) {
			notifyDataSetChanged();
		}
	}

	public void showHeadLoading(boolean show) {
		needLoadAtFront = show;
		notifyDataSetChanged();
	}

	public void enableLoadMore(boolean enable) {
		needLoadMore = enable;
	}

	public void setOnReSendClickedListener(OnReSendClickedListener onReSendClickedListener) {
		this.onReSendClickedListener = onReSendClickedListener;
	}

	public void setOnAvatarLongClickedListener(OnAvatarLongClickedListener listener) {
		onAvatarLongClickedListener = listener;
	}

	@Override
	public BaseChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		BaseChatHolder holder;
		// The head loading row also reports -1 from getItemViewType, so both loading rows get a
		// ChatLoadingHolder and never reach the factory.
		if (viewType == ChatMessageHolderFactory.TYPE_LOADING) {
			holder = new ChatLoadingHolder(parent.getContext());
		} else {
			holder = ChatMessageHolderFactory.createChatHolder(parent.getContext(), viewType);
			holder.setChatId(chatId);
			// Only BaseChatUserMessageHolder instances receive the resend callback, which is
			// routed through this adapter's onReSend, plus the presenter and the avatar long-click
			// listener.
			if (holder instanceof BaseChatUserMessageHolder) {
				((BaseChatUserMessageHolder) holder).setOnReSendClickedListener(this);
				((BaseChatUserMessageHolder) holder).setPresenter(presenter);
				((BaseChatUserMessageHolder) holder).setOnAvatarLongClickedListener(onAvatarLongClickedListener);
			} else if (holder instanceof ChatUserAudioMessageHolder) {
				((ChatUserAudioMessageHolder) holder).setAudioController(audioController);
			}
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(BaseChatHolder holder, int position) {

		// Skips the footer row and out-of-range positions. For example, with 20 messages and the
		// head row shown, positions 0 and 21 bind nothing, while position 5 binds the message at
		// index 4.
		if (position >= messages.size() + (needLoadAtFront ? 1 : 0) || position < 0) {
			return;
		}
		//头部显示loading时，第一个位置是loading
		if (needLoadAtFront && position == 0) {
			return;
		}
		ImkitChatMessage message = messages.get(position + (needLoadAtFront ? -1 : 0));
		holder.setData(message, message.getContent());

		if (holder instanceof BaseChatUserMessageHolder) {
			TextView view = ((BaseChatUserMessageHolder) holder).readTag;
			if (view != null) {
				boolean isMessageRead = false;
				// The message ID is matched ignoring case. Every other row has its tag cleared,
				// which matters because holders are recycled.
				if (!TextUtils.isEmpty(lastReadMessageID) && lastReadTime > 0) {
					if (lastReadMessageID.equalsIgnoreCase(message.getMessageId())) {
						isMessageRead = true;
					}
				}
				if (isMessageRead) {
					String time = TimeUtil.buildSimpleTimeStringForChat(view.getContext(), lastReadTime);
					if (!TextUtils.isEmpty(time)) {
						view.setText(time + " 已读");
					} else {
						view.setText("");
					}
				} else {
					view.setText("");
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		return messages.size() + (needLoading() ? 1 : 0) + (needLoadAtFront ? 1 : 0);
	}

	/**
	 * 判断是否需要在底部显示加载更多：
	 * 消息数量不少于一页、消息不为空且未关闭加载更多
	 *
	 * @return
	 */
	public boolean needLoading() {
		// The size check keeps the footer hidden for an empty list even when onePageMessageCount
		// is 0 or less.
		return messages.size() >= onePageMessageCount && messages.size() != 0 && needLoadMore;
	}

	@Override
	public int getItemViewType(int position) {
		int itemViewType;
		if (position < 0) {
			itemViewType = -2;
		} else if (position == messages.size() + (needLoadAtFront ? 1 : 0)) {
			itemViewType = ChatMessageHolderFactory.TYPE_LOADING;
		} else if (needLoadAtFront) {
			if (position == 0) {
				itemViewType = -1;
			} else {
				itemViewType = ChatMessageHolderFactory.getViewType(messages.get(position - 1));
			}
		} else {
			itemViewType = ChatMessageHolderFactory.getViewType(messages.get(position));
		}
		return itemViewType;
	}

	@Override
	public void onReSend(CTChatMessage message) {
		// The message is marked as sending and redrawn before it is handed on, so its status
		// changes even when no outside listener is set.
		message.setSendStatus(MessageSendStatus.SENDING);
		notifyDataSetChanged();
		if (onReSendClickedListener != null) {
			onReSendClickedListener.onReSend(message);
		}
	}

}
