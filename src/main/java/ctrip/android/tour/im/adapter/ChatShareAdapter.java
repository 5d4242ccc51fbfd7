/*
 * Backs a list of share targets, each a contact ID that the map marks as a single user ("1") or a
 * group ("2"). getView reuses row views through a ViewHolder, shows a default icon and a name
 * taken from cached user or group info, then calls setImageViewForURL to find the avatar URL. That
 * method checks the chat client's cache first and otherwise fetches the info over HTTP. Either way
 * it hands the ImageView and the URL to the caller's Handler in a Message instead of loading the
 * image itself. The ImageView is tagged with the ID it is waiting for, so a late response for a
 * recycled row is dropped.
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

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.tour.R;
import ctrip.android.tour.im.model.CommonModel;
import ctrip.android.tour.im.utils.ChatCommonFunction;
import ctrip.android.tour.im.utils.ChatLogUtil;
import ctrip.android.tour.im.utils.ChatRestConfig;
import ctrip.android.tour.im.utils.CommonUtils;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.business.chat.CTChatClientProxy;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatShareAdapter extends BaseAdapter
{
    private Context context = null;

    /**
     * Contact IDs in display order; a list position indexes straight into this list.
     */
    private List<String> members = null;

    /**
     * Maps each contact ID to its chat type, "1" for a user and "2" for a group; every ID in
     * members is expected to have an entry here.
     */
    private Map<String, String> hashMembers = null;

    private LayoutInflater inflater = null;
    /**
     * Receives avatar requests: what is 1 for a user avatar and 0 for a group avatar, obj is the
     * target ImageView, and the data bundle holds the URL under "url".
     */
    private Handler handler;


    public ChatShareAdapter(Context c, List<String> data, Map<String, String> mapMembers, Handler handler)
    {
        this.handler = handler;
        this.context = c;
        this.members = data;
        this.hashMembers = mapMembers;
        inflater = LayoutInflater.from(context);
    }

    public int getCount()
    {
        // A null list is shown as an empty list.
        return members == null ? 0 : members.size();
    }

    public Object getItem(int index)
    {
        return members == null ? null : this.members.get(index);
    }

    public long getItemId(int id)
    {
        // The position doubles as the row ID, so IDs are not stable after setDataSource swaps the
        // list.
        return id;
    }


    public View getView(int position, View v, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (v == null)
        {
            // attachToRoot is false because the list view attaches the row itself.
            v = inflater.inflate(R.layout.cttour_chat_chat_share_item, parent, false);
            holder = new ViewHolder();
            holder.itemImage = (ImageView)v.findViewById(R.id.chat_share_avatar);
            holder.itemLabel = (TextView)v.findViewById(R.id.chat_share_contactid);
            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)v.getTag();
        }
        String contactID = members.get(position);
        String chatType = "";
        if (hashMembers != null) {
            if(hashMembers.get(contactID).equals("1")){
                chatType = "1";
                // The placeholder is set before the lookup so a recycled row never shows the
                // previous contact's avatar while the URL is resolved; the Handler replaces it
                // later.
                holder.itemImage.setImageResource(R.drawable.cttour_chat_icon_user);
                setImageViewForURL(holder.itemImage, contactID, chatType);
                String nickName = "";
                CTChatUserInfo userInfo = CommonUtils.getUserInfo(contactID);
                if (userInfo != null){
                    nickName = userInfo.getNick();
                }
                // For example, a nick of "abc123" for the ID "ABC123" counts as no real nick, so
                // the ID passed through encryptUID is shown instead.
                if (TextUtils.isEmpty(nickName) || nickName.equalsIgnoreCase(contactID)) {
                    holder.itemLabel.setText(ChatCommonFunction.encryptUID(members.get(position)));
                } else {
                    holder.itemLabel.setText(nickName);
                }
            } else if(hashMembers.get(contactID).equals("2")){
                chatType = "2";
                holder.itemImage.setImageResource(R.drawable.cttour_chat_chat_group_default);
                setImageViewForURL(holder.itemImage, contactID, chatType);
                // If there is no cached group info or its name is empty, the raw ID is shown.
                CTChatGroupInfo chatGroupInfo = CTChatClientProxy.getInstance("TL01").getGroupInfo(contactID);
                if (chatGroupInfo != null && !TextUtils.isEmpty(chatGroupInfo.getGroupName())) {
                    holder.itemLabel.setText(chatGroupInfo.getGroupName());
                } else {
                    holder.itemLabel.setText(contactID);
                }
            }
        }
        return v;
    }

    class ViewHolder
    {
        ImageView itemImage = null;
        TextView itemLabel = null;
    }

    public void setDataSource(List<String> data, Map<String, String> mapMembers)
    {
        // Both collections are replaced together because getView looks up each listed ID in the
        // map.
        this.members = data;
        this.hashMembers = mapMembers;
        this.notifyDataSetChanged();
    }

    private void setImageViewForURL(final ImageView imageView, final String uid, String chatType){
        // The view is tagged with the ID it now shows; both HTTP callbacks compare against this
        // tag. If a row showing user A is recycled for user B before A's response arrives, the tag
        // reads B and A's URL is dropped.
        imageView.setTag(R.id.chat_share_avatar, uid);
        if (!TextUtils.isEmpty(chatType) && chatType.equals("1")){
            CTChatUserInfo cachedUserInfo = CTChatClientProxy.getInstance("TL01").getUserInfo(uid);
            String userAvatar = cachedUserInfo != null ? cachedUserInfo.getPortraitUrl() : null;
            // A cached URL is sent at once on the calling thread, so no tag check is needed on
            // this path.
            if (!TextUtils.isEmpty(userAvatar)){
                Message message = new Message();
                message.what = 1;
                message.obj = imageView;
                Bundle mBundle = new Bundle();
                mBundle.putString("url",userAvatar);
                message.setData(mBundle);
                handler.sendMessage(message);
            } else {
                CtripHTTPClient client = CtripHTTPClient.getNewClient();
                HashMap<String, Object> requestParams = new HashMap<>();
                requestParams.put("uid", uid);
                // The request body is a JSON object holding just the "uid" field.
                JSONObject json = ChatCommonFunction.mapToJsonObject(requestParams);
                String url = CtripConfig.USER_INFO_URL_PREFIX + "GetUserInfoByUid.json";
                // The callback never touches the view directly; it passes the view to the Handler,
                // which handles it on its own thread.
                client.asyncPost(url, json.toString(), new CtripHTTPCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // On failure the placeholder icon stays and only a log entry is written.
                        ChatLogUtil.writeLog("o_chat_userinfofailure","type:normal|userid:" + uid);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            ChatLogUtil.writeLog("o_chat_userinfosuccess","type:normal|userid:" + uid);
                            // The body is read fully and decoded as UTF-8 before CommonModel
                            // parses it.
                            byte[] bTemp = response.body().bytes();
                            String json = new String(bTemp, "utf-8");
                            CommonModel model = CommonModel.decode(json);
                            if (model != null && model.isSuccessful()) {
                                final CommonModel.CommonUser user = model.getUser();
                                // The URL is sent only if the call succeeded, the user is valid
                                // and the view still waits for this uid.
                                if (user != null && user.isValidUser() && uid.equals(imageView.getTag(R.id.chat_share_avatar))) {
                                    Message message = new Message();
                                    message.what = 1;
                                    message.obj = imageView;
                                    Bundle mBundle = new Bundle();
                                    // The avatar comes from the first bound user info of the
                                    // response.
                                    mBundle.putString("url", user.bindUserInfo(0).getPortraitUrl());
                                    message.setData(mBundle);
                                    handler.sendMessage(message);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } else if (!TextUtils.isEmpty(chatType) && chatType.equals("2")) {

            // Stays empty on a cache hit; it is set only when the group info has to be fetched.
            String url = "";
            CTChatGroupInfo cachedGroupInfo = CTChatClientProxy.getInstance("TL01").getGroupInfo(uid);
            String avatar = cachedGroupInfo != null ? cachedGroupInfo.getPortraitUri() : null;
            if (!TextUtils.isEmpty(avatar)) {
                Message message = new Message();
                message.what = 0;
                message.obj = imageView;
                Bundle mBundle = new Bundle();
                mBundle.putString("url", avatar);
                message.setData(mBundle);
                handler.sendMessage(message);
            } else {
                // The group-info endpoint is built from the group ID, with 1 as its second
                // argument.
                url = ChatRestConfig.getGroupInfoURL(uid, 1);
                HashMap<String, Object> requestParams = new HashMap<String, Object>();
                // The only parameter is a request head built with a null argument.
                requestParams.put("head", CtripHTTPClient.buildRequestHead(null));
                ChatCommonFunction.sendAsyncHttpPost(context, url, requestParams,
                        new CtripHTTPCallback() {
                            @Override
                            public void onFailure(Request request, IOException e) {

                            }

                            // Any exception while reading or decoding leaves the default group
                            // icon in place; an empty body is ignored.
                            public void onResponse(Response response) throws IOException {
                                byte[] bTemp = response.body().bytes();
                                String groupInfo = null;
                                groupInfo = new String(bTemp, "utf-8");
                                if (!TextUtils.isEmpty(groupInfo)) {
                                    try {
                                        JSONObject groupInfoObject = new JSONObject(groupInfo);
                                        // getString throws JSONException when "avatar" is missing
                                        // or null, which the catch below absorbs.
                                        String gAvatar = groupInfoObject.getString("avatar");
                                        if (!TextUtils.isEmpty(gAvatar) && uid.equals(imageView.getTag(R.id.chat_share_avatar))) {
                                            Message message = new Message();
                                            message.what = 0;
                                            message.obj = imageView;
                                            Bundle mBundle = new Bundle();
                                            mBundle.putString("url", gAvatar);
                                            message.setData(mBundle);
                                            handler.sendMessage(message);
                                        }
                                    } catch (JSONException e) {
                                        // Parse errors are logged only in the test environment;
                                        // otherwise they are ignored silently.
                                        if (CtripConfig.isTestEnv()){
                                            LogUtil.e("chat_test", "");
                                        }
                                    }
                                }
                            }
                        });
            }
        }
    }
}
