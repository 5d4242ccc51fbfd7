/*
 * Resolves the app's channel info (source id, phone, VoIP channel and alliance ids) from JSON in a
 * META-INF entry inside the installed APK. A copy is kept in SharedPreferences and in a static
 * cache. getChannelInfoFromChannelFile reads the stored JSON first. Then, once per version code,
 * it reads the APK entry, which replaces the stored copy only when no source id was stored or the
 * two ids match. Empty fields get defaults, and the result is cached for the process lifetime.
 * getSourceId prefers a user setting, and getAppVersionCode reads a second APK entry that keys the
 * per-version check.
 */
package ctrip.business.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.database.UserSettingUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelUtil {
	/**
	 * Cache for getAppVersionCode; it counts as unread while empty.
	 */
	private static String grayVersionCode = "";

	/**
	 * 这个类用来保存从Channel文件里面读取到的关键信息
	 */
	public static class ChannelInfo {
		/**
		 * getChannelInfoFromChannelFile replaces empty telephone, voipChannel and sourceId values
		 * with defaults.
		 */
		public String sourceId = "";
		public String telephone = "";
		public String voipChannel = "";
		public String alianceId = "";
		public String ouId = "";
		public String sId = "";
		public String mktId = "";

		@Override
		public String toString() {
			return "sourceId:" + sourceId + ",telephone:" + telephone;
		}

		/**
		 * 返回默认的channel信息
		 */
		public static ChannelUtil.ChannelInfo getDefaultChannelInfo() {
			// Builds a fresh instance on each call, so callers can change it without touching the
			// cache.
			ChannelUtil.ChannelInfo cInfo = new ChannelUtil.ChannelInfo();
			cInfo.sourceId = kDefaultSourceId;
			cInfo.telephone = kDefaultPhone;
			cInfo.voipChannel = kDefaultVoipChannel;
			cInfo.alianceId = "";
			cInfo.ouId = "";
			cInfo.sId = "";
			cInfo.mktId = "";
			return cInfo;
		}
	}

	/**
	 * Name of the SharedPreferences file that holds the channel JSON and the per-version checked
	 * flags.
	 */
	private static final String kChannelKey = "kChannelKey";
	private static final String kChannelInfoStringKey = "kChannelInfoStringKey";
	private static final String kDefaultSourceId = "8892";
	private static final String kDefaultPhone = "4001234567";
	private static final String kDefaultVoipChannel = "";
	private static final String FILE_NAME = "META-INF/channel";
	private static final String FILE_NAME_VERSIONCODE = "META-INF/channelEx";

	private static ChannelInfo channelInfo;

	public static boolean emptyOrNull(String inStr) {
		return inStr == null || inStr.length() == 0;
	}

	/**
	 * For example, version code "123" gives "Channel_Checked_123", so a new version code makes the
	 * APK entry be read again.
	 */
	private static String getCheckedChannelVersionKey(Context ctx) {
		String versionCode = getAppVersionCode(ctx);
		return "Channel_Checked_" + versionCode;
	}

	private static String readChannelInfoFromPackage(Context ctx) {
		// sourceDir is the installed APK path, which is opened as a zip.
		ApplicationInfo appinfo = ctx.getApplicationInfo();
		String channelInfoString = readTextFileFromZip(appinfo.sourceDir,
				FILE_NAME);
		return channelInfoString;
	}

	private static void convertJSONObjectToChannelInfo(JSONObject jsonObj,
			ChannelInfo retInfo) {
		if (jsonObj != null && retInfo != null) {
			LogUtil.e("Channel>> convertJSONObjectToChannelInfo ==:"
					+ jsonObj.toString());
			// TelePhone holds "phone,voip". For example, "111,abc" gives telephone "111" and
			// voipChannel "abc". Without a comma the VoIP channel takes the default, and segments
			// after the second are ignored.
			String[] segment = jsonObj.optString("TelePhone", kDefaultPhone)
					.split(",");
			retInfo.telephone = segment[0];
			if (segment.length > 1) {
				retInfo.voipChannel = segment[1];
			} else {
				retInfo.voipChannel = kDefaultVoipChannel;
			}
			// optString falls back only when the key is absent or null; a present empty value
			// stays empty here.
			retInfo.sourceId = jsonObj.optString("SourceID", kDefaultSourceId);
			retInfo.alianceId = jsonObj.optString("AllianceID", "");
			retInfo.ouId = jsonObj.optString("OUID", "");
			retInfo.sId = jsonObj.optString("SID", "");
			retInfo.mktId = jsonObj.optString("mktid", "");
		}
	}

	/**
	 * Returns null for empty or unparsable input, so callers must check for null.
	 */
	private static JSONObject jsonObjectFromString(String inStr) {
		JSONObject jsonObj = null;
		if (!emptyOrNull(inStr)) {
			try {
				jsonObj = new JSONObject(inStr);
			} catch (JSONException e) {
			}
		}
		return jsonObj;
	}

	private static ChannelInfo getChannelInfoFromChannelFile(Context ctx) {
		long startTime = System.currentTimeMillis();
		LogUtil.e("Channel>>getChannelInfoFromChannelFile invoked");
		ChannelInfo retChannelInfo;
		// Once set, the cache stops preferences and the APK from being read again in this process,
		// and every caller gets the same shared instance.
		if (channelInfo != null) {
			retChannelInfo = channelInfo;
		} else {
			retChannelInfo = null;

			if (ctx != null) {
				SharedPreferences userInfo = ctx.getSharedPreferences(
						kChannelKey, Context.MODE_PRIVATE);
				String sharedPreferenceSourceId = "";

				if (userInfo != null) {
					String sharedPreferenceChannelInfoString = userInfo
							.getString(kChannelInfoStringKey, "");
					LogUtil.e("Channel>> channel info from sharedPreference"
							+ sharedPreferenceChannelInfoString);
					// The stored JSON is parsed first, because its source id decides whether the
					// APK entry may replace it.
					if (!StringUtil
							.emptyOrNull(sharedPreferenceChannelInfoString)) {
						JSONObject sharedPreferenceJsonObj = jsonObjectFromString(sharedPreferenceChannelInfoString);
						if (sharedPreferenceJsonObj != null) {
							ChannelInfo sharedPreferenceChannelInfo = new ChannelInfo();
							convertJSONObjectToChannelInfo(
									sharedPreferenceJsonObj,
									sharedPreferenceChannelInfo);
							sharedPreferenceSourceId = sharedPreferenceChannelInfo.sourceId;
							retChannelInfo = sharedPreferenceChannelInfo;
						}
					}
				}
				String versionKey = getCheckedChannelVersionKey(ctx);
				boolean alreadyCheckedChannel = userInfo.getBoolean(versionKey,
						false);
				// The APK entry is read at most once per version code; after that, only the stored
				// JSON is used.
				if (!alreadyCheckedChannel) {
					String apkChannelInfoString = readChannelInfoFromPackage(ctx);
					LogUtil.e("Channel>> channel info from apk package"
							+ apkChannelInfoString);
					if (!StringUtil.emptyOrNull(apkChannelInfoString)) {
						JSONObject apkJsonObj = jsonObjectFromString(apkChannelInfoString);
						ChannelInfo apkChannelInfo = new ChannelInfo();
						if (apkJsonObj != null) {
							convertJSONObjectToChannelInfo(apkJsonObj,
									apkChannelInfo);

							SharedPreferences.Editor editor = userInfo.edit();
							// For example, stored "A" and APK "a" match ignoring case, so the APK
							// JSON is stored and returned. Stored "A" and APK "B" keeps the stored
							// info, but the version is still marked as checked.
							if (StringUtil.emptyOrNull(sharedPreferenceSourceId)
									|| sharedPreferenceSourceId
											.equalsIgnoreCase(apkChannelInfo.sourceId)) {
								editor.putString(kChannelInfoStringKey,
										apkChannelInfoString);
								LogUtil.e("Channel>> 没有sourceId或者sourceId相同, 设置apkChannelInfoString:"
										+ apkChannelInfoString);

								retChannelInfo = apkChannelInfo;
							}
							// Written only when the APK entry parsed. A missing or invalid entry
							// leaves the flag unset, so the next process start reads the APK
							// again.
							editor.putBoolean(versionKey, true);
							editor.commit();
						}
					}
				}
			}
			// Guarantees a non-null result with defaults even when there is no context or channel
			// data.
			if (retChannelInfo == null) {
				retChannelInfo = new ChannelInfo();
			}
			if (emptyOrNull(retChannelInfo.telephone)) {
				retChannelInfo.telephone = kDefaultPhone;
			}
			if (emptyOrNull(retChannelInfo.voipChannel)) {
				retChannelInfo.voipChannel = kDefaultVoipChannel;
			}
			if (emptyOrNull(retChannelInfo.sourceId)) {
				retChannelInfo.sourceId = kDefaultSourceId;
			}
			// Cached even when ctx was null, so a first call without a context fixes the defaults
			// for the whole process.
			channelInfo = retChannelInfo;

			if (LogUtil.xlgEnabled()) {
				long useTm = System.currentTimeMillis() - startTime;
				LogUtil.e("Channel>>Read channelInfo use time:[" + useTm
						+ "],sourceId:[" + retChannelInfo.sourceId + "],sid:["
						+ retChannelInfo.sId + "],telephone:["
						+ retChannelInfo.telephone + "],ouId:["
						+ retChannelInfo.ouId + "],alianceId:["
						+ retChannelInfo.alianceId + "],voipChannel:["
						+ retChannelInfo.voipChannel + "]");
			}
		}
		return retChannelInfo;
	}

	/**
	 * Replaces the stored JSON and returns the result of commit. The static cache is left
	 * unchanged, so this process keeps its current info.
	 */
	public static boolean writeChannelInfoToSharedPreference(Context ctx,
			String channelInfoString) {
		boolean ret = false;
		if (ctx != null && !emptyOrNull(channelInfoString)) {
			SharedPreferences userInfo = ctx.getSharedPreferences(kChannelKey,
					Context.MODE_PRIVATE);
			if (userInfo != null) {
				ret = userInfo.edit()
						.putString(kChannelInfoStringKey, channelInfoString)
						.commit();
			}
		}
		return ret;
	}

	/**
	 * Shared handle that is set to null after each read.
	 */
	private static ZipFile zipFile;

	private static String readTextFileFromZip(String zipFilePath,
			String desiredFile) {
		String std = null;
		// A null or empty path or entry name returns null without opening anything.
		if (desiredFile == null || desiredFile.length() == 0
				|| zipFilePath == null || zipFilePath.length() == 0) {
			return std;
		}
		LogUtil.e("channelInfo", "Start readTextFileFromZip " + zipFilePath);

		try {
			zipFile = new ZipFile(zipFilePath);
			if (zipFile != null) {
				ZipEntry zipEntry = zipFile.getEntry(desiredFile);
				if (zipEntry != null) {
					InputStream inputStream = zipFile.getInputStream(zipEntry);
					InputStreamReader is = new InputStreamReader(inputStream);
					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(is);
					// Lines are joined with no separator, so line breaks inside the entry are
					// dropped.
					String ret = br.readLine();
					while (ret != null) {
						sb.append(ret);
						ret = br.readLine();
					}
					std = new String(sb.toString());
					inputStream.close();
					is.close();
					br.close();
				}
			}
		} catch (Exception e) {
		}

		// Closing happens outside the read block, so the zip is closed even after a read error,
		// which leaves std null.
		try {
			if (zipFile != null)
				zipFile.close();
		} catch (Exception e) {
		} finally {
			zipFile = null;
		}

		LogUtil.e("channelInfo", "Read From channel file:" + std);

		return std;
	}

	public static String getSourceId(Context context) {
		String sourceId = UserSettingUtil
				.getUserSetting(UserSettingUtil.OPTION_MSG_CHANNEL);
		// A stored user setting wins unless it is empty or equals the default source id; in that
		// case the channel file decides.
		if (StringUtil.emptyOrNull(sourceId) || sourceId.equalsIgnoreCase("")
				|| sourceId.equalsIgnoreCase(kDefaultSourceId)) {
			LogUtil.e("Channel>>getSourceId From DB file faild, read from Channel file");
			ChannelInfo tmpChannelInfo = getChannelInfoFromChannelFile(context);
			sourceId = tmpChannelInfo.sourceId;
		} else {
			LogUtil.e("Channel>>getSourceId From DB file:" + sourceId);
		}

		return sourceId;
	}

	public static String getChannelTelephone(Context context) {
		ChannelInfo tmpChannelInfo = getChannelInfoFromChannelFile(context);
		String telephone = tmpChannelInfo.telephone;
		return telephone;
	}

	public static String getVoipChannel(Context context) {
		ChannelInfo tmpChannelInfo = getChannelInfoFromChannelFile(context);
		String voipChannel = tmpChannelInfo.voipChannel;
		return voipChannel;
	}

	public static ChannelInfo getChannelInfo(Context ctx) {
		String sourceId = getSourceId(ctx);
		ChannelUtil.ChannelInfo cInfo;
		if (kDefaultSourceId.equalsIgnoreCase(sourceId)) {
			// The default source id gives fresh default info, which drops alliance, OU, SID and
			// marketing ids.
			cInfo = ChannelInfo.getDefaultChannelInfo();
		} else {
			String phone = getChannelTelephone(ctx);
			String voipChannel = getVoipChannel(ctx);
			// This is the same cached instance that the two calls above read from.
			cInfo = getChannelInfoFromChannelFile(ctx);
			// Writes into the cached instance, so later callers of getChannelInfoFromChannelFile
			// see this source id.
			cInfo.sourceId = sourceId;
			cInfo.voipChannel = voipChannel;
			cInfo.telephone = phone;
		}
		return cInfo;
	}

	public static String getAppVersionCode(Context ctx) {
		String versionCode;
        if (ctx == null) {
			// Without a context, the build constant is used and nothing is cached.
			versionCode = Integer.toString(BusinessCommonParameter.APP_GRAY_RELEASE_NUM);
		} else if (!StringUtil.emptyOrNull(grayVersionCode)) {
			versionCode = grayVersionCode;
		} else {
			ApplicationInfo appinfo = ctx.getApplicationInfo();
			String metaString = readTextFileFromZip(appinfo.sourceDir,
					FILE_NAME_VERSIONCODE);
			// A missing entry or invalid JSON falls back to the build constant; JSON without a
			// "VC" key gives an empty string.
			if (StringUtil.emptyOrNull(metaString)) {
				versionCode = Integer.toString(BusinessCommonParameter.APP_GRAY_RELEASE_NUM);
			} else {
				// the version code is stored under the "VC" key
				try {
					JSONObject jsonObject = new JSONObject(metaString);
					versionCode = jsonObject.optString("VC");
				} catch (Exception e) {
					e.printStackTrace();
					versionCode = Integer.toString(BusinessCommonParameter.APP_GRAY_RELEASE_NUM);
				}
			}
			// An empty value is stored but still counts as unread, so the APK entry is read again
			// on the next call.
			grayVersionCode = versionCode;
		}
		return versionCode;
	}
}
