/*
 * Binds group members to list rows that show an avatar, a display name and a director marker, and
 * opens a profile page when an avatar is tapped. Avatar URLs are not loaded here. They are
 * forwarded to a Handler that the caller supplies, so the fetch happens wherever that handler
 * processes its messages. The group id given at construction is passed along on profile jumps for
 * other users. getCount and getItem treat a null member list as empty.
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
import ctrip.android.tour.im.utils.ChatJumpToH5Util;
import ctrip.android.tour.im.utils.ChatLoginUtil;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter{

    class ViewHolder{
        ImageView itemImage = null;
        TextView itemLabel = null;
        TextView directorButton = null;
    }

    /**
     * May be null; getView is only called for positions below getCount, which is then zero.
     */
    private List<CTChatGroupMember> members;
    private Context context;
    private LayoutInflater inflater;
    private Handler handler;
    private String mGid;

    public GroupMemberAdapter(Context context, List<CTChatGroupMember> members, Handler handler, String gid){
        this.handler=handler;
        this.context=context;
        this.members=members;
        this.mGid = gid;
        inflater=LayoutInflater.from(context);
    }

    public void setMembers(List<CTChatGroupMember> members){
        this.members = members;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members==null?0:members.size();
    }

    @Override
    public Object getItem(int position) {
        return members==null?null:members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if (convertView==null){
            // Inflating against parent with attachToRoot false lets the row take layout parameters
            // suited to the list, while leaving attachment to the adapter view.
            convertView=inflater.inflate(R.layout.cttour_chat_chat_group_member_item,parent,false);
            holder=new ViewHolder();
            holder.itemImage = (ImageView)convertView.findViewById(R.id.chat_group_choose_avatar);
            holder.itemLabel = (TextView)convertView.findViewById(R.id.chat_group_choose_uid);
            holder.directorButton = (TextView)convertView.findViewById(R.id.chat_group_member_director);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        final CTChatGroupMember member=members.get(position);
        String avatarUrl=member.getPortraitUrl();
        if(!TextUtils.isEmpty(avatarUrl)) {
            // Message what 0 carries the target ImageView in obj and the URL in its data Bundle
            // under key "url". With an empty URL, the default icon is set directly instead.
            Message msg=new Message();
            msg.what=0;
            msg.obj=holder.itemImage;
            Bundle mBundle = new Bundle();
            mBundle.putString("url", avatarUrl);
            msg.setData(mBundle);
            handler.sendMessage(msg);
        } else {
            holder.itemImage.setImageResource(R.drawable.cttour_chat_icon_user);
        }
        // Set on every bind so that a recycled row's listener captures the member now shown rather
        // than the previous one.
        holder.itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = member.getUserId();
                // The logged-in uid is compared ignoring case. A match opens the user's own page
                // with null id and role arguments. Any other id opens that user's page with the
                // group id.
                if(!ChatLoginUtil.getLoginUid().toLowerCase().equalsIgnoreCase(uid)) {
                    ChatJumpToH5Util.jumpUserChatPage(context, uid, "4",
                            mGid, "other");
                } else {
                    //自己的个人信息页面
                    ChatJumpToH5Util.jumpUserChatPage(context, null, null, "self");
                }
            }
        });

        String nickName = member.getNick();
        if (TextUtils
                .isEmpty(nickName)
                || nickName.equalsIgnoreCase(member.getUserId())) {
            holder.itemLabel.setText(ChatCommonFunction.encryptUID(member.getUserId()));
        } else {
            holder.itemLabel.setText(nickName);
        }

        // Only role 1 shows the marker here; INVISIBLE keeps the marker's space reserved in the
        // row.
        if(member.getUserRole() == 1){
            holder.directorButton.setVisibility(View.VISIBLE);
        } else {
            holder.directorButton.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

}
