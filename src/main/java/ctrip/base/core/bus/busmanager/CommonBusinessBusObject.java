/*
 * Bus object for the common module: doDataJob matches bizName case-insensitively against fixed
 * names and forwards to CommonBaseExecutor, the business command runner, logging setup, token
 * lookup, other bus calls or a new database handler. Only synchronous data jobs do anything; the
 * async and URL methods are empty and never call the listener.
 */
package ctrip.base.core.bus.busmanager;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.view.h5.plugin.H5CommonBusinessJob;
import ctrip.base.core.bus.Bus;
import ctrip.base.core.bus.BusObject;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.BusinessPublicProduct;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.database.CommonDataBaseHandler;
import ctrip.business.orm.DbManage;

public class CommonBusinessBusObject extends BusObject {

	public CommonBusinessBusObject(String prefixAndHost) {
		super(prefixAndHost);

	}

	@Override
	public Object doDataJob(Context context, String bizName, Object... param) {
		// Only the first argument is used; with no arguments it is null. Names that match nothing,
		// and actions with no result, return null.
		Object first = (param !=null && param.length>0 ? param[0] : null);
		Object r  = null;
		if("common/ExecCommand".equalsIgnoreCase(bizName)){
			r= BusinessPublicProduct.execCommand((BusinessRequestEntity)first);
		} else if ("common/base_goHome".equalsIgnoreCase(bizName)) {
			// The Integer is unboxed to int, so a missing first argument throws
			// NullPointerException here.
			CommonBaseExecutor.getInstance().goHome(context,
					(java.lang.Integer) first);

		} else if ("common/base_quit".equalsIgnoreCase(bizName)) {
			// The Context-typed argument selects quit(Context), which goes to the splash screen.
			CommonBaseExecutor.getInstance().quit(context);

		} else if ("common/base_onPrepareOptionsMenu".equalsIgnoreCase(bizName)) {
			r= CommonBaseExecutor.getInstance().onPrepareOptionsMenu(
					(Menu) first);

		} else if ("common/base_onOptionsMenuClosed".equalsIgnoreCase(bizName)) {
			CommonBaseExecutor.getInstance().onOptionsMenuClosed(
					(Menu) first);
		} else if ("common/base_onCreateOptionsMenu".equalsIgnoreCase(bizName)) {
			r= CommonBaseExecutor.getInstance().onCreateOptionsMenu(
					(Menu) first);

		} else if ("common/base_onOptionsItemSelected"
				.equalsIgnoreCase(bizName)) {
			// Boolean results from the executor come back boxed as Object.
			r= CommonBaseExecutor.getInstance().onOptionsItemSelected(
					context, (MenuItem) first);

		} else if ("common/base_checkGoHome".equalsIgnoreCase(bizName)) {
			r= CommonBaseExecutor.getInstance().checkGoHome(
					context,
					(Intent) first);
		} else if ("common/base_checkCurrentTimeRight"
				.equalsIgnoreCase(bizName)) {
			CommonBaseExecutor.getInstance().checkCurrentTimeRight();

		} else if ("common/base_setCurrentActivity"
				.equalsIgnoreCase(bizName)) {
			CommonBaseExecutor.getInstance().setCurrentActivity(
					(CtripBaseActivityV2) first);
		} else if ("common/base_CtripHomeActivityClassName"
				.equalsIgnoreCase(bizName)) {
			// Returns the home class's canonical name as a String rather than the Class itself.
			r= ((Class<?>)Bus.callData(null,"home/GET_HOME_CLASSNAME")).getCanonicalName();
		} else if ("common/CtripActionLogUtil_initAppEnvironment"
				.equalsIgnoreCase(bizName)) {
			CtripActionLogUtil.initAppEnvironment(context);
		} else if ("common/getNoMemberMobileToken".equalsIgnoreCase(bizName)) {
			r= H5CommonBusinessJob.getMobileToken();
		}else if ("common/getCustomServiceAB".equalsIgnoreCase(bizName)) {
			// The result is forwarded unchanged from another bus call.
			r= Bus.callData(null,"home/GET_HOME_INDEX_SERVICEABRESULT");
		} else if ("common/db/getDatabaseHandler".equalsIgnoreCase(bizName)) {
			// A new handler is built on every call, on the common database file.
			r= new CommonDataBaseHandler(DbManage.DBType.DB_Common, "ctrip_common.db");

		}
		
		return r;
	}

	@Override
	public void doAsyncDataJob(Context context, String bizName,
			AsyncCallResultListener resultListener, Object... param) {

	}

	@Override
	public Object doURLJob(Context context, String url) {
		// URL jobs always yield null.
		return null;
	}

	@Override
	public void doAsyncURLJob(Context context, String url,
			AsyncCallResultListener resultListener) {
		
	}

}
