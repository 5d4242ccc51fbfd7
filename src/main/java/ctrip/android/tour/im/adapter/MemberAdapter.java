/*
 * Shows the members of a group chat in a list: each row has a nickname, or the encrypted user id
 * when the nickname is empty, a role badge and an avatar. getView does not load avatars itself. It
 * sends the Handler given to the constructor a message with what 0, the ImageView as obj and the
 * URL under "url". setDataSource appends to the existing member list instead of replacing it.
 */
package ctrip.android.tour.im.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.tour.R;
import ctrip.android.tour.im.utils.ChatCommonFunction;

import java.util.ArrayList;
import java.util.List;

public class MemberAdapter extends BaseAdapter{

    /**
     * Receives the avatar requests from getView and must read the ImageView from obj and the URL
     * from the bundle.
     */
    private Handler handler;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty and only grows through setDataSource, so getView can read it without a null
     * check.
     */
    private List<CTChatGroupMember> members = new ArrayList<CTChatGroupMember>();
    private int mGType;

    
    public MemberAdapter(Context context, Handler handler, int tag) {
        this.handler = handler;
        this.context = context;
        inflater = LayoutInflater.from(context);
        mGType = tag;
    }
    
    /**
     * Returns the user id of the member at the given position.
     */
    public String getMemberUid(int position) {
        // A position outside the list throws from List.get.
        return members == null? null : members.get(position).getUserId();
    }
    public int getCount() {
        return members == null? 0 : members.size();
    }
    public Object getItem(int position) {
        return members == null? null : members.get(position);
    }
    
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row is inflated and its views are cached in a holder; a reused row takes its
        // holder from the tag.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.cttour_chat_chat_group_member_item, parent, false);
            holder = new ViewHolder();
            holder.itemImage = (ImageView)convertView.findViewById(R.id.chat_group_choose_avatar);
            holder.itemLabel = (TextView)convertView.findViewById(R.id.chat_group_choose_uid);
            holder.itemdirecorButton = (TextView)convertView.findViewById(R.id.chat_group_member_director);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        CTChatGroupMember groupMember = members.get(position);
        String uid = groupMember.getUserId();
        String nick = groupMember.getNick();
        String avatar = groupMember.getPortraitUrl();

        if(TextUtils.isEmpty(nick)) {
            nick = ChatCommonFunction.encryptUID(uid);
        }
        holder.itemLabel.setText(nick);

        int userRole = groupMember.getUserRole();
        // Roles 1 and 2 show the badge; any other role hides it, which also resets a reused row.
        if ((userRole==1) || (userRole==2)) {
            holder.itemdirecorButton.setVisibility(View.VISIBLE);
        } else
            holder.itemdirecorButton.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(avatar)) {
            // A new Message carrying what 0, the target ImageView and the URL; the handler does
            // the actual image loading.
            Message msg = new Message();
            msg.what = 0;
            msg.obj = holder.itemImage;
            Bundle mBundle = new Bundle();
            mBundle.putString("url", avatar);
            msg.setData(mBundle);
            handler.sendMessage(msg);
        } else {
            // An empty avatar URL shows the default user icon right away, with no handler message.
            holder.itemImage.setImageResource(R.drawable.cttour_chat_icon_user);
        }

        return convertView;
    }

    /**
     * setDataSource(Groupmember)
     */
    public void setDataSource(List<CTChatGroupMember> members) {
        // A null list is ignored. Members are added to the current ones, so passing the same list
        // twice shows each member twice.
        if(members != null) {
            this.members.addAll(members);
            notifyDataSetChanged();
        }
    }
    
    class ViewHolder {
        ImageView itemImage = null;
        TextView itemLabel = null;
        TextView itemdirecorButton = null;
    }

}
