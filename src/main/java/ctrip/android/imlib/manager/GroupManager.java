/*
 * Converts group data between the database entity GroupInfo and the CTChatGroupInfo model, and
 * turns server JSON into group and member records. toCTChatGroupInfo copies the entity's fields
 * into a new model, while toGroupInfo merges a model back into an existing entity in place.
 * saveGroupMemberAndUserInfo walks a JSON member array and, for each entry, first inserts a
 * GroupMember row and then creates or updates the user's stored profile. decodeGroupInfo builds a
 * fresh GroupInfo from a JSON string, taking the id and member count from the caller. Exceptions
 * are caught inside each public method, so callers get null, partly filled or unchanged results
 * instead of a thrown error.
 */
package ctrip.android.imlib.manager;

import android.content.Context;
import android.text.TextUtils;

import ctrip.android.imlib.framework.chatdb.entity.GroupInfo;
import ctrip.android.imlib.framework.chatdb.entity.GroupMember;
import ctrip.android.imlib.framework.chatdb.store.CTChatGroupMemberDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatUserInfoDbStore;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.utils.AccountUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupManager {

    /**
     * Returns null for a null entity; otherwise a new model with nine fields copied, extend
     * included. If a getter throws midway, the partly filled model is still returned.
     */
    public static CTChatGroupInfo toCTChatGroupInfo(GroupInfo groupInfo) {
        CTChatGroupInfo chatGroupInfo = null;
        if (groupInfo != null){
            try {
                chatGroupInfo = new CTChatGroupInfo();
                chatGroupInfo.setGroupId(groupInfo.getConversationID());
                chatGroupInfo.setGroupName(groupInfo.getGroupName());
                chatGroupInfo.setPortraitUri(groupInfo.getGroupAvatar());
                chatGroupInfo.setGroupType(groupInfo.getGroupType());
                chatGroupInfo.setDesc(groupInfo.getSummary());
                chatGroupInfo.setMemberCount(groupInfo.getMemberCount());
                chatGroupInfo.setBulletinTitle(groupInfo.getBulletinTitle());
                chatGroupInfo.setBulletin(groupInfo.getBulletin());
                chatGroupInfo.setExtend(groupInfo.getExtend());
            } catch (Exception e) {
            }
        }
        return chatGroupInfo;
    }

    /**
     * Merges into gi and returns that same object, or null when either argument is null. String
     * fields are copied only when non-empty, so a model with groupName "" leaves a stored name "A"
     * as "A". The model's extend value is not carried over.
     */
    public static GroupInfo toGroupInfo(CTChatGroupInfo groupInfo, GroupInfo gi) {
        GroupInfo mGroupInfo = gi;
        if (groupInfo != null && gi != null){
            try {
                if (!TextUtils.isEmpty(groupInfo.getGroupId())) {
                    mGroupInfo.setConversationID(groupInfo.getGroupId());
                }

                if (!TextUtils.isEmpty(groupInfo.getGroupName())) {
                    mGroupInfo.setGroupName(groupInfo.getGroupName());
                }

                if (!TextUtils.isEmpty(groupInfo.getPortraitUri())) {
                    mGroupInfo.setGroupAvatar(groupInfo.getPortraitUri());
                }

                if (!TextUtils.isEmpty(groupInfo.getGroupType())) {
                    mGroupInfo.setGroupType(groupInfo.getGroupType());
                }
                if (!TextUtils.isEmpty(groupInfo.getDesc())) {
                    mGroupInfo.setSummary(groupInfo.getDesc());
                }

                // An int has no empty state, so any difference replaces the stored count,
                // including 0 from a model whose count was never set.
                if (groupInfo.getMemberCount() != mGroupInfo.getMemberCount()) {
                    mGroupInfo.setMemberCount(groupInfo.getMemberCount());
                }
                if (!TextUtils.isEmpty(groupInfo.getBulletin())) {
                    mGroupInfo.setBulletin(groupInfo.getBulletin());
                }

                if (!TextUtils.isEmpty(groupInfo.getBulletinTitle())) {
                    mGroupInfo.setBulletinTitle(groupInfo.getBulletinTitle());
                }
            } catch (Exception e) {
            }
        }else {
            // A non-null model with a null gi also yields null; no new entity is created.
            mGroupInfo=null;
        }

        return mGroupInfo;
    }

    /**
     * Members are handled in array order, each writing its member row before its user profile. One
     * try wraps the whole loop, so the first failing entry, such as one without "isBlock" or with
     * a non-numeric role, stops the loop: earlier members stay stored and later ones are skipped.
     * A null array does nothing.
     */
    public static void saveGroupMemberAndUserInfo(Context context, JSONArray members, String gid) {
        if (members != null){
            try {
                int memberCount = members.length();
                for (int i = 0; i < memberCount; i++) {
                    JSONObject jsonObject = members.getJSONObject(i);
                    saveGrouMemberDBSOA(context, jsonObject, gid);
                    saveUserInfoSOA(context, jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one member row for group gid and inserts it. Missing string keys become "", sortNo
     * defaults to 0 and status to 1. Unlike the other keys, "isBlock" is read with getBoolean, so
     * its absence throws to the caller.
     */
    private static void saveGrouMemberDBSOA(Context context, JSONObject jsonObject, String gid) throws Exception {
        GroupMember mGroupMember = new GroupMember();
        mGroupMember.setConversationID(gid);
        mGroupMember.setUserId(AccountUtil.parseGroupChatSender(jsonObject.optString("userJid", "")));
        mGroupMember.setUserName(jsonObject.optString("username", ""));
        mGroupMember.setNickName(jsonObject.optString("nickName", ""));
        mGroupMember.setUserAvatar(jsonObject.optString("avatar", ""));
        // isBlock true is stored as 1, false as 0.
        mGroupMember.setShield((jsonObject.getBoolean("isBlock") ? 1 : 0));
        // optString gives "" for a missing key; that is replaced by "0" so parseInt gets a number,
        // while non-numeric text throws NumberFormatException.
        String role = jsonObject.optString("role");
        if (TextUtils.isEmpty(role)) {
            role = "0";
        }
        mGroupMember.setUserRole(Integer.parseInt(role));
        mGroupMember.setUserWeight(jsonObject.optInt("sortNo"));
        mGroupMember.setKickState(jsonObject.optInt("status", 1));
        mGroupMember.setChatBg("");
        mGroupMember.setExtend("");
        // When extPropertys is present its title overrides the role set above, and a missing title
        // gives "0". So role "2" with an extPropertys object lacking title ends up as role 0.
        JSONObject extPropertys = jsonObject.optJSONObject("extPropertys");
        if (extPropertys != null) {
            String title = extPropertys.optString("title", "0");
            mGroupMember.setUserRole(Integer.parseInt(title));
        }
        // Stored as the decimal text of createAt, for example 1234 becomes "1234"; without the key
        // the join time is left unset.
        if (jsonObject.has("createAt")) {
            mGroupMember.setUserJoinTime("" + jsonObject.optLong("createAt", 0L));
        }
        CTChatGroupMemberDbStore.instance().insertGroupMemberWithEntity(mGroupMember);
    }

    /**
     * Finds the stored user by the id parsed from userJid, or starts a new one holding only that
     * id. The profile is written only when avatar is non-empty, and then the nick is set too, so
     * an empty nickName replaces an existing nick with "". A member without an avatar creates or
     * changes nothing.
     */
    private static void saveUserInfoSOA(Context context, JSONObject jsonObject) throws Exception {
        String uid = AccountUtil.parseGroupChatSender(jsonObject.optString("userJid", ""));
        CTChatUserInfo user = CTChatUserInfoDbStore.instance().userForID(uid);
        if (user == null) {
            user = new CTChatUserInfo();
            user.setUserID(uid);
        }
        String avatar = jsonObject.optString("avatar", "");
        if (!TextUtils.isEmpty(avatar)) {
            user.setPortraitUrl(jsonObject.optString("avatar", ""));
            user.setNick(jsonObject.optString("nickName", ""));
            CTChatUserInfoDbStore.instance().insertUserInfo(user);
        }
    }

    /**
     * Always returns a GroupInfo with gid set. If parsing throws a JSONException, fields set
     * before the failure are kept and the rest stay unset.
     */
    public static GroupInfo decodeGroupInfo(String groupInfoString, String gid, int memCount) {
        GroupInfo gp = new GroupInfo();
        gp.setConversationID(gid);
        try {
            JSONObject jsnobject = new JSONObject(groupInfoString);
            gp.setGroupName(jsnobject.optString("name"));
            // An absent or empty gtype falls back to "0".
            if (!TextUtils.isEmpty(jsnobject.optString("gtype"))) {
                gp.setGroupType(jsnobject.getString("gtype"));
            } else {
                gp.setGroupType("0");
            }
            gp.setMemberCount(memCount);
            gp.setGroupAvatar(jsnobject.optString("avatar"));
            gp.setSummary(jsnobject.optString("summary"));
            gp.setBulletin(jsnobject.optString("bulletin"));
            gp.setBulletinTitle(jsnobject.optString("bulletin_title"));
            gp.setIsPush(jsnobject.optInt("is_push"));
            // extend holds butype only when it is non-empty, and msg_block always, as "" when
            // missing. Input {"butype":"x"} gives {"butype":"x","msg_block":""}.
            JSONObject extend = new JSONObject();
            String butype = jsnobject.optString("butype");
            if (!TextUtils.isEmpty(butype)) {
                extend.put("butype", butype);
            }
            extend.put("msg_block", jsnobject.optString("msg_block"));
            gp.setExtend(extend.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gp;
    }

}
