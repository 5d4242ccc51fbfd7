package ctrip.android.imkit.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.imkit.R;
import ctrip.android.imkit.contract.ChatListContact;
import ctrip.android.imkit.utils.Constants;
import ctrip.android.imkit.utils.LogUtil;
import ctrip.android.imkit.utils.TimeUtil;
import ctrip.android.imkit.utils.ViewUtils;
import ctrip.android.imkit.viewmodel.ChatListModel;
import ctrip.android.imkit.widget.RoundImageView;
import ctrip.android.imkit.widget.swipe.RecyclerSwipeAdapter;
import ctrip.android.imkit.widget.swipe.SwipeItemMangerImpl;
import ctrip.android.imkit.widget.swipe.SwipeLayout;
import ctrip.android.imlib.utils.StringUtils;
import ctrip.business.controller.CtripConfig;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    private List<ChatListModel> mChatListInfos;
    private ChatListContact.IChatListPresenter mPresenter;

    public static final int VIEW_TYPE_TOP = 0;
    public static final int VIEW_TYPE_CHAT = 1;
    public static final int VIEW_TYPE_GROUP = 2;
    public static final int VIEW_TYPE_MESSAGE = 3;

    public ChatListAdapter(Context context, List<ChatListModel> data, ChatListContact.IChatListPresenter presenter) {
        mInflater = LayoutInflater.from(context);
        mChatListInfos = new ArrayList<>();
        refreshListData(data, false, true);
        mPresenter = presenter;
    }

    public void refreshListData(List<ChatListModel> tasks, boolean isNeedReplace, boolean needNotify) {
        if (isNeedReplace) {
            mChatListInfos.clear();
        }
        if (null != tasks && tasks.size() > 0) {
            mChatListInfos.addAll(tasks);
            if (needNotify) {
                notifyDataSetChanged();
            }
        }
    }

    public List<ChatListModel> getmChatListInfos() {
        return this.mChatListInfos;
    }

    @Override
    public int getItemCount() {
        return mChatListInfos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ChatListItemHolder) holder).bind(mChatListInfos.get(position), mPresenter, mItemManger, position);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_CHAT;
        if ((mChatListInfos != null)
                && (mChatListInfos.get(position) != null)) {
            String type = mChatListInfos.get(position).getType();
            // 特殊处理置顶 分组
            if (Constants.mTops != null && position == Constants.mTops.size() - 1){
                viewType = VIEW_TYPE_TOP;
            }else if ("message_center".equalsIgnoreCase(type)) {
                viewType = VIEW_TYPE_MESSAGE;
            } else if ("groupchat".equalsIgnoreCase(type)) {
                viewType = VIEW_TYPE_GROUP;
            }
        }
        return viewType;
    }

    @Override
    public ChatListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = mInflater.inflate(R.layout.imkit_item_chat_list, parent, false);
        ChatListItemHolder holder = new ChatListItemHolder(rowView);
        return holder;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.sl_chat_list;
    }

    public static class ChatListItemHolder extends RecyclerView.ViewHolder {
        private RoundImageView mChatAvatar;
        private TextView mChatTitle;
        private TextView mUnreadCount;
        private View mUnreadDot;
        private LinearLayout mOPStatus;
        private RelativeLayout mChatLayout;
        private TextView mTimeStamp;

        private TextView mLastMsg;
        private TextView mRemindMe;
        private ImageView mBlockTag;

        private TextView mDeleteButton;
        private SwipeLayout mSwipeLayout;
        private View heigherDivider;
        private View lineDivider;

        public ChatListItemHolder(View itemView) {
            super(itemView);

            mSwipeLayout = (SwipeLayout) itemView.findViewById(R.id.sl_chat_list);
            mDeleteButton = (TextView) itemView.findViewById(R.id.rl_chat_list_delete);
            mChatLayout = (RelativeLayout) itemView.findViewById(R.id.chat_layout);
            mChatAvatar = (RoundImageView) itemView.findViewById(R.id.chat_avatar);
            mUnreadCount = (TextView) itemView.findViewById(R.id.contact_unread_cnt);
            mUnreadDot = itemView.findViewById(R.id.contact_unread_dot);
            mTimeStamp = (TextView) itemView.findViewById(R.id.chat_contact_timestamp);
            mOPStatus = (LinearLayout) itemView.findViewById(R.id.chat_op_status);
            mChatTitle = (TextView) itemView.findViewById(R.id.contact_name);
            mBlockTag = (ImageView) itemView.findViewById(R.id.contact_unread_iamge_shielding);
            mLastMsg = (TextView) itemView.findViewById(R.id.contact_last_msg);
            mRemindMe = (TextView) itemView.findViewById(R.id.contact_remind_me);
            lineDivider = itemView.findViewById(R.id.chat_list_line_divider);
            heigherDivider = itemView.findViewById(R.id.chat_list_top_divider);
        }

        public void bind(@NonNull final ChatListModel model, final ChatListContact.IChatListPresenter presenter, SwipeItemMangerImpl manger, int position) {

            if (null == model || presenter == null) {
                return;
            }
            // 首先处理小秘书不能滑动的问题
            if ("message_center".equals(model.getType())) {
                mSwipeLayout.setSwipeEnabled(false);
            } else {
                mSwipeLayout.setSwipeEnabled(true);
            }

            if (getItemViewType() == VIEW_TYPE_TOP) {
                lineDivider.setVisibility(View.GONE);
                heigherDivider.setVisibility(View.VISIBLE);
            }else {
                lineDivider.setVisibility(View.VISIBLE);
                heigherDivider.setVisibility(View.GONE);
            }

            //delete
            mDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.deleteChat(v, model);
                }
            });

            //avatar
            if ("message_center".equalsIgnoreCase(model.getType())) {
                if (null != model.getAvatarDra()) {
                    mChatAvatar.setImageDrawable(model.getAvatarDra());
                    if (CtripConfig.isTestEnv()) {
                        LogUtil.d("ChatListAdapter", "model dra not null");
                    }
                } else {
                    // avatarUrl 可能是资源 id
                    try {
                        int id = Integer.parseInt(model.getAvatarUrl());
                        mChatAvatar.setImageResource(id);
                    } catch (Exception e) {
                    }
                }
            } else if ("groupchat".equalsIgnoreCase(model.getType())) {
                ViewUtils.displayGroupAvatar(model, mChatAvatar);
            } else {
                ViewUtils.displaySingleAvatar(model, mChatAvatar);
            }

            if (CtripConfig.isTestEnv()) {
                LogUtil.d("ChatListAdapter", "type:" + model.getType() +
                        "/title:" + model.getTitle() +
                        "/url:" + model.getAvatarUrl() + "/id:" + mChatAvatar.getResources());
            }

            //unread cnt
            int unReadCount = model.getUnReadCount();
            mUnreadCount.setText(unReadCount > 99 ? "99+" : unReadCount + "");
            mUnreadCount.setVisibility(
                    "message_center".equalsIgnoreCase(model.getType()) || unReadCount == 0
                            || model.isBlock() ? View.GONE : View.VISIBLE);
            mUnreadDot.setVisibility(
                    !"message_center".equalsIgnoreCase(model.getType()) && !model.isBlock()
                            || unReadCount <= 0
                            ? View.GONE : View.VISIBLE);

            //timestamp
            mTimeStamp.setText(TimeUtil.buildTimeString(StringUtils.toLong(model.getLastActivityTime())));

            //op status
            if (model.getOpStatus() != null
                    && model.getOpStatus().getResID() != 0) {
                LogUtil.d("ChatListAdapter", "OPStatus = " + model.getOpStatus().getStatus());

                ((TextView)mOPStatus.findViewById(R.id.chat_op_status_text))
                        .setText(model.getOpStatus().getStatus());
                ((ImageView)mOPStatus.findViewById(R.id.chat_op_status_icon))
                        .setImageResource(model.getOpStatus().getResID());
                mOPStatus.setVisibility(View.VISIBLE);
            } else {
                mOPStatus.setVisibility(View.GONE);
            }

            //title
            String title = model.getTitle();
            if (!TextUtils.isEmpty(model.getThreadSubTitle())) {
                title += model.getThreadSubTitle();
            }
            mChatTitle.setText(title);

            //屏蔽
            mBlockTag.setVisibility(model.isBlock()? View.VISIBLE: View.GONE);

            //message
            mLastMsg.setText(ChatListAdapter.buildSender(model));

            mChatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.gotoChatDetail(v, model);
                }
            });

            //remind me
            mRemindMe.setVisibility(model.isRemindMe() ? View.VISIBLE: View.GONE);

            manger.bind(itemView, position);
        }
    }

    private static String buildSender(ChatListModel model) {
        if (model == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();

        if (model.isBlock() && model.getUnReadCount() > 0 && !model.isRemindMe()) {
            builder.append("[" + model.getUnReadCount() + "条]");
        }

        if (!TextUtils.isEmpty(model.getNickName())) {
            builder.append(model.getNickName() + "：");
        }

        if (!TextUtils.isEmpty(model.getMessage())) {
            builder.append(model.getMessage());
        }

        return builder.toString();
    }
}
