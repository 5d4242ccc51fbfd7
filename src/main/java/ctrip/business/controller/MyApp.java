/*
 * Application subclass whose startup is entirely CtripBaseApplication's onCreate.
 */
package ctrip.business.controller;

import ctrip.base.logical.component.CtripBaseApplication;

/**
 * 实现SDK 的基础Android 框架
 */
public class MyApp extends CtripBaseApplication
{

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

}
