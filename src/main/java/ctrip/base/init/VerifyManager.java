/*
 * Checks a byte array against an RSA SHA-256 signature listed per package in the "signs" JSON
 * asset. Builds with an empty build ID always fail. Builds whose build time contains "TEST" pass
 * without any check. All others look up the package's signature string and verify with the general
 * public key. Each failure is sent as an "o_sign_verify_fail" trace. The parsed asset array is
 * cached in a static field until destroy() clears it.
 */
package ctrip.base.init;

import android.content.res.AssetManager;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.controller.AppEnvTypeUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.RSAUtil;
import ctrip.foundation.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyManager {
	/**
	 * Stays null until the asset has been read and parsed in full. A failed read or parse leaves
	 * it null, so the next lookup tries the asset again.
	 */
	private static JSONArray singInfoArray = null;
	public static boolean isValid(String packageName, byte[] bytes) {
		long start = System.currentTimeMillis();
		String packageBuildID = AppEnvTypeUtil.getPackageBuildID();
		LogUtil.e("getPackageBuildID = " + packageBuildID);
		boolean isvalid = false;
		if (StringUtil.isEmpty(packageBuildID)) {
			isvalid = false;
		} else {
			LogUtil.e("getPackageBuildTime = " + AppEnvTypeUtil.getPackageBuildTime());
			if(AppEnvTypeUtil.getPackageBuildTime().contains("TEST")){
				isvalid = true;
			} else {
				try {
					String signCode = getSoSignedValue(packageName);
					LogUtil.e("signCode = " + signCode);
					// An exception here, such as from a malformed signature, counts as invalid. A
					// package with no entry passes the empty signCode through as is.
					isvalid = RSAUtil.RSAVerifyBySHA256(bytes, RSAUtil.getGeneralPubKey(), signCode);
					LogUtil.e("isvalid = " + isvalid);
					
				} catch (Exception e) {
					e.printStackTrace();
					isvalid = false;
				}
			}
		}
		LogUtil.e(packageName + " get signature time  = " + (System.currentTimeMillis() - start));
		if(!isvalid){
			Map<String ,String> dic = new HashMap<String, String>();
			dic.put("packageName", packageName);
			CtripActionLogUtil.logTrace("o_sign_verify_fail",dic);
		}
		return isvalid;
	}

	private static String getSoSignedValue(String packageName) {
		String soMd5 = "";
		if (!StringUtil.isEmpty(packageName)) {
			// The lookup key comes from the package name, e.g. "ctrip.android.chat" becomes
			// "ctrip_android_chat.so".
			packageName = packageName.replace('.', '_').concat(".so");
			LogUtil.e("packageName = " + packageName);
			// Both branches take the first object that has the key. A missing key leaves soMd5
			// empty.
			if (singInfoArray != null && singInfoArray.length() > 0) {
				for (int idx = 0; idx < singInfoArray.length(); idx++) {
                    JSONObject jsonObject = singInfoArray.optJSONObject(idx);
                    if (jsonObject == null) {
                    	continue;
                    } else if (jsonObject.has(packageName)) {
                        soMd5 = jsonObject.optString(packageName);
                        break;
                    }
				}
			} else {
				AssetManager am = CtripBaseApplication.getInstance().getAssets();
		        try {
		            InputStream inputStream = am.open("signs");
		            // Reads the whole asset in 1 KB chunks before parsing. The bytes are decoded
		            // with the platform default charset.
		            byte[] bytes = new byte[1024];
		            ByteArrayOutputStream bout = new ByteArrayOutputStream();
		            int len;
		            while ((len = inputStream.read(bytes)) != -1) {
		            	bout.write(bytes, 0, len);
		            }
		            inputStream.close();
		            bout.close();
		            String signInfo = new String(bout.toByteArray());
		            JSONArray jsonArray = new JSONArray(signInfo);
		            for (int idx = 0; idx < jsonArray.length(); idx++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(idx);
                        if (jsonObject == null) {
                        	continue;
                        } else if (jsonObject.has(packageName)) {
                            soMd5 = jsonObject.getString(packageName);
                            break;
                        }
		            }
		            // Cached even when this package had no match, so lookups for other packages
		            // reuse the parsed array.
		            singInfoArray = jsonArray;
		        } catch (JSONException e) {
		            e.printStackTrace();
		        } catch (FileNotFoundException e) {
		            e.printStackTrace();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
			}
		}
		return soMd5;
	}
	
	public static void destroy() {
		singInfoArray = null;
	}
}
