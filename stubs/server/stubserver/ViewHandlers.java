// Stand-in for the HTTP services the view part calls: package files, package status reports, the partner
// channel check of the back-to-partner banner and the performance reports.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ctrip.foundation.util.EncodeUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * <ul>
 * <li>GET /h5/&lt;product&gt;_&lt;id&gt;.pkg: the package file (zip bytes) {@link ViewSocketHandlers} lists.</li>
 * <li>POST /restapi/soa2/11600/monitorDownload.json: a download/install result ("body" = Base64 of the
 * EncodeUtil-coded JSON array), stored in "downloadReports".</li>
 * <li>POST .../checkOutsiteChannel: the banner name of the partner channel (view.json "outsiteChannels").</li>
 * <li>POST /portal/service/system-test/raw-data: a performance report, stored in "performanceReports".</li>
 * </ul>
 */
public class ViewHandlers implements GatewayHandler {
  static final String PART = ViewSocketHandlers.PART;

  @Override
  public boolean handles(String path) {
    return (path.startsWith("/h5/") && path.endsWith(".pkg"))
        || path.equals("/restapi/soa2/11600/monitorDownload.json")
        || path.endsWith("/checkOutsiteChannel")
        || path.equals("/portal/service/system-test/raw-data");
  }

  @Override
  public Object handle(String path, JSONObject request, StubData data) throws Exception {
    if (path.startsWith("/h5/")) {
      String file = path.substring("/h5/".length());
      for (Object o : data.array(PART, "h5Packages")) {
        JSONObject pkg = (JSONObject) o;
        if (ViewSocketHandlers.fileName(pkg).equals(file)) {
          return ViewSocketHandlers.packageContent(pkg);
        }
      }
      return null;
    }
    if (path.endsWith("/monitorDownload.json")) {
      return monitorDownload(request, data);
    }
    if (path.endsWith("/checkOutsiteChannel")) {
      return outsiteChannel(request, data);
    }
    return performance(request, data);
  }

  private static JSONObject monitorDownload(JSONObject request, StubData data) {
    String body = request.getString("body");
    if (body == null || body.isEmpty()) {
      return status("Failure", "no body");
    }
    JSONArray reports;
    try {
      byte[] decoded = EncodeUtil.Decode(Base64.getDecoder().decode(body));
      reports = JSON.parseArray(new String(decoded, StandardCharsets.UTF_8));
    } catch (Exception e) {
      return status("Failure", "bad body");
    }
    JSONArray stored = data.array(PART, "downloadReports");
    synchronized (stored) {
      stored.addAll(reports);
    }
    return status("Success", null).fluentPut("count", reports.size());
  }

  private static JSONObject outsiteChannel(JSONObject request, StubData data) {
    int channel = request.getIntValue("channel");
    String partnerLink = request.getString("partnerlink");
    JSONObject answer = new JSONObject(true);
    answer.put("channel", channel);
    answer.put("partnerlink", partnerLink);
    answer.put("floatname", "");
    for (Object o : data.array(PART, "outsiteChannels")) {
      JSONObject c = (JSONObject) o;
      if (c.getIntValue("channel") == channel) {
        answer.put("floatname", c.getString("floatname"));
        if (partnerLink == null || partnerLink.isEmpty()) {
          answer.put("partnerlink", c.getString("partnerlink"));
        }
      }
    }
    return answer;
  }

  private static JSONObject performance(JSONObject request, StubData data) {
    JSONArray stored = data.array(PART, "performanceReports");
    JSONObject report = new JSONObject(true);
    report.putAll(request);
    report.remove("head");
    synchronized (stored) {
      stored.add(report);
      return status("Success", null).fluentPut("count", stored.size());
    }
  }

  private static JSONObject status(String ack, String message) {
    JSONObject status = new JSONObject(true);
    status.put("Ack", ack);
    if (message != null) {
      status.put("Message", message);
    }
    return new JSONObject(true).fluentPut("ResponseStatus", status);
  }
}
