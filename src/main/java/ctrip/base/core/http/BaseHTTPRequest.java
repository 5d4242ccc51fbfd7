/*
 * Base for request objects whose own fields become the request parameters. getParams reflects over
 * the concrete class and each superclass in turn, collecting every field not marked ParamsIgnore
 * by name and value. Subclasses supply getPath, may override getUrl, and adjust method, encoding,
 * timeout, HTTPS and head through the setters. The defaults are POST, utf-8, a 10 second timeout
 * and plain HTTP.
 */
package ctrip.base.core.http;

import com.alibaba.fastjson.JSONObject;

import ctrip.base.core.http.commhttpclient.CtripHTTPClient;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseHTTPRequest {

  @ParamsIgnore private Method method = Method.POST;

  @ParamsIgnore private String encoding = "utf-8";

  @ParamsIgnore private int timeout = 10 * 1000;

  @ParamsIgnore private boolean https = false;

  /**
   * head carries no ParamsIgnore, so getParams sends it as a "head" parameter alongside the
   * subclass fields.
   */
  protected JSONObject head = CtripHTTPClient.buildRequestHeadForFastjson(null);

  public enum Method {
    GET,
    POST,
    MULTIPART_POST
  }

  public Map<String, Object> getParams() {
    Map<String, Object> map = new HashMap<>();
    Class<?> clz = this.getClass();
    // The walk goes from subclass to superclass and stops at Object. A superclass field with the
    // same name as a subclass field is put later, so its value is the one left in the map.
    while (clz != Object.class) {
      Field[] fileds = clz.getDeclaredFields();
      for (Field field : fileds) {
        if (field.isAnnotationPresent(ParamsIgnore.class)) {
          continue;
        }
        field.setAccessible(true);
        try {
          map.put(field.getName(), field.get(this));
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
      clz = clz.getSuperclass();
    }
    return map;
  }

  public abstract String getPath();

  public String getUrl() {
    return "";
  }

  protected void setMethod(Method method) {
    this.method = method;
  }

  protected void setHead(JSONObject head) {
    this.head = head;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public JSONObject getHead() {
    return head;
  }

  public String getEncoding() {
    return encoding;
  }

  protected void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  public Method getMethod() {
    return method;
  }

  public boolean isHttps() {
    return https;
  }

  public void setHttps(boolean https) {
    this.https = https;
  }
}
