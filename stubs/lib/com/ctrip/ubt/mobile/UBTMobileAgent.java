// Stand-in for the maker's analytics SDK (UBT) agent: records page views, events, traces and metrics
// locally (the Android log, tag "UBT") instead of sending them.
package com.ctrip.ubt.mobile;

import android.content.Context;
import android.util.Log;

import com.ctrip.ubt.mobile.common.UBTObject;

import java.util.HashMap;
import java.util.Map;

public class UBTMobileAgent {

  private static final String TAG = "UBT";
  private static UBTMobileAgent instance;

  private final Map<String, Object> globalVars = new HashMap<>();
  private final Map<String, Long> deltaBases = new HashMap<>();
  private final Map<String, String> currentPage = new HashMap<>();
  private String appId;
  private String clientId;
  private Environment environment;
  private int pageviewId;

  public static synchronized UBTMobileAgent getInstance() {
    if (instance == null) {
      instance = new UBTMobileAgent();
    }
    return instance;
  }

  public synchronized void init(
      Context context, String appId, String clientId, boolean isMainProcess, Environment env) {
    this.appId = appId;
    this.clientId = clientId;
    this.environment = env;
    record("init", appId, "clientId=" + clientId + " main=" + isMainProcess + " env=" + env);
  }

  public synchronized void setGlobalVars(Map<String, Object> vars) {
    if (vars != null) {
      globalVars.putAll(vars);
    }
  }

  public synchronized void appTerminated() {
    record("terminated", appId, null);
  }

  public synchronized int createPageviewIdentify() {
    return ++pageviewId;
  }

  public void startPageView(String pageName, Map<String, Object> attributes) {
    startPageView(pageName, attributes, null);
  }

  public synchronized void startPageView(
      String pageName, Map<String, Object> attributes, Map<String, String> extParams) {
    int pvid = createPageviewIdentify();
    currentPage.clear();
    currentPage.put("page", pageName);
    currentPage.put("pvid", String.valueOf(pvid));
    record("pageview", pageName, attributes);
  }

  /** The page of the last page view ("page", "pvid"); a copy the caller may change. */
  public synchronized Map<String, String> getCurrentPage() {
    return new HashMap<>(currentPage);
  }

  public void sendEvent(String code, String type, String action, Map<String, Object> attributes) {
    record("event", code, type + "/" + action + " " + attributes);
  }

  public void trace(String name, Object description) {
    trace(name, description, null);
  }

  public void trace(String name, Object description, Map<String, String> extParams) {
    record("trace", name, description);
  }

  public UBTObject traceWithCode(String code) {
    return new UBTObject(code);
  }

  public void sendMetric(String name, Number value, Map<String, ?> tags) {
    record("metric", name, value + " " + tags);
  }

  public void trackMonitor(String name, Number value, Map<String, ?> tags) {
    record("monitor", name, value + " " + tags);
  }

  public synchronized void initDeltaMetric(String name, long value) {
    deltaBases.put(name, value);
  }

  /** Records the change since the last value given for this metric. */
  public synchronized void sendDeltaMetric(String name, long value, Map<String, String> tags) {
    Long base = deltaBases.put(name, value);
    record("metric", name, (base == null ? 0 : value - base) + " " + tags);
  }

  /** The context a JS log line carries: the current page, the app and client ids, and extData. */
  public synchronized Map<String, String> trackJSLog(String traceId, Map extData) {
    Map<String, String> result = new HashMap<>(currentPage);
    result.put("appid", appId);
    result.put("cid", clientId);
    result.put("env", String.valueOf(environment));
    if (extData != null) {
      for (Object key : extData.keySet()) {
        result.put(String.valueOf(key), String.valueOf(extData.get(key)));
      }
    }
    record("jslog", traceId, result);
    return result;
  }

  public void wrapReactJSException(Map<String, Object> userInfo) {
    record("jsexception", String.valueOf(userInfo == null ? null : userInfo.get("message")), userInfo);
  }

  private static void record(String kind, String name, Object detail) {
    Log.d(TAG, kind + " " + name + (detail == null ? "" : " " + detail));
  }
}
