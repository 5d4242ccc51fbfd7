/*
 * Runs the startup requests on a background thread. When launch work is on, it asks for the server
 * time, keeps the returned token in bootToken and starts the H5 package list download. The device
 * info request is sent either way. It then takes one login path from the stored session values: a
 * ticket check, a user-info request, or no request, in which case the handler gets
 * LOGINTICKET_CHECK_FINISH. The handler is passed to each request, and the token a login request
 * returns is kept in userInfoToken for callers.
 */
package ctrip.base.logical.component.controler;

import android.os.Handler;
import android.os.Looper;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.view.h5.pkg.H5PackageManager;
import ctrip.base.core.bus.Bus;
import ctrip.business.controller.BusinessController;
import ctrip.business.util.ConstantValue;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.SenderResultModel;
import ctrip.sender.system.LoadSender;

/**
 * 启动线程
 *
 */
public class AppBootThread extends Thread {
	private boolean mIsNeedLaunch = true;	// 是否执行启动页面展示相关的耗时操作
	/**
	 * Passed to every sender call; when null, the LOGINTICKET_CHECK_FINISH messages are skipped.
	 */
	private Handler mainHandler;
	/**
	 * Set only on the branches that send a login request, otherwise it stays null.
	 */
	private String userInfoToken;
	private String bootToken;

	public AppBootThread(Handler handler, boolean isFirstUse) {
		mainHandler = handler;
		mIsNeedLaunch = isFirstUse;
	}

	@Override
	public void run() {
		// Prepared so the thread owns a Looper; the quit at the end relies on it being non-null.
		if (Looper.myLooper() == null) Looper.prepare();
        LogUtil.d("jacky:send init service");

        if(mIsNeedLaunch != false) {
			SenderResultModel appBootModel = LoadSender.getInstance().getServerTime(mainHandler);
			bootToken = appBootModel.getToken();
			// 下载Android版本本地包的列表
			H5PackageManager.requestAndDownloadH5PackageListForAppStart();
		}
		// 设备信息发送请求
        LoadSender.getInstance().sendDeviceExtInfoByHttpPipe();
		
		
		// 获取用户信息
		String isAutoLogin = CtripLoginManager.getLoginSessionForKey("IS_AUTO_LOGIN");
		String isSavePwd = CtripLoginManager.getLoginSessionForKey("IS_SAVE_USER_PWD");
		String userId = CtripLoginManager.getLoginSessionForKey("USER_ID");
		String userPwd = CtripLoginManager.getLoginSessionForKey("USER_PWD");
		String ticket = CtripLoginManager.getLoginSessionForKey("auth_ticket");
		UserInfoViewModel viewModel = CtripLoginManager.getUserModel();
		// A user model with authentication wins over the saved-password and ticket branches, even
		// when the ticket check itself is skipped.
		if (viewModel != null && !StringUtil.emptyOrNull(viewModel.authentication)) {
			// When offline or without launch work, no check is sent and the handler is told the
			// check finished.
			if (NetworkStateUtil.checkNetworkState()&& mIsNeedLaunch!=false) {
				SenderResultModel resultModel = (SenderResultModel) Bus.callData(
						BusinessController.getApplication(),
						"login/sendCheckLoginStatusByTicket",viewModel,
						mainHandler);
				userInfoToken = resultModel.getToken();
			} else {
				if (mainHandler!=null) {
					mainHandler.sendEmptyMessage(ConstantValue.LOGINTICKET_CHECK_FINISH);
				}
			}			
		} 
		else if ("T".equals(isAutoLogin) && "T".equals(isSavePwd)
				&& !StringUtil.emptyOrNull(userId)
				&& !StringUtil.emptyOrNull(userPwd)) {
			SenderResultModel resultModel = (SenderResultModel) Bus.callData(
					BusinessController.getApplication(),
					"login/sendGetUserInfoNew",mainHandler);
			userInfoToken = resultModel.getToken();

		} 
		else if ("T".equals(isAutoLogin)
				&& !StringUtil.emptyOrNull(ticket)) {
			
			// Reached when auto-login is on and a ticket is stored but the password was not saved;
			// it sends the same request as the branch above.
			SenderResultModel resultModel = (SenderResultModel) Bus.callData(
					BusinessController.getApplication(),
					"login/sendGetUserInfoNew",mainHandler);
			userInfoToken = resultModel.getToken();
		} 
		else {
			// No stored login: auto-login is marked finished at once.
			CtripAppController.setAUTO_LOGIN_FINISH(true);
			if (mainHandler!=null) {
				mainHandler.sendEmptyMessage(ConstantValue.LOGINTICKET_CHECK_FINISH);
			}
		}
		Looper.myLooper().quit();
	}
	public Handler getMainHandler() {
		return mainHandler;
	}
	public void setMainHandler(Handler mainHandler) {
		this.mainHandler = mainHandler;
	}
	public String getUserInfoToken() {
		return userInfoToken;
	}
	public void setUserInfoToken(String userInfoToken) {
		this.userInfoToken = userInfoToken;
	}
	public String getBootToken() {
		return bootToken;
	}
	public void setBootToken(String bootToken) {
		this.bootToken = bootToken;
	}
}
