package ctrip.android.imlib.utils;

import android.content.Context;
import android.text.TextUtils;

import ctrip.android.imlib.ChatConfig;
import ctrip.android.imlib.framework.chatdb.store.CTChatGroupMemberDbStore;
import ctrip.android.imlib.model.CTChatGroupMember;

public class AccountUtil {
	/**
	 * build im jid
	 * 
	 * @param username
	 * @return String
	 * 
	 */
	public static String buildJid(String username) {
		return username + "@" + ChatConfig.getServiceDomain();
	}

	/**
	 * parse im bare username from a specific im jid
	 * 
	 * @param jid
	 * @return String
	 * 
	 */
	public static String parseBareName(String jid) {

		int tag;
		if (jid == null)
			return null;
		tag = jid.lastIndexOf("@");
		// An "@" at index 0 does not count, so "@x" comes back whole.
		if (tag > 0)
			return jid.substring(0, tag);

		return jid;
	}

	/**
	 * parse im bare jid from a specific im jid
	 * 
	 * @param jid
	 * @return String
	 * 
	 */
	public static String parseBareJid(String jid) {
		int tag;
		int resourceTag;
		if (jid == null)
			return null;
		tag = jid.lastIndexOf("@");

		// A missing or leading "@" gets the service domain appended. Only when an "@" sits past
		// index 0 is a trailing "/resource" removed.
		if (tag <= 0) {
			jid += "@" + ChatConfig.getServiceDomain();
		} else {
			resourceTag = jid.lastIndexOf("/");
			if (resourceTag > 0)
				jid = jid.substring(0, resourceTag);
		}

		return jid;
	}

	/**
	 * build the group jid on the muc host
	 * 
	 * @param gid
	 * @return String
	 */
	public static String getGroupId(String gid) {
		return gid + "@muc." + ChatConfig.getHOST();
	}

	/**
	 * parse group id from a specific group jid
	 * 
	 * @param gstring
	 * @return String
	 * 
	 */
	public static String parseGroupId(String gstring) {
		return parseBareName(gstring);
	}

	/**
	 * parse the group message real sender from a specific received message,
	 * i.e. the part after the last "/"
	 * 
	 * @param gstring
	 * @return String
	 * 
	 */
	public static String parseGroupChatSender(String gstring) {

		int tag;
		if (gstring == null)
			return null;

		tag = gstring.lastIndexOf("/");
		// A "/" at index 0 does not count, so "/x" comes back whole, slash included.
		if (tag > 0)
			gstring = gstring.substring(tag + 1, gstring.length());

		return gstring;
	}

	/**
	 * the group message real sender: group jid + "/" + sender
	 * 
	 * @param groupid
	 * @param sender
	 * @return String
	 * 
	 */
	public static String getGroupMessageSenderId(String groupid, String sender) {
		return getGroupId(groupid) + "/" + sender;
	}

	/**
	 * 加密用户ID
	 * 123456 -->   12***6
	 * 11111  -->   1**11
	 * @param uid
	 * @return
	 */
	public static String encryptUID(String uid) {
		// Empty, null and one-character IDs come back unchanged, so a single character is never
		// masked.
		if (TextUtils.isEmpty(uid) || uid.length() == 1)
			return uid;


		if (uid.length()==2){
			// Two characters keep only the first: "12" gives "1*".
			return String.valueOf(uid.charAt(0)) +'*';
		}

		// One third of the ID, rounded down, stays visible at the front. The mask is one character
		// longer than that but never runs past the end. "123" gives "1**" with nothing kept at the
		// back.
		int subIndex = uid.length() / 3;
		StringBuilder sb = new StringBuilder();
		sb.append(uid.subSequence(0, subIndex));

		int length = Math.min(subIndex + 1, uid.length() - subIndex);
		for (int i = 0; i < length; ++i) {
			sb.append('*');
		}
		int startIndex = subIndex + length;
		if (startIndex == uid.length()) {
			return sb.toString();
		}

		sb.append(uid.subSequence(startIndex, uid.length()));
		return sb.toString();
	}

	/**
	 * Get the user nick name in a specific group, or "" if the member is unknown.
	 * 
	 * @param uid
	 * @param groupid
	 * @return String
	 */
	public static String getNickNameUserGroupNoUid(Context context,
			String uid, String groupid) {
		String r = "";
		CTChatGroupMember m = CTChatGroupMemberDbStore.instance()
				.getGrogupMember(groupid, uid);
		if (m != null) {
			r = m.getNick();
		}
		return r;
	}
}
