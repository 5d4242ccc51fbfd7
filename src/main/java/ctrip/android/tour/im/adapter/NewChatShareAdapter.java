/*
 * Shows a list of chat conversations as RecyclerView rows, each with an avatar and a title, and
 * reports row taps to a listener. The base adapter creates holders through setItemViewHolder and
 * fills them through initItemView. updateDataSource copies new conversations into this adapter's
 * own list and passes that list to the base class. initItemView reads rows from that copy at
 * posion - 1, so updateDataSource must have filled it before rows are bound.
 */
package ctrip.android.tour.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.tour.R;
import ctrip.android.tour.im.ui.recyclerview.ChatRecyclerViewAdapter;
import ctrip.android.tour.im.utils.ChatCommonFunction;

import java.util.ArrayList;
import java.util.List;

public class NewChatShareAdapter extends ChatRecyclerViewAdapter<CTConversationInfo> {

    /**
     * Each adapter has its own listener. Calling setItemClickListener replaces it for this adapter
     * only.
     */
    private ItemClickListener mItemClickListener;
    /**
     * This adapter's own copy of the conversations. updateDataSource replaces its contents and
     * initItemView indexes into it.
     */
    private List<CTConversationInfo> conversationInfos = new ArrayList<>();
    private DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();

    public NewChatShareAdapter(List<CTConversationInfo> dataList, int itemLayout, boolean pullEnable, Context context) {
        super(dataList, itemLayout, pullEnable, context);
        int defaultAvatarResId = R.drawable.cttour_chat_icon_user;
        // The same user icon serves as the loading, empty-URI and failure image. Images are cached
        // in memory and on disc and decoded as RGB_565. initItemView calls build() again for each
        // avatar it loads.
        optsBuilder.showStubImage(defaultAvatarResId).showImageForEmptyUri(defaultAvatarResId).showImageOnFail(defaultAvatarResId).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void updateDataSource(List<CTConversationInfo> infos) {
        // Null or empty input leaves the current list and display unchanged, so the list cannot be
        // cleared through this method.
        if (infos != null && infos.size() > 0) {
            conversationInfos.clear();
            conversationInfos.addAll(infos);
            setDataList(conversationInfos);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder setItemViewHolder(View itemView) {
        return new ChatShareRecyclerViewHolder(itemView);
    }

    @Override
    public void initItemView(RecyclerView.ViewHolder holder, final int posion, CTConversationInfo entity) {
        final ChatShareRecyclerViewHolder itemHolder = (ChatShareRecyclerViewHolder) holder;
        // The list is read at posion - 1, so posion 1 shows the first conversation.
        CTConversationInfo ctConversationInfo = conversationInfos.get(posion - 1);
        String avatarURL = ctConversationInfo.getAvatarUrl();
        int defaultAvatarResId = R.drawable.cttour_chat_icon_user;
        // Group chats, single chats and every other type all end up with the same user icon.
        if ("groupchat".equals(ctConversationInfo.getType())) {
            defaultAvatarResId = R.drawable.cttour_chat_icon_user;
        } else if ("chat".equals(ctConversationInfo.getType())) {
            defaultAvatarResId = R.drawable.cttour_chat_icon_user;
        }
        // A null or empty URL sets the icon directly without the loader. Otherwise the loader
        // fetches the URL and shows the icon while loading or if the load fails.
        if (TextUtils.isEmpty(avatarURL)) {
            itemHolder.ivConversationAvatar.setImageResource(defaultAvatarResId);
        } else {
            ImageLoader.getInstance().displayImage(avatarURL, itemHolder.ivConversationAvatar, optsBuilder.build());
        }
        String title = ctConversationInfo.getTitle();
        if (TextUtils.isEmpty(title)) {
            // With no title, the row shows the partner ID after it passes through
            // ChatCommonFunction.encryptUID.
            title = ChatCommonFunction.encryptUID(ctConversationInfo.getPartnerId());
        }
        itemHolder.tvConversationTitle.setText(title);
        // A new click listener is set on every bind, which replaces the one from the row's earlier
        // position when a holder is recycled.
        itemHolder.rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This adapter's listener is read at click time, so the most recently set one receives
                // the click. It gets posion unchanged, not posion - 1.
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(itemHolder.rlContent, posion);
                }
            }
        });
    }

    public void setItemClickListener(ItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }


    /**
     * Looks up the avatar, title and clickable container once per holder, so binding does no view
     * lookups.
     */
    static class ChatShareRecyclerViewHolder extends RecyclerView.ViewHolder {

        ImageView ivConversationAvatar;
        TextView tvConversationTitle;
        RelativeLayout rlContent;

        public ChatShareRecyclerViewHolder(View itemView) {
            super(itemView);
            ivConversationAvatar = (ImageView) itemView.findViewById(R.id.chat_share_avatar);
            tvConversationTitle = (TextView) itemView.findViewById(R.id.chat_share_contactid);
            rlContent = (RelativeLayout) itemView.findViewById(R.id.rl_chat_share);
        }
    }
}
