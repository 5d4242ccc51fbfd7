package ctrip.business.cheat.sh.model;

import com.alibaba.fastjson.JSONObject;

/** The answer of a risk check: ids, times and the results (overall and per scene). */
public class RiskResult {
    private String eventPoint;
    private String eventId;
    private String requestTime;
    private String requestReceive;
    private String responseTime;
    private JSONObject results;
    private JSONObject resultsGroupByScene;

    public String getEventPoint() {
        return eventPoint;
    }

    public void setEventPoint(String eventPoint) {
        this.eventPoint = eventPoint;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public String getRequestReceive() {
        return requestReceive;
    }

    public void setRequestReceive(String requestReceive) {
        this.requestReceive = requestReceive;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(String responseTime) {
        this.responseTime = responseTime;
    }

    public JSONObject getResults() {
        return results;
    }

    public void setResults(JSONObject results) {
        this.results = results;
    }

    public JSONObject getResultsGroupByScene() {
        return resultsGroupByScene;
    }

    public void setResultsGroupByScene(JSONObject resultsGroupByScene) {
        this.resultsGroupByScene = resultsGroupByScene;
    }
}
