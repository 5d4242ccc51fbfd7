package ctrip.business.cheat.sh.model;

import com.alibaba.fastjson.JSONObject;

/** One risk-check request: event point, app id, request time and the device features (event body). */
public class RiskFact {
    private String eventPoint;
    private String appId;
    private String requestTime;
    private JSONObject eventBody;

    public String getEventPoint() {
        return eventPoint;
    }

    public void setEventPoint(String eventPoint) {
        this.eventPoint = eventPoint;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public JSONObject getEventBody() {
        return eventBody;
    }

    public void setEventBody(JSONObject eventBody) {
        this.eventBody = eventBody;
    }
}
