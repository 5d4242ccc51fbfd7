/*
 * Binds a list of group members to grid cells that show an avatar, a display name and a badge.
 * getView reuses recycled cells through a ViewHolder stored as the view's tag. For avatars with a
 * URL, setImageView passes the URL to the shared ImageLoader on the activity's UI thread.
 * setMembers swaps in a new list and triggers a redraw. The list must be non-null, because the
 * constructor and getCount call size() on it without a check.
 */
package ctrip.android.tour.im.adapter;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.tour.R;
import ctrip.android.tour.im.utils.ChatCommonFunction;

import java.util.List;

public class GroupAvatarAdapter extends BaseAdapter {
    /**
     * Caches the three child views of one inflated cell so that a recycled cell skips
     * findViewById.
     */
    class ViewHolder {
        ImageView itemImage = null;
        TextView itemLabel = null;
        ImageView direcorImage = null;
    }

    private List<CTChatGroupMember> data;
    private FragmentActivity context;
    private LayoutInflater inflater;
    /**
     * Set once from the constructor's list and not updated by setMembers, so getSize keeps the
     * original count while getCount follows the current list.
     */
    private int dataSize;

    public int getSize() {
        return dataSize;
    }

    public GroupAvatarAdapter(FragmentActivity c, List<CTChatGroupMember> data) {

        this.context = c;
        inflater = LayoutInflater.from(c);
        this.dataSize = data.size();
        this.data = data;
    }

    public void setMembers(List<CTChatGroupMember> members) {
        this.data = members;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.cttour_chat_chat_group_avatar_grid_item,null);
            holder = new ViewHolder();
            holder.itemImage = (ImageView)convertView.findViewById(R.id.chat_groupchat_avatar_grid_item_image);
            holder.itemLabel = (TextView)convertView.findViewById(R.id.chat_groupchat_avatar_grid_item_label);
            holder.direcorImage = (ImageView)convertView.findViewById(R.id.chat_groupchat_grid_direcor_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Each field below is rewritten on every bind, because a recycled cell still holds the
        // previous member's image, text and badge state.
        CTChatGroupMember member = data.get(position);
        String avatarUrl = member.getPortraitUrl();
        if(!TextUtils.isEmpty(avatarUrl)) {
            setImageView(avatarUrl,holder.itemImage);
        } else {
            holder.itemImage.setImageResource(R.drawable.cttour_chat_icon_user);
        }

        String nickName = member.getNick();
        // A nickname that is empty, or that equals the user id ignoring case (such as "abc"
        // against "ABC"), falls back to the encryptUID form of the id.
        if (TextUtils
                .isEmpty(nickName)
                || nickName.equalsIgnoreCase(member.getUserId())) {
            holder.itemLabel.setText(ChatCommonFunction.encryptUID(member.getUserId()));
        } else {
            holder.itemLabel.setText(nickName);
        }

        // roles 1 and 2 get the director badge
        if(member.getUserRole() == 1 || member.getUserRole() == 2) {
            holder.direcorImage.setVisibility(View.VISIBLE);
        } else {
            // GONE, unlike INVISIBLE, also releases the badge's space in the cell.
            holder.direcorImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * runOnUiThread runs the load at once when it is already on the UI thread and otherwise queues
     * it there. The options show the default user icon while loading, for an empty URI and on
     * failure. They cache in memory and on disk and decode as RGB_565, which uses two bytes per
     * pixel instead of the four of ARGB_8888.
     */
    private void setImageView(final String url,final ImageView imageView){

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.showStubImage(R.drawable.cttour_chat_icon_user)
                        .showImageForEmptyUri(R.drawable.cttour_chat_icon_user) // 设置图片Uri为空或是错误的时候显示的图片
                        .showImageOnFail(R.drawable.cttour_chat_icon_user) // 设置图片加载或解码过程中发生错误显示的图片
                        .cacheInMemory(true)
                        .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                        .bitmapConfig(Bitmap.Config.RGB_565).build();

                ImageLoader.getInstance().displayImage(url,imageView,builder.build());
            }
        });
    }
}
