/*
 * Builds a pipe-separated request identifier from the cached uuid and mac attributes, the device
 * model, brand, OS release and network type. A null attribute appears as the text "null".
 */
package ctrip.business.util;

import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.foundation.util.NetworkStateUtil;

public class BusinessStringUtil {
	/**
	 * 获取请求的uuid参数
	 */
	public static String getRequestUUID(){
		String uuid = BusinessController.getAttribute(CacheKeyEnum.uuid) + "|"
				+ BusinessController.getAttribute(CacheKeyEnum.mac) + "|"
				+ android.os.Build.MODEL + "|"
				+ android.os.Build.BRAND + "|"
				+ android.os.Build.VERSION.RELEASE + "|"
				+ NetworkStateUtil.getNetworkTypeInfo();
		return uuid;
	}
}
