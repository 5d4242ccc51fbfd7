/*
 * Wraps one private SharedPreferences file for login values behind a lazily created singleton.
 * setSession routes typed values through commitDataToPrefs. The getters read strings with an
 * empty-string default, including fixed keys for the auth token and the cached user model.
 */
package ctrip.android.login.manager;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.foundation.util.StringUtil;

/**
 * @Description 登录相关使用的share pref。
 */
public class LoginSharePrefs {
	
	private static LoginSharePrefs instance = null;
	private SharedPreferences __loginSharePrefs = null;
	private Context __prefContext = null;
	
	/**
	 * Using the application context keeps the singleton from holding an activity. If that context
	 * is null the prefs field stays null, every getter returns "" and every write is dropped.
	 */
	private LoginSharePrefs(Context context)
	{
		__prefContext = context.getApplicationContext();
		if (__prefContext != null) {
			__loginSharePrefs = __prefContext
					.getSharedPreferences("ctrip.business.usersettings", Context.MODE_PRIVATE);
		}
	}
	
	/**
	 * Only the first call's context is used; context arguments on later calls are ignored.
	 */
	public static LoginSharePrefs getInstance(Context context)
	{
		if (instance == null) {
			instance = new LoginSharePrefs(context);
		}
		return instance;
	}
	
	/**
	 * 设置数据值
	 * @param key key值
	 * @param value value值
	 */
	public void setSession(String key, Object value)
	{
		commitDataToPrefs(key, value);
	}
	
	public String getSessionValueForKey(String key)
	{
		// getString throws ClassCastException if the key holds a Boolean, number or other
		// non-string value stored through setSession.
		return null != __loginSharePrefs ? __loginSharePrefs
				.getString(key, "") : "";
	}

	public String getSessionValueForTicket(){
		return null != __loginSharePrefs? __loginSharePrefs.getString("auth_ticket", "") : "";
	}
	
	public String getSessionValueForUserModel(){
		return null != __loginSharePrefs? __loginSharePrefs.getString("OPTION_USERMODEL_CACHE", "") : "";
	}
	
	/**
	 * commit记录
	 * @param key
	 * @param value
	 */
	private void commitDataToPrefs(String key, Object value){
		// Null or empty keys are skipped entirely. A value of any other type, or null, writes
		// nothing, yet commit still runs.
		if(__loginSharePrefs != null && !StringUtil.emptyOrNull(key)){
			SharedPreferences.Editor editor = __loginSharePrefs.edit();
			if(value instanceof Boolean){
				editor.putBoolean(key, (Boolean)value);
			} else if(value instanceof String){
				editor.putString(key, (String)value);
			} else if(value instanceof Float){
				editor.putFloat(key, (Float)value);
			} else if(value instanceof Integer){
				editor.putInt(key, (Integer)value);
			} else if(value instanceof Long){
				editor.putLong(key, (Long)value);
			}
			// commit writes synchronously and blocks until the data is stored.
			editor.commit();
		}
	}
}
