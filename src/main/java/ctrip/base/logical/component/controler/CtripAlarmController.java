/*
 * Schedules three wake-up broadcasts with the system AlarmManager from one lazily created shared
 * instance. The constructor builds the local-notify, zero-flow and sale-notify PendingIntents
 * once, taking the zero-flow receiver class from the bus. startZeroFlowDownload rebuilds that one
 * if it failed, then re-arms it for a random time early the next morning. setLocalNotification
 * takes a delay from now and setSaleNotification an absolute time, while checkAndSetTime only
 * computes a time without setting any alarm.
 */
package ctrip.base.logical.component.controler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import ctrip.base.core.bus.Bus;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.cache.ApplicationCache;
import ctrip.business.controller.CtripConfig;
import ctrip.business.database.UserSettingUtil;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;

import java.util.Calendar;

public class CtripAlarmController {
	private static CtripAlarmController alarmController;

	private PendingIntent zeroFlowPend = null;
	private Intent zeroFlowAlarm = null;

	private AlarmManager alarmManager;

	private PendingIntent localNotifyPend;
	private PendingIntent saleNotifyPend;

	/**
	 * 获取 alarm 对象实例
	 */
	public static CtripAlarmController getInstance() {
		if (alarmController == null) {
			alarmController = new CtripAlarmController();
		}

		return alarmController;
	}

	/**
	 * 实例化
	 */
	private CtripAlarmController() {
		// 初始化
		Intent localNotifyIntent = new Intent(
				"ctrip.android.view.LOCAL_NOTIFY");
		localNotifyIntent.putExtra("WAKE_UP_TIME",
				30);
		// Distinct request codes 1800, 1801 and 1808 keep the three PendingIntents apart for the
		// system.
		localNotifyPend = PendingIntent.getBroadcast(
				CtripBaseApplication.getInstance(), 1800, localNotifyIntent,
				0);

		// Any failure from the bus lookup or the intent creation leaves zeroFlowPend null, which
		// startZeroFlowDownload retries.
		try {
			zeroFlowAlarm = new Intent(
					CtripBaseApplication.getInstance(),
                    (Class) Bus.callData(null, "zeroflow/GET_RECEIVER_CLASSNAME"));
			zeroFlowPend = PendingIntent.getBroadcast(
					CtripBaseApplication.getInstance(), 1801,
					zeroFlowAlarm, 0);
		} catch (Exception e) {
			zeroFlowPend = null;
		}

		Intent saleNotifyIntent = new Intent("ctrip.android.view.SALE_NOTIFY");
		saleNotifyPend = PendingIntent.getBroadcast(
				CtripBaseApplication.getInstance(), 1808, saleNotifyIntent,
				0);

		alarmManager = (AlarmManager) CtripBaseApplication
				.getInstance().getSystemService(
						Context.ALARM_SERVICE);

	}

	/**
	 * 运行0流量下载功能
	 */
	public void startZeroFlowDownload() {
		if (zeroFlowPend == null) {
			try {
				zeroFlowAlarm = new Intent(
						CtripBaseApplication.getInstance(),
                        (Class) Bus.callData(null, "zeroflow/GET_RECEIVER_CLASSNAME"));
				zeroFlowPend = PendingIntent.getBroadcast(
						CtripBaseApplication.getInstance(), 1801,
						zeroFlowAlarm, 0);

			} catch (Exception e) {
				zeroFlowPend = null;

			}

		}

		// Cancelling first means a call made after the feature was switched off still removes the
		// earlier alarm.
		if (zeroFlowPend != null) {
			alarmManager.cancel(zeroFlowPend);
		}

		// Any setting other than "F", including no value, counts as switched on.
		if (!"F".equals(UserSettingUtil.getUserSetting("USER_SETTIN_ZERO_DELIVERY_IS_OPEN"))
				&& !ApplicationCache.getInstance().getBootServiceDataModel().closeWifiUpdate) {
			// 第二天
			Calendar targetCalendar = DateUtil.getLocalCalendar();
			// E.g. called at 15:20 this yields 00:00:00 of the next day; milliseconds are not
			// reset.
			targetCalendar.add(Calendar.DAY_OF_YEAR, 1);
			targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
			targetCalendar.set(Calendar.MINUTE, 0);
			targetCalendar.set(Calendar.SECOND, 0);

			// 加上一个0到七个小时的随机数
			long random = Math.round(7d * 60 * 60 * 1000 * Math.random());
			// The random delay is up to 25,200,000 ms; Math.random() of 0.5 gives 12,600,000 ms,
			// so the alarm fires at about 03:30.
			long triggerTime = targetCalendar.getTimeInMillis() + random;

			if (CtripConfig.isTestEnv()) {
				Calendar temp = Calendar.getInstance();
				temp.setTimeInMillis(triggerTime);
				LogUtil.d("ctrip_receive", "download day = " + temp.get(Calendar.DAY_OF_MONTH) +
						"  hour = " + temp.get(Calendar.HOUR_OF_DAY) +
						"  minute = " + temp.get(Calendar.MINUTE));
			}

			// An exception from set is swallowed, leaving no zero-flow alarm.
			try {
				alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime,
						zeroFlowPend);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 通用功能实现
	 * 扩展自定义功能时，在改方法下编写项目独创的alarm周期性功能插件
	 */
	public void cancleAllAlarm() {

	}

	/**
	 * 设置本地消息定提醒
	 * @param remindTime 距当前时间的毫秒数
	 */
	public void setLocalNotification(long remindTime) {
		LogUtil.d("localNotify", "setAlarm! " + remindTime);
		// remindTime is relative: 60000 fires one minute from now.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System
				.currentTimeMillis()
				+ remindTime, localNotifyPend);
	}

	/**
	 * 设置促销通知闹钟
	 * @param remindTime 触发时间的毫秒值
	 */
	public void setSaleNotification(long remindTime) {
		long triggerTime = remindTime;
		alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, saleNotifyPend);
	}

	/**
	 * 检查当前时间，设置下次通知时间
	 * @param recyleTimeInMillis
	 */
	public long checkAndSetTime(long recyleTimeInMillis) {
		// Returns 19:00 today plus the cycle, or a day later when the current hour is 19 or more;
		// e.g. a cycle of 3,600,000 gives 20:00 today when called at 10:00 and 20:00 tomorrow when
		// called at 20:30.
		Calendar mCalendar = Calendar.getInstance();
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH);
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		mCalendar.set(year, month, day, 19, 0, 0);
		// 当天19点的毫秒值
		long alarmTime = mCalendar.getTimeInMillis();
		if (hour < 19) {
			alarmTime += recyleTimeInMillis;

		} else {
			
			alarmTime += recyleTimeInMillis;
			alarmTime += 24 * 60 * 60 * 1000;

		}
		
		return alarmTime;

	}
}
