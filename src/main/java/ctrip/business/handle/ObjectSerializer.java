package ctrip.business.handle;

import com.alibaba.fastjson.JSON;

import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusinessBean;
import ctrip.foundation.util.LogUtil;

/** Test builds: logs each business request and its response as JSON. */
public class ObjectSerializer {

    public static void serialize(CtripBusinessBean request, BusinessResponseEntity response) {
        try {
            String code = request == null ? "" : request.getRealServiceCode();
            LogUtil.d("CommSerialData", code + " request: " + JSON.toJSONString(request));
            if (response != null) {
                LogUtil.d("CommSerialData", code + " response(" + response.getResponseState() + "/" + response.getErrorCode()
                        + "): " + JSON.toJSONString(response.getResponseBean()));
            }
        } catch (Exception e) {
            LogUtil.d("CommSerialData", "serialize failed: " + e);
        }
    }
}
