/*
 * Small static helpers for screen dimensions, random IDs and numbers, reading one field from a
 * JSON string, and Base64 text encoding and decoding. getScreenHeight subtracts a status bar
 * height that getStatusBarHeight looks up by reflection. The Base64 pair is not symmetric:
 * decodeString also URL-decodes after Base64, while encodeString does only Base64. Several helpers
 * return null or 0 instead of throwing when input is missing or cannot be parsed.
 */
package ctrip.link.ctlocal.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"rawtypes", "unused"})
public class StringUtil {
	
	/*获取状态栏高度*/  
    private static int getStatusBarHeight(Context context) {    
        Class<?> c = null;    
  
        Object obj = null;    
  
        Field field = null;    
  
        int x = 0, sbar = 0;    
  
        try {    
            // Loads the internal dimen class by reflection, reads the int resource ID stored in
            // its status_bar_height field and converts that ID to pixels with the caller's
            // resources; any failure is printed and leaves the result at 0.
            c = Class.forName("com.android.internal.R$dimen");    
  
            obj = c.newInstance();    
  
            field = c.getField("status_bar_height");    
  
            x = Integer.parseInt(field.get(obj).toString());    
  
            sbar = context.getResources().getDimensionPixelSize(x);    
  
        } catch (Exception e1) {    
                e1.printStackTrace();    
        }    
        return sbar;    
    }   
    
    
    /**
     * 获取屏幕高度，减去状态栏高度
     * @param context context
     * @return int 屏幕高度
     */
    public static int getScreenHeight(Context context){
    	if (context == null) {
			return 0;
		}
    	int h = context.getResources().getDisplayMetrics().heightPixels;
    	// When the lookup failed it returns 0 and h stays the full display height; otherwise, for
    	// example, 1920 minus 72 gives 1848.
    	h = h - getStatusBarHeight(context);
    	return h;
    	
    }
    
    /**
     * 获取屏幕宽度
     * @param context context
     * @return int 屏幕宽度
     */
   	public static int getScreenWidth(Context context){
   		if (context == null) {
			return 0;
		}
       	int width = context.getResources().getDisplayMetrics().widthPixels;	
       	return width;   	
       }
	
	public static String GenerateGUID() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();

	}

	/**
	 * @param data
	 * @param key
	 * @return String or null
	 */
	@SuppressWarnings("null")
	public static String getValueFromJson(String data, String key) {

		JSONObject dataJson = null;
		String value = null;

		try {
			dataJson = new JSONObject(data);
			// getString throws JSONException when the key is absent, which the catch turns into a
			// null result; values of other JSON types are returned in string form.
			value = dataJson.getString(key);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return value;
	}
	
	/**
	 * 返回0~（2的31次方-2）的随机数
	 */
	public static int getRandomNumber() {
		return new Random().nextInt(Integer.MAX_VALUE);
	}
	
	public static boolean emptyOrNull(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 解码
	 * 
	 * @param encodeString
	 */
	public static String decodeString(String encodeString) {
		String decodeString = null;
		// Null input returns null, and invalid Base64 or bad URL encoding is swallowed and also
		// returns null; the decoded bytes become a String in the platform default charset before
		// URL-decoding as UTF-8.
		if (encodeString != null) {
			byte[] detemp;
			try {
				detemp = Base64.decode(encodeString, Base64.DEFAULT);
				decodeString = URLDecoder.decode(new String(detemp), "UTF-8");
			} catch (Exception e) {
			}
		}
		return decodeString;
	}

	/**
	 * 编码
	 * 
	 * @param decodeString
	 */
	public static String encodeString(String decodeString) {
		String encodeString = null;
		// Null or empty input returns null rather than an empty string; getBytes uses the platform
		// default charset, and Base64.DEFAULT output contains line breaks, including a trailing
		// newline.
		if (!TextUtils.isEmpty(decodeString)) {
			byte[] encode = Base64.encode(decodeString.getBytes(),
			Base64.DEFAULT);
			encodeString = new String(encode);
		}
		return encodeString;
	}
	
	public static String encodeByte(byte[] decodeString) {
		String encodeString = null;
		// A null or zero-length array returns null; otherwise the bytes are encoded with the same
		// Base64.DEFAULT flags as encodeString.
		if ( decodeString != null && decodeString.length !=0) {
			byte[] encode = Base64.encode(decodeString,
			Base64.DEFAULT);
			encodeString = new String(encode);
		}
		return encodeString;
	}
}
