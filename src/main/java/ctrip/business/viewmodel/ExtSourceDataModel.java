package ctrip.business.viewmodel;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ctrip.business.ViewModel;

/**
 * A third-party source id (from a marketing link) and how long it stays valid: cacheTimeLength days
 * from startTimeStamp ("yyyyMMddHHmmss").
 */
public class ExtSourceDataModel extends ViewModel {
    public String extSourceID = "";
    public int cacheTimeLength = 30;
    public String startTimeStamp = "";

    /** The id while it is valid, "" after it expired. */
    public String getValidExtSourceStr() {
        if (extSourceID == null || extSourceID.length() == 0) {
            return "";
        }
        try {
            Date start = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(startTimeStamp);
            long end = start.getTime() + cacheTimeLength * 24L * 60 * 60 * 1000;
            return System.currentTimeMillis() <= end ? extSourceID : "";
        } catch (Exception e) {
            return "";
        }
    }

    public String serializeToJsonStr() {
        JSONObject json = new JSONObject();
        json.put("extSourceID", extSourceID);
        json.put("cacheTimeLength", cacheTimeLength);
        json.put("startTimeStamp", startTimeStamp);
        return json.toJSONString();
    }
}
