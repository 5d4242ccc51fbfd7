/*
 * Lists conversations as share targets in a RecyclerView, each row with an avatar and a title, and
 * passes row taps back to a presenter. The caller supplies the list through setDataSet and can
 * read it back through getDataSet. Each holder picks a group or single-user placeholder by
 * conversation type, and shows an encrypted partner id when the title is empty.
 */
package ctrip.android.imkit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.imkit.R;
import ctrip.android.imkit.contract.ShareListContract;
import ctrip.android.imkit.utils.ViewUtils;
import ctrip.android.imkit.widget.RoundImageView;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.utils.CommonUtil;

import java.util.List;

public class ShareListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private ShareListContract.Presenter mPresenter;
    /**
     * Keeps the caller's list by reference, not a copy, so the caller's later changes appear after
     * the next redraw; may be null.
     */
    private List<CTConversationInfo> mShareListInfos;

    public ShareListAdapter(Context context, ShareListContract.Presenter presenter){
        inflater = LayoutInflater.from(context);
        mPresenter = presenter;
    }

    /**
     * With needNotify false, the list is stored without a redraw. A null list is stored but never
     * triggers one.
     */
    public void setDataSet(List<CTConversationInfo> conversationInfos, boolean needNotify) {
        mShareListInfos = conversationInfos;
        if (needNotify && mShareListInfos != null){
            notifyDataSetChanged();
        }
    }

    public List<CTConversationInfo> getDataSet(){
        return mShareListInfos;
    }

    @Override
    public ShareListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.imkit_item_share_list,parent,false);
        return new ShareListViewHolder(view);
    }

    /**
     * The cast holds because onCreateViewHolder only ever builds ShareListViewHolder, whatever the
     * view type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((ShareListViewHolder)holder).onBind(mShareListInfos.get(position), mPresenter);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data is set.
        return mShareListInfos == null? 0 : mShareListInfos.size();
    }

    static class ShareListViewHolder extends RecyclerView.ViewHolder{

        private RoundImageView mShareAvatar;
        private RelativeLayout mShareLayout;
        private TextView mShareTitle;

        public ShareListViewHolder(View itemView) {
            super(itemView);
            mShareLayout = (RelativeLayout) itemView.findViewById(R.id.rl_chat_share);
            mShareAvatar = (RoundImageView) itemView.findViewById(R.id.share_avatar);
            mShareTitle = (TextView) itemView.findViewById(R.id.chat_share_contactid);
        }

        public void onBind(final CTConversationInfo conversationInfo, final ShareListContract.Presenter presenter){

            // If either argument is null, the row is left as it was, so a reused holder keeps the
            // previous conversation's avatar, title and listener.
            if (conversationInfo == null || presenter == null) {
                return;
            }

            // The match ignores case, so a type such as GroupChat also gets the group placeholder;
            // every other type gets the single-user one.
            if ("groupchat".equalsIgnoreCase(conversationInfo.getType())){
                ViewUtils.displayImage(conversationInfo.getAvatarUrl(), mShareAvatar,
                        R.drawable.chat_group_default,
                        R.drawable.chat_group_default);
            }else{
                ViewUtils.displayImage(conversationInfo.getAvatarUrl(), mShareAvatar,
                        R.drawable.chat_user_icon_default,
                        R.drawable.chat_user_icon_default);
            }

            String title = conversationInfo.getTitle();
            mShareTitle.setText(TextUtils.isEmpty(title) ? CommonUtil.encryptUID(conversationInfo.getPartnerId()) : title);

            // The listener is set on the whole row layout, not only the avatar, and passes both
            // the tapped view and this conversation to the presenter.
            mShareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onClick(v, conversationInfo);
                }
            });
        }
    }

}
