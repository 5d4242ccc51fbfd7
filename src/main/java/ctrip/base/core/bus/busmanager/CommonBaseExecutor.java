/*
 * Shared screen behaviour run through the common bus object: going home or quitting via the splash
 * or home screen, the common options menu, home-alive checks, server-time sync and
 * current-activity tracking. The single instance keeps no state of its own; it reads and writes
 * flags and the current activity on the application object. The menu methods pair with the Android
 * menu callbacks, with onOptionsMenuClosed undoing what onPrepareOptionsMenu adds.
 */
package ctrip.base.core.bus.busmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.view.push.PushReceiver;
import ctrip.android.view.splash.CtripSplashActivity;
import ctrip.base.core.bus.Bus;
import ctrip.base.core.util.CallUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.base.logical.model.exchangeModel.H5JumpModel;
import ctrip.base.logical.util.ChannelManageUtil;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.foundation.util.CtripTime;
import ctrip.sender.system.LoadSender;

public class CommonBaseExecutor {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static CommonBaseExecutor instance;

	public static CommonBaseExecutor getInstance() {
		if (instance == null)
			instance = new CommonBaseExecutor();
		return instance;
	}

	private CommonBaseExecutor() {

	}

	/**
	 * Before home exists, goes through the splash screen with START_HOME and ignores pagalaIndex;
	 * otherwise opens the bus-supplied home class at that page index.
	 */
	public void goHome(Context context, int pagalaIndex) {
		if (!(CtripBaseApplication.getInstance().isHomeCreated)) {
			Intent intent = new Intent(context, CtripSplashActivity.class);
			intent.putExtra("START_HOME", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(CtripBaseApplication.getInstance(),
					(Class<?>) Bus.callData(null,"home/GET_HOME_CLASSNAME"));
			intent.putExtra("HOME_PAGE_INDEX", pagalaIndex);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
	}

	/**
	 * Picked for callers whose argument is typed as Context, such as base_quit; sends EXIT_APP to
	 * the splash screen, while quit(Activity) targets the home class.
	 */
	public void quit(Context context) {
		Intent intent = new Intent(context, CtripSplashActivity.class);
		intent.putExtra("EXIT_APP", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	/**
	 * Runs before each showing of the menu: members get the order item 4103, others the login item
	 * 4099, both in slot 2 between home and FAQ.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (CtripLoginManager.isMemberLogin()) {
			menu.add(Menu.NONE, 4103,
					2,
					ctrip.business.R.string.menu_order).setIcon(
					ctrip.business.R.drawable.common_nenu_iconadministration);
		} else {
			menu.add(Menu.NONE, 4099,
					2,
					ctrip.business.R.string.menu_login).setIcon(
					ctrip.business.R.drawable.common_nenu_iconlogin);
		}
		return true;
	}

	/**
	 * Removes both ids, whichever one was added, so the next prepare call does not add a second
	 * copy.
	 */
	public void onOptionsMenuClosed(Menu menu) {
		try {
			menu.removeItem(4103);
			menu.removeItem(4099);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fixed items fill slots 0, 1, 3, 4 and 5; slot 2 is left to onPrepareOptionsMenu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 4097,
				0,
				ctrip.business.R.string.menu_call).setIcon(
				ctrip.business.R.drawable.common_nenu_iconphone);
		menu.add(Menu.NONE, 4098,
				1,
				ctrip.business.R.string.menu_home).setIcon(
				ctrip.business.R.drawable.common_nenu_iconindex);
		menu.add(Menu.NONE, 4100,
				3,
				ctrip.business.R.string.menu_faq).setIcon(
				ctrip.business.R.drawable.common_nenu_iconquestion);
		menu.add(Menu.NONE, 4101,
				4,
				ctrip.business.R.string.menu_feedback).setIcon(
				ctrip.business.R.drawable.common_nenu_iconopinion);
		menu.add(Menu.NONE, 4102,
				5,
				ctrip.business.R.string.menu_quit).setIcon(
				ctrip.business.R.drawable.common_nenu_iconquit);
		return true;
	}

	/**
	 * Returns true for every id, unknown ones included; all cases except call, home and FAQ cast
	 * context to Activity, so it must be one there.
	 */
	public boolean onOptionsItemSelected(Context context, MenuItem item) {
		switch (item.getItemId()) {
		case 4097:
			CtripActionLogUtil.logCode("c_menu_call");
			// Other contexts only get the log entry.
			if (context instanceof CtripBaseActivityV2) {
				CallUtil.makeCall(
						(CtripBaseActivityV2) context,
						ChannelManageUtil.getTelNumberStr(), null, null);
			}
			break;

		case 4098:
			CtripActionLogUtil.logCode("c_menu_home");
			goHome(context, 0);
			break;
		case 4102:
			CtripActionLogUtil.logCode("c_menu_exit");
			// The cast selects quit(Activity), so the menu exit goes to the home class, not the
			// splash screen.
			quit((Activity) context);
			break;
		case 4101:
			CtripActionLogUtil.logCode("c_menu_feedback");
			H5JumpModel.H5JumpModelBuilder jp = new H5JumpModel.H5JumpModelBuilder();
			jp.type="myctrip";
			jp.modelType=5;
			jp.myCtripActionType=17;
			H5JumpModel h5JumpModel = jp.creator();
			CtripH5Manager.goToH5Container((Activity)context, h5JumpModel);
			break;
		case 4100:
			CtripActionLogUtil.logCode("c_menu_faq");
			Bus.callData(context, "myctrip/gotoFAQActivity");
			break;
		case 4099:
			CtripActionLogUtil.logCode("c_menu_login");
			// The login entrance is set through the bus before the login screen opens.
			Bus.callData(CtripBaseApplication.getInstance(), "login/setLoginEntranceForLogin");
			CtripLoginModel.LoginModelBuilder  loginBuilder = new CtripLoginModel.LoginModelBuilder(1);
			loginBuilder.setShowMemberOrNot(false);
			CtripLoginModel loginModel=loginBuilder.creat();
			CtripLoginManager.goLogin(loginModel,(Activity)context);
			break;
		case 4103:
			CtripActionLogUtil.logCode("c_menu_order");
			gotoAllOrder((Activity)context);
			break;
		default:
		}
		return true;
	}
	
	private void gotoAllOrder(Activity activity){	
		H5JumpModel.H5JumpModelBuilder h5JumpBuilder = new H5JumpModel.H5JumpModelBuilder();
		h5JumpBuilder.modelType = 5;
		h5JumpBuilder.myCtripActionType = 36;
		CtripH5Manager.goToH5Container(activity, h5JumpBuilder.creator());
	}

	public void quit(Activity activity) {
		Intent intent = new Intent(activity, (Class<?>) Bus.callData(null,"home/GET_HOME_CLASSNAME"));
		intent.putExtra("EXIT_APP", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	/**
	 * Returns the flag read on entry. Example: home not alive and extras carry
	 * FROMPUSHINTENT=true, so both application flags become true without navigation and false is
	 * returned; a null intent or no extras runs goHome(context, 0), also returning false.
	 */
	public Boolean checkGoHome(Context context, Intent intent) {
		Boolean isHomeAlive = CtripBaseApplication.getInstance().isHomeAlive;
		if (!isHomeAlive) {
			if (intent != null && intent.getExtras() != null) {
				Bundle extra = intent.getExtras();
				boolean fromPush = extra.getBoolean(
						PushReceiver.FROMPUSHINTENT, false);
				if (!fromPush) {
					goHome(context, 0);
				} else {
					CtripBaseApplication.getInstance().isHomeAlive = true;
					CtripBaseApplication.getInstance().isHomeCreated = true;
				}
			} else {
				goHome(context, 0);
			}
		}
		return isHomeAlive;
	}

	/**
	 * Asks for server time through the application's handler only while CtripTime reports it not
	 * yet fetched.
	 */
	public void checkCurrentTimeRight() {
		if (!CtripTime.isFetchTime()) {
			LoadSender.getInstance().getServerTime(
					CtripBaseApplication.getInstance().getHandler());
		}
	}

	public void setCurrentActivity(CtripBaseActivityV2 Act) {
		CtripBaseApplication.getInstance().setCurrentActivity(Act);
	}

}
