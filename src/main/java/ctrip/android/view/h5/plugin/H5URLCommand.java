/*
 * Parses the JSON argument string that a web page sends to a plugin method and extracts its
 * callback tag. The one-argument constructor fills the org.json dictionary, and the two-argument
 * constructor fills the fastjson dictionary. Whichever dictionary was not parsed, or failed to
 * parse, stays null, so callers must read the getter that matches the constructor they used.
 */
package ctrip.android.view.h5.plugin;

import com.alibaba.fastjson.JSON;

import ctrip.foundation.util.StringUtil;

import org.json.JSONObject;

public class H5URLCommand {
    /**
     * 插件返回值的回调key
     */
    private final String kTagNameKey = "callback_tagname";

    /**
     * 调用插件的参数
     */
    private JSONObject argumentsDict;
    private com.alibaba.fastjson.JSONObject argumentsDict2;

    /**
     * 返回值的回调key
     */
    private String callbackTagName;

    /**
     * For null, empty or malformed input, both the dictionary and the tag remain null, and
     * getArgumentsDict() then returns null.
     */
    public H5URLCommand(String param){
        if(param!=null&&param.length()>0){
            try{
                argumentsDict = new JSONObject(param);
                callbackTagName = argumentsDict.optString(kTagNameKey, "");
            }catch (Exception e){
                e.printStackTrace();
            }
        }


    }

    /**
     * Any non-empty second argument selects fastjson. When the key is absent, getString yields
     * null rather than the "" default used above.
     */
    public H5URLCommand(String param, String isFastJson) {
        if (param != null && param.length() > 0
                && !StringUtil.emptyOrNull(isFastJson)) {
            try {
                argumentsDict2 = JSON.parseObject(param);
                callbackTagName = argumentsDict2.getString(kTagNameKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getCallbackTagName(){
        return callbackTagName;
    }

    public JSONObject getArgumentsDict() {
        return argumentsDict;
    }

    public com.alibaba.fastjson.JSONObject getArgumentsDict2() {
        return argumentsDict2;
    }
}
