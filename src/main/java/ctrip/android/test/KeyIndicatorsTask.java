/*
 * Builds a JSON snapshot of the client id, source id, channel identifiers and the UBT init flag
 * for a caller to read or send.
 */
package ctrip.android.test;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.util.ChannelUtil;

import org.json.JSONObject;

public class KeyIndicatorsTask implements Runnable{

    @Override
    public void run() {
    }

    /**
     * Returns whatever keys were set before any exception, so a failure midway gives a partial
     * object, never null. Example: if getChannelInfo throws, the result is an empty object.
     */
    public JSONObject collectKeyIndicators () {
        JSONObject jsonObject = new JSONObject();
        try {
            ChannelUtil.ChannelInfo channelInfo = ChannelUtil.getChannelInfo(CtripBaseApplication.getInstance());
            jsonObject.put("clientId", BusinessController.getAttribute(CacheKeyEnum.client_id));
            jsonObject.put("sourceId", BusinessCommonParameter.SOURCEID);
            jsonObject.put("allianceid", channelInfo.alianceId);
            jsonObject.put("ouid", channelInfo.ouId);
            jsonObject.put("sid", channelInfo.sId);
            jsonObject.put("telephone", channelInfo.telephone);
            jsonObject.put("hasUBTInited", CtripActionLogUtil.hasUBTInit);
        } catch ( Exception e) {

        }
        return jsonObject;
    }
}
