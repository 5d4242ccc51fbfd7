/*
 * Builds chat-side views of the logged-in user and of other chat users, and opens the hybrid
 * profile pages. getLoginUserInfo gathers the uid, password, auth ticket, client and app
 * parameters, a stored "sauth" value, the avatar and the nickname into a CTLoginInfo.
 * updateLoginUserInfo hands that snapshot to CommonUtil. The nested ChatUserInfo.parse turns a
 * CTChatUserInfo into a display name and avatar pair, or uses only the user id when the info is
 * null. The shared instance is created lazily through instance().
 */
package ctrip.android.imkit.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.imkit.utils.ChatLoginUtil;
import ctrip.android.imkit.utils.Utils;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.model.CTLoginInfo;
import ctrip.android.imlib.network.request.ChatRestConfig;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.business.basicModel.BasicItemSettingModel;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.LogUtil;

public class ChatUserManager {
	
	public interface GetUserInfoCallback
	{
		void onResult(CTChatUserInfo userInfo);
		
	}
	/**
	 * Display pair for one chat user. Neither the constructor nor parse sets isLeader, so it stays
	 * false unless a caller assigns it.
	 */
	public static class ChatUserInfo{
		public String userName;
		public String avatar;
		public boolean isLeader;
		public ChatUserInfo(String userName, String avatar){
			this.userName = userName;
			this.avatar = avatar;
		}
		/**
		 * With a null userInfo the name comes from Utils.getUserName(userId, "") and the avatar is
		 * empty. Otherwise the userId argument is ignored, and the id, nick and portrait url are
		 * all taken from userInfo.
		 */
		public static ChatUserInfo parse(String userId, CTChatUserInfo userInfo){
			ChatUserInfo chatUserInfo;
			if(userInfo == null){
				chatUserInfo = new ChatUserInfo(Utils.getUserName(userId, ""), "");
			}
			else{
				chatUserInfo = new ChatUserInfo(Utils.getUserName(userInfo.getUserID(), userInfo.getNick()), userInfo.getPortraitUrl());
			}
			return chatUserInfo;
		}
	}
	
	private static ChatUserManager instance;
	
	/**
	 * Creates the shared instance on the first call and returns that same object on later calls.
	 */
	public static ChatUserManager instance(){
		if(instance == null){
			instance = new ChatUserManager();
		}
		return instance;
	}
	
	public void getUserInfoByUID(String conversactionId, String userId, GetUserInfoCallback callback){
		
	}
	
	/**
	 * Expects CtripLoginManager to return a user model whose userIconList is non-null, because
	 * both are dereferenced without checks.
	 */
	public CTLoginInfo getLoginUserInfo(){
		
		UserInfoViewModel userModel = CtripLoginManager.getUserModel();
		CTLoginInfo info = new CTLoginInfo();
		// The application's default preferences are read only for "sauth" below, which falls back
		// to an empty string when absent.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(BusinessController.getApplication());
		// The uid and password come from ChatLoginUtil, not from this class's own getLoginUid and
		// getLoginPwd.
		info.setUserID(ChatLoginUtil.getLoginUid());
		info.setPassword(ChatLoginUtil.getLoginPwd());
		info.setAuth(CtripLoginManager.getLoginSessionForKey("auth_ticket"));
		info.setSyscode(BusinessCommonParameter.SYSTEMCODE);
		info.setLang("01");
		info.setCid(BusinessController.getAttribute(CacheKeyEnum.client_id));
		info.setCtok(BusinessController.getAttribute(CacheKeyEnum.token));
		info.setCver(BusinessCommonParameter.VERSION);
		info.setSid(BusinessCommonParameter.SOURCEID);
		info.setSauth(pref.getString("sauth", ""));
		// The avatar is the value of the first icon entry whose itemType is 4. If no entry
		// matches, the avatar is never set on the CTLoginInfo.
		for(BasicItemSettingModel model: userModel.userIconList)
		{
			if(model.itemType == 4)
			{
				info.setAvatar(model.itemValue);
				break;
			}
		}
		info.setNickName(userModel.nickName);
		return info;
	}
	
	/**
	 * 获取登录用户的uid
	 */
	public String getLoginUid()
	{
		UserInfoViewModel userModel = CtripLoginManager.getUserModel();
		// Logs the uid at debug level on every call.
		LogUtil.d("userid = " + userModel.userID);
		return userModel.userID;
	}

	/**
	 * 获取登录用户的password
	 */
	public String getLoginPwd(){
		UserInfoViewModel userModel = CtripLoginManager.getUserModel();
		return userModel.authentication;
	}
	
	/**
	 * 获取登录用户的显示的昵称
	 */
	public String getLoginNiceName()
	{
		UserInfoViewModel userModel = CtripLoginManager.getUserModel();
		return userModel.nickName;
	}
	
	/**
	 * 用户登录的时候 更新用户信息
	 */
	public void updateLoginUserInfo(){
		// Builds a fresh snapshot on each call, so CommonUtil receives the values current at that
		// moment; nothing is cached here.
		CommonUtil.setCTLoginInfo(getLoginUserInfo());
	}
	
	/**
	 * 启动用户聊天个人信息设置的hybrid页面
	 * @param isMine		是否是打开自己的主页
	 */
	public static void jumpUserChatPage(Context context, String uid, String bizType ,boolean isMine)
	{
		// For the own page the url is used unchanged. For another user, uid and bizType are
		// appended to the other-user url: uid "u1" and bizType "b" give that base followed by
		// "u1&bizType=b".
		if(isMine){
			CtripH5Manager.goToH5AdvContainerWithWebviewHistoryBack(context, ChatRestConfig.getUserDataUrl(), null);
		}else{
			CtripH5Manager.goToH5AdvContainerWithWebviewHistoryBack(context, ChatRestConfig.getUserDataOtherUrl() + uid + "&bizType=" + bizType, null);
		}
	}

}
