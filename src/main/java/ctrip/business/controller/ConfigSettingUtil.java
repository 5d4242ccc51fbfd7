/*
 * Resolves which server environment a non-production package targets, using values stored in the
 * ConfigSetting preferences; production packages always get PRO.
 */
package ctrip.business.controller;

import android.content.SharedPreferences;

import ctrip.base.logical.component.CtripBaseApplication;

/**
 * @Description: 用于解析ConfigSetting文件并提供相应方法的工具类
 */
public class ConfigSettingUtil {

	public enum EnvType {
		// LPT环境只用于堡垒
		UAT, FAT, LPT, PRO;
	}
	
	public static EnvType getEnvironment(){
		EnvType result = EnvType.PRO;
		if (!CtripConfig.isProductEnv()) {
			SharedPreferences sp = CtripBaseApplication.getInstance()
					.getSharedPreferences("ConfigSetting",
							0);
			String envType = sp.getString("envType",
					"UAT");// 默认环境UAT
			String envStr = sp.getString("envStr",
					"UAT环境");

			// Precedence is: bastion package or bastion label gives LPT, then the production label
			// gives PRO, then FAT, then UAT. An unrecognised envType keeps PRO.
			if (CtripConfig.isSpecialProduct() || envStr.equals("堡垒环境")){
					result = EnvType.LPT;
			}
			else if (envStr
					.equals("生产环境"))
				result = EnvType.PRO;
			else if (envType.equals("FAT"))
				result = EnvType.FAT;
			else if (envType.equals("UAT")){
				if (envStr.equalsIgnoreCase("UAT环境")) 
					result = EnvType.UAT;
				else
					result = EnvType.PRO;
			}
			
		}
		return result;
	}

}
