/*
 * Declares the chat login type and login status enums, plus a check that asks the bus whether a
 * peer-to-peer call is in progress.
 */
package ctrip.android.imkit.manager;

import android.content.Context;

import ctrip.base.core.bus.Bus;

public class CtripChatStatusManager
{

	/**
	 * 用户登录状态
	 */
	public enum UserLoginType
	{
		none,
		loginin,
		loginout
	}
	
	/**
	 * 用户登录状态
	 */
	public enum UserLoginStatus
	{
		none,
		logining,
		loginsuccess,
		loginfail
	}
	
	public static boolean isP2PCalling(Context context)
    {
        try
        {
            // Any exception here yields false, including a failed cast or unboxing a null result.
            return (boolean) Bus.callData(context, "call/isCalling");
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
