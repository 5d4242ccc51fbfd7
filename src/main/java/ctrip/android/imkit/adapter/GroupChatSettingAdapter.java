/*
 * Shows up to twenty group members in a RecyclerView on the group chat settings screen, each with
 * an avatar, a leader badge and a display name. The caller passes in new members through
 * updateNews, which copies them into the adapter's own list and redraws. The presenter given at
 * construction goes to every holder, so avatar taps and the fallback name both go back through it.
 */
package ctrip.android.imkit.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.imkit.R;
import ctrip.android.imkit.contract.GroupChatSettingContract;
import ctrip.android.imkit.utils.StringUtils;
import ctrip.android.imkit.utils.ViewUtils;
import ctrip.android.imkit.viewmodel.ChatSettingViewModel;
import ctrip.android.imkit.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupChatSettingAdapter extends RecyclerView.Adapter<GroupChatSettingAdapter.GroupSettingItemHolder> {

    /**
     * Holds the adapter's own copy of the last non-empty list it received. It starts empty, so the
     * row count is zero before any data arrives.
     */
    private List<ChatSettingViewModel> groupMembers;
    private GroupChatSettingContract.Presenter mPresenter;

    public GroupChatSettingAdapter(GroupChatSettingContract.Presenter presenter) {
        groupMembers = new ArrayList<>();
        mPresenter = presenter;
    }

    /**
     * A null or empty list is ignored, so the members already shown stay on screen and are not
     * cleared.
     */
    public void updateNews(List<ChatSettingViewModel> list) {
        if (list != null && list.size() > 0) {
            groupMembers.clear();
            groupMembers.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public GroupSettingItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.imkit_item_view_group_setting, parent,false);
        return new GroupSettingItemHolder(v);
    }

    @Override
    public void onBindViewHolder(GroupSettingItemHolder holder, int position) {
        // Positions never go past the capped count, so only indices 0 to 19 are read here.
        holder.bind(groupMembers.get(position), mPresenter);
    }


    @Override
    public int getItemCount() {
        // 最多显示 20 个成员
        int size = groupMembers.size();
        // With 25 members, only the first 20 in list order are bound; the other five stay in the
        // list but are never shown.
        if (size > 20) {
            return 20;
        } else {
            return size;
        }
    }

    public static class GroupSettingItemHolder extends RecyclerView.ViewHolder {
        private RoundImageView mAvatar;
        private ImageView mLeaderTag;
        private TextView mSettingName;

        public GroupSettingItemHolder(View itemView) {
            super(itemView);
            mAvatar = (RoundImageView) itemView.findViewById(R.id.riv_group_chat_setting_avatar);
            mLeaderTag = (ImageView) itemView.findViewById(R.id.iv_group_chat_setting_leader);
            mSettingName = (TextView) itemView.findViewById(R.id.tv_group_chat_setting_name);
        }

        /**
         * Every view is set again on each call because holders are reused across members. When the
         * nickname is empty, the label shows the presenter's encrypted form of the user id
         * instead.
         */
        public void bind(@NonNull final ChatSettingViewModel model, final GroupChatSettingContract.Presenter presenter) {
            // 头像
            ViewUtils.displayImage(model.getUserAvatar(), mAvatar,
                    R.drawable.chat_user_icon_default,
                    R.drawable.chat_user_icon_default);
            // A new listener is set on each bind so that a reused holder reports the member it
            // shows now, not an earlier one.
            mAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.memberAvatarClick(model);
                }
            });

            // 群主标识
            mLeaderTag.setVisibility(model.isLeader() ? View.VISIBLE : View.GONE);

            // 昵称
            mSettingName.setText(StringUtils.isEmpty(model.getUserNickName()) ? presenter.getEncryptUid(model.getUserId()) : model.getUserNickName());
        }
    }


}
