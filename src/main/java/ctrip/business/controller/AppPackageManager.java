/*
 * Lazily created singleton that works out a one-letter package type and whether the APK ships the
 * AutoTest.x asset, and caches both in static fields. For builds that AppEnvTypeUtil treats as
 * SIT, the package type comes from manifest metadata; otherwise it comes from a reflectively
 * loaded PkType class. Non-debug builds are forced to "P".
 */
package ctrip.business.controller;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import ctrip.android.view.utils.DebugOrRelease;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.foundation.util.StringUtil;

import java.lang.reflect.Method;

public class AppPackageManager {
	private static AppPackageManager mInstance = null;
	private static String packType = "";
	private static Boolean isAutoTest = null;
	private AppPackageManager() {
	}
	
	public static AppPackageManager getInstance() {
		if (mInstance == null) {
			synchronized (AppPackageManager.class) {
				if (mInstance == null) {
					mInstance = new AppPackageManager();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * Resolves the type only while the cached value is empty, so a failed lookup is tried again on
	 * the next call. CTRIP_ENV is matched case-insensitively: containing "test" gives "T",
	 * containing "baolei" gives "B", and anything else or a missing value gives "P".
	 */
	public String getPackageType() {
		if(StringUtil.emptyOrNull(packType)){
			try {
				if(AppEnvTypeUtil.isSITEnv(CtripBaseApplication.getInstance())) {
					ApplicationInfo appInfo = CtripBaseApplication.getInstance().getPackageManager().getApplicationInfo(
							CtripBaseApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
					String mstrtype = appInfo.metaData.getString("CTRIP_ENV");
					if(StringUtil.emptyOrNull(mstrtype)){
						packType = "P";
					} else if(mstrtype.toLowerCase().contains("test")){
						packType = "T";
					} else if(mstrtype.toLowerCase().contains("baolei")) {
						packType = "B";
					} else {
						packType = "P";
					}
				} else {
					try {
						Class<?> instance = Class.forName("ctrip.business.controller.PkType");
						Method method = instance.getMethod("getType");
						packType = (String) method.invoke(instance.newInstance());
					} catch (Exception e) {
						e.printStackTrace();
						packType = "";
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Runs on every call after the cache check and overwrites the cached value.
		if(!DebugOrRelease.getDebugOrRelease(CtripBaseApplication.getInstance())){
			packType = "P";
		}
		return packType;
	}
	
	/**
	 * Any failure to open the asset counts as false; the answer is cached after the first call.
	 */
	public boolean isAutoTest(){
		if(isAutoTest == null){
			try {
				CtripBaseApplication.getInstance().getAssets().open("AutoTest.x").close();
				isAutoTest = true;
			} catch (Exception e) {
				isAutoTest = false;
			}
		}
		return isAutoTest == null ? false : isAutoTest.booleanValue();
	}
}
