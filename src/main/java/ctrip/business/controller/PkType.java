/*
 * Decides the package type letter, "B", "T" or "P", from the debuggable flag. For debuggable
 * builds it reads a JSON file on external storage named after the package build time, or, when
 * that file is absent, the CTRIP_ENV manifest meta-data. Each call re-reads the flag and the file
 * or manifest; nothing is cached.
 */
package ctrip.business.controller;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.foundation.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 区分堡垒，正式，测试包。调试包先读取sdcard上以包创建时间命名的文件中的pageType，
 * 文件不存在时读取manifest中的CTRIP_ENV；非调试包一律为"P"
 * return "B" || "T" || "P"
 *
 */
public class PkType
{
	/**
	 * Not reassigned in this class. getType reads the sdcard file or manifest on debuggable builds and gives "P" otherwise.
	 */
	private String mtype = "T";
	/**
	 * Computed once at class load from AppEnvTypeUtil's build time.
	 */
	private static final String dPath = "/sdcard/"+AppEnvTypeUtil.getPackageBuildTime();
	private boolean isAutoTest = false;


	public String getType()
	{
		
		return getDebugOrRelease() ? getPackageType() : "P";
	}

	private String getPackageType()
	{

		String type = "P";
		File files = new File(dPath);

		// Example: a file holding {"pageType":"B"} gives "B". An unknown pageType value leaves
		// "P", and a missing key defaults to "T".
		if (files.exists() && files.isFile())
		{
			StringBuilder stringBuilder = new StringBuilder();
			try
			{
				String line;
				BufferedReader bufferedReader = new BufferedReader(new FileReader(files));
				while ((line = bufferedReader.readLine()) != null)
				{
					stringBuilder.append(line);
				}
				bufferedReader.close();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// If reading failed, the text may be empty or partial; the JSON parse then throws and
			// the type stays "P".
			String str = stringBuilder.toString();
			JSONObject jObj;
			try
			{
				jObj = new JSONObject(str);
				String pageType = jObj.optString("pageType", "T");
				if (pageType.equals("T"))
				{
					type = "T";
				} else if (pageType.equals("B"))
				{
					type = "B";
				} else if (pageType.equals("P"))
				{
					type = "P";
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		} else
		{
			ApplicationInfo applicationInfo;
			try
			{
				applicationInfo = CtripBaseApplication.getInstance().getPackageManager()
						.getApplicationInfo(CtripBaseApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
				// Matching ignores case and checks "test" before "baolei". A missing or empty
				// value gives "P". A missing meta-data bundle throws, is caught below, and leaves
				// the type at "P".
				String mstrtype = applicationInfo.metaData.getString("CTRIP_ENV");
				if (StringUtil.emptyOrNull(mstrtype))
				{
					type = "P";
				} else
					if (mstrtype.toLowerCase().contains("test"))
				{
					type = "T";
				} else
						if (mstrtype.toLowerCase().contains("baolei"))
				{
					type = "B";
				} else
				{

					type = "P";

				}
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (!getDebugOrRelease())
		{
			type = "P";
		}
		return type;
	}


	public boolean isAutoTest()
	{

		// Release builds always report false.
		return getDebugOrRelease() ? isAutoTest : false;
	}

	public boolean getDebugOrRelease()
	{
		ApplicationInfo info = CtripBaseApplication.getInstance().getApplicationInfo();

		// Reads the FLAG_DEBUGGABLE bit of the running app's ApplicationInfo.
		return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

}
