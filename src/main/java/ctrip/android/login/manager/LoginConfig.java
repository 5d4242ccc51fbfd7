/*
 * Holds a public, mutable static key string whose value equals its own name.
 */
package ctrip.android.login.manager;

public class LoginConfig {
	
	//用户登录的状态
	public static String LOGIN_STATUS_FLAG = "LOGIN_STATUS_FLAG";
}
