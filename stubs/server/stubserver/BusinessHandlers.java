// Stand-in for the app's framework services on the HTTP gateway (client id, AB tests, mobile config, app update,
// crash/heartbeat, ads, message count, country codes, captcha, search intention) and the business socket services.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import ctrip.business.CtripBusinessBean;
import ctrip.business.model.ClientIDRequest;
import ctrip.business.model.ClientIDResponse;
import ctrip.business.other.CtripAppHttpRequest;
import ctrip.business.other.CtripAppHttpResponse;
import ctrip.business.other.OtherPushMsgSubscribeRequest;
import ctrip.business.other.OtherPushMsgSubscribeResponse;
import ctrip.foundation.util.EncodeUtil;

/**
 * HTTP endpoints of the framework part and its socket routes. State (issued client ids, uploads, crash
 * reports, captchas, push subscriptions) is kept in the "business" data part.
 */
public class BusinessHandlers implements GatewayHandler {
  private static final String PART = "business";
  private static final String SOA = "/restapi/soa2/";

  @Override
  public boolean handles(String path) {
    return path.equals(SOA + "12538/createclientid.json") || path.equals(SOA + "12538/getServerTime.json")
        || path.equals(SOA + "12538/uploadDeviceExtInfo.json") || path.equals(SOA + "12538/uploadDeviceProfile.json")
        || path.equals(SOA + "12538/registerPush.json") || path.equals(SOA + "10290/abtest.json")
        || path.equals(SOA + "10290/GetAppConfig.json") || path.equals(SOA + "10348/GetAppUpdateInfo.json")
        || path.equals(SOA + "11600/collectCrash.json") || path.equals(SOA + "11600/heartBeat.json")
        || path.equals(SOA + "10400/getHomepageAds.json")
        || path.equals(SOA + "10612/GetNewMsgCount.json") || path.equals(SOA + "10904/GetUserActivityInfo.json")
        || path.equals(SOA + "10209/getCountryCode.json") || path.equals(SOA + "10603/searchintentionserviceForApp.json")
        || path.equals("/image") || path.equals("/verificate")
        || path.equals("/restapi/searchapi/appcaptcha/image") || path.equals("/restapi/searchapi/appcaptcha/verificate");
  }

  @Override
  public Object handle(String path, JSONObject request, StubData data) throws Exception {
    String method = path.substring(path.lastIndexOf('/') + 1);
    switch (method) {
      case "createclientid.json":
        return ack().fluentPut("clientId", clientIdFor(data, request.getString("deviceId")));
      case "getServerTime.json":
        return ack().fluentPut("serverTime", serverTime(data));
      case "uploadDeviceExtInfo.json":
      case "uploadDeviceProfile.json":
        store(data, "deviceUploads", request);
        return ack();
      case "registerPush.json":
        store(data, "pushRegistrations", request);
        return ack().fluentPut("appId", request.getString("appId")).fluentPut("uid", request.getString("uid"))
            .fluentPut("clientId", request.getString("clientId")).fluentPut("platform", request.getIntValue("platform"))
            .fluentPut("loginStatus", request.getIntValue("loginStatus")).fluentPut("token", request.getString("token"));
      case "abtest.json":
        return ack().fluentPut("result", abTests(data, clientOf(request)).toJSONString());
      case "GetAppConfig.json":
        return ack().fluentPut("resultCode", 1).fluentPut("configList", mobileConfigs(data));
      case "GetAppUpdateInfo.json":
        return appUpdate(data, request);
      case "collectCrash.json":
      case "heartBeat.json":
        return report(data, method.startsWith("collect") ? "crashReports" : "heartBeats", request);
      case "getHomepageAds.json":
        return ack().fluentPut("splashAds", splashAds(data, request.getIntValue("screenWidth")));
      case "GetNewMsgCount.json":
        return newMessages(data, request.getString("uid"));
      case "GetUserActivityInfo.json":
        return userActivity(data, request.getString("UID"));
      case "getCountryCode.json":
        return ack().fluentPut("countryInfoList", data.array(PART, "countryCodes"));
      case "searchintentionserviceForApp.json":
        return ack().fluentPut("items", searchIntentions(data, request.getString("SearchChannel"), request.getString("cityId")));
      case "image":
        return captchaImage(data);
      case "verificate":
        return captchaVerify(data, request);
      default:
        return null;
    }
  }

  static JSONObject ack() {
    JSONObject status = new JSONObject(true);
    status.put("Ack", "Success");
    status.put("Timestamp", "/Date(" + System.currentTimeMillis() + "+0800)/");
    JSONObject o = new JSONObject(true);
    o.put("ResponseStatus", status);
    return o;
  }

  private static void store(StubData data, String key, JSONObject request) {
    JSONObject copy = new JSONObject(true);
    copy.putAll(request);
    copy.put("receivedAt", System.currentTimeMillis());
    synchronized (data) {
      data.array(PART, key).add(copy);
    }
  }

  /** The client id of the request head ("cid") or body. */
  private static String clientOf(JSONObject request) {
    JSONObject head = request.getJSONObject("head");
    String cid = head == null ? null : head.getString("cid");
    if (cid == null || cid.isEmpty()) {
      cid = request.getString("clientID");
    }
    return cid == null ? "" : cid;
  }

  /**
   * The id issued to a device: the same device gets the same id; a new one has 20 digits whose tenth is not
   * 0 (the app's sign of a current-format id).
   */
  static String clientIdFor(StubData data, String deviceId) {
    String key = deviceId == null || deviceId.isEmpty() ? "anonymous-" + data.nextId() : deviceId;
    synchronized (data) {
      JSONObject clients = data.part(PART).getJSONObject("clients");
      if (clients == null) {
        clients = new JSONObject(true);
        data.part(PART).put("clients", clients);
      }
      String id = clients.getString(key);
      if (id == null) {
        String n = String.format("%011d", data.nextId() % 100000000000L);
        id = "320010001" + (1 + clients.size() % 9) + n.substring(1);
        clients.put(key, id);
      }
      return id;
    }
  }

  private static String serverTime(StubData data) {
    SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    String zone = data.part(PART).getString("serverTimeZone");
    f.setTimeZone(TimeZone.getTimeZone(zone == null ? "Asia/Shanghai" : zone));
    return f.format(new Date());
  }

  /** Each experiment's version for this client: fixed per client and experiment (hash of both). */
  static JSONArray abTests(StubData data, String clientId) {
    JSONArray out = new JSONArray();
    for (Object o : data.array(PART, "abtests")) {
      JSONObject exp = (JSONObject) o;
      JSONArray versions = exp.getJSONArray("versions");
      String version = exp.getString("defaultVersion");
      if (clientId != null && !clientId.isEmpty() && versions != null && !versions.isEmpty()) {
        int idx = Math.floorMod((clientId + "|" + exp.getString("expCode")).hashCode(), versions.size());
        version = versions.getString(idx);
      }
      JSONObject r = new JSONObject(true);
      r.put("expCode", exp.getString("expCode"));
      r.put("expVersion", version);
      r.put("expDefaultVersion", exp.getString("defaultVersion"));
      r.put("expResult", version);
      r.put("state", Boolean.TRUE);
      r.put("beginTime", "2026-01-01 00:00:00");
      r.put("endTime", "2027-12-31 00:00:00");
      r.put("attrs", exp.getJSONObject("attrs") == null ? new JSONObject() : exp.getJSONObject("attrs"));
      out.add(r);
    }
    return out;
  }

  /** The config list, each content sent as JSON text as the app reads it. */
  static JSONArray mobileConfigs(StubData data) {
    JSONArray out = new JSONArray();
    for (Object o : data.array(PART, "mobileConfigs")) {
      JSONObject c = (JSONObject) o;
      Object content = c.get("configContent");
      JSONObject r = new JSONObject(true);
      r.put("configCategory", c.getString("configCategory"));
      r.put("configContent", content instanceof String ? content : JSON.toJSONString(content));
      out.add(r);
    }
    return out;
  }

  private static int versionNumber(String v) {
    try {
      return Integer.parseInt(v == null ? "0" : v.replaceAll("[^0-9]", ""));
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /** Compares the client's version with the current release. */
  static JSONObject appUpdate(StubData data, JSONObject request) {
    JSONObject release = data.part(PART).getJSONObject("appRelease");
    JSONObject header = request.getJSONObject("AppUpdateHeader");
    String clientVersion = header == null ? "" : header.getString("ClientVersion");
    JSONObject out = ack();
    if (release == null) {
      return out.fluentPut("Result", 1).fluentPut("ResultMessage", "no release");
    }
    int client = versionNumber(clientVersion);
    boolean need = client < versionNumber(release.getString("currentVersion"));
    boolean force = need && client < versionNumber(release.getString("forceBelowVersion"));
    JSONObject info = new JSONObject(true);
    info.put("NeedUpdate", need);
    info.put("IsForceUpdate", force);
    info.put("IsDifferenceUpdate", false);
    info.put("IsGrayReleaseEnable", false);
    info.put("CurrentVersion", release.getString("currentVersion"));
    info.put("DisplayVersion", release.getString("displayVersion"));
    info.put("DownloadURL", need ? release.getString("downloadURL") : "");
    info.put("RemarkTitle", release.getString("remarkTitle"));
    info.put("RemarkBody", release.getString("remarkBody"));
    info.put("PackageSize", release.getString("packageSize"));
    info.put("IntegratedPKGMD5", release.getString("integratedPKGMD5"));
    info.put("DifferencePKGMD5", "");
    info.put("PatchSize", "");
    info.put("CloseWifiUpdate", false);
    return out.fluentPut("Result", 0).fluentPut("ResultMessage", "").fluentPut("AppUpdateInfo", info);
  }

  /** Reads back a crash/heartbeat report {"key": base64(EncodeUtil.Encode(payload)), gzip optional} and keeps it. */
  static JSONObject report(StubData data, String key, JSONObject request) throws Exception {
    String encoded = request.getString("key");
    if (encoded == null || encoded.isEmpty()) {
      return ack().fluentPut("Result", 1).fluentPut("ResultMessage", "empty report");
    }
    byte[] bytes = Base64.getMimeDecoder().decode(encoded);
    if (bytes.length > 2 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) {
      bytes = gunzip(bytes);
    }
    byte[] plain = EncodeUtil.Decode(bytes);
    if (plain != null && plain.length > 2 && (plain[0] & 0xff) == 0x1f && (plain[1] & 0xff) == 0x8b) {
      plain = gunzip(plain);
    }
    JSONObject payload = JSON.parseObject(new String(plain, StandardCharsets.UTF_8));
    payload.put("receivedAt", System.currentTimeMillis());
    synchronized (data) {
      data.array(PART, key).add(payload);
    }
    return ack().fluentPut("Result", 0).fluentPut("ResultMessage", "");
  }

  private static byte[] gunzip(byte[] bytes) throws Exception {
    try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      int n;
      while ((n = in.read(buf)) > 0) {
        out.write(buf, 0, n);
      }
      return out.toByteArray();
    }
  }

  /** Splash ads meant for this screen width. */
  static JSONArray splashAds(StubData data, int screenWidth) {
    JSONArray out = new JSONArray();
    for (Object o : data.array(PART, "splashAds")) {
      JSONObject ad = (JSONObject) o;
      int min = ad.getIntValue("minWidth");
      int max = ad.containsKey("maxWidth") ? ad.getIntValue("maxWidth") : Integer.MAX_VALUE;
      if (screenWidth == 0 || (screenWidth >= min && screenWidth <= max)) {
        out.add(ad);
      }
    }
    return out;
  }

  /** Messages for everyone ("uid" empty) and for this user. */
  static JSONObject newMessages(StubData data, String uid) {
    JSONArray list = new JSONArray();
    for (Object o : data.array(PART, "messages")) {
      JSONObject m = (JSONObject) o;
      String to = m.getString("uid");
      if (to == null || to.isEmpty() || to.equals(uid)) {
        list.add(m);
      }
    }
    return ack().fluentPut("count", list.size()).fluentPut("messages", list);
  }

  /** The user's activity state; ResultCode 0/1 make the app show the gift. */
  static JSONObject userActivity(StubData data, String uid) {
    long code = 2;
    for (Object o : data.array(PART, "marketActivities")) {
      JSONObject a = (JSONObject) o;
      String to = a.getString("uid");
      if (to == null || to.isEmpty() || to.equals(uid)) {
        code = a.getLongValue("ResultCode");
        if (to != null && to.equals(uid)) {
          break;
        }
      }
    }
    return ack().fluentPut("Result", 0).fluentPut("ResultCode", code);
  }

  /**
   * Search intentions of users in the request's city (any city when it sends none) on the asked channel; items on
   * channel ALL go with every channel.
   */
  static JSONArray searchIntentions(StubData data, String channel, String cityId) {
    JSONArray out = new JSONArray();
    for (Object o : data.array(PART, "searchIntentions")) {
      JSONObject item = (JSONObject) o;
      String itemChannel = item.getString("channel");
      boolean onChannel = channel == null || channel.equalsIgnoreCase("ALL") || "ALL".equalsIgnoreCase(itemChannel)
          || channel.equalsIgnoreCase(itemChannel);
      if (onChannel && (cityId == null || cityId.isEmpty() || cityId.equals(item.getString("fromCity")))) {
        out.add(item);
      }
    }
    return out;
  }

  /** A new captcha: a 4-digit code drawn into a PNG (base64), kept under its id for the check. */
  static JSONObject captchaImage(StubData data) throws Exception {
    String code = String.format("%04d", new Random().nextInt(10000));
    String id = "cap" + data.nextId();
    synchronized (data) {
      JSONObject captchas = data.part(PART).getJSONObject("captchas");
      if (captchas == null) {
        captchas = new JSONObject(true);
        data.part(PART).put("captchas", captchas);
      }
      captchas.put(id, code);
    }
    BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, 120, 40);
    g.setColor(Color.DARK_GRAY);
    g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
    g.drawString(code, 22, 30);
    g.dispose();
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(img, "png", png);
    return new JSONObject(true).fluentPut("captchaId", id).fluentPut("image", Base64.getEncoder().encodeToString(png.toByteArray()));
  }

  static JSONObject captchaVerify(StubData data, JSONObject request) {
    String id = request.getString("captchaId");
    String typed = request.getString("captchaCode");
    String code;
    synchronized (data) {
      JSONObject captchas = data.part(PART).getJSONObject("captchas");
      code = captchas == null || id == null ? null : (String) captchas.remove(id);
    }
    if (code == null) {
      return new JSONObject(true).fluentPut("status", "TIMEOUT");
    }
    if (!code.equals(typed)) {
      return new JSONObject(true).fluentPut("status", "WRONG");
    }
    return new JSONObject(true).fluentPut("status", "OK").fluentPut("captchaPassToken", "pass" + data.nextId());
  }

  // ------------------------------------------------------------------ socket routes

  /** The business services on the socket (see SocketService). */
  static void registerSocketRoutes(SocketService service) {
    service.register("95000501", ClientIDRequest.class.getName(), ClientIDResponse.class.getName(),
        (code, request, head, data) -> {
          ClientIDResponse response = new ClientIDResponse();
          String device = ((ClientIDRequest) request).deviceID;
          response.clientID = clientIdFor(data, device == null || device.isEmpty() ? head.deviceID : device);
          return response;
        });
    service.register("95004301", OtherPushMsgSubscribeRequest.class.getName(), OtherPushMsgSubscribeResponse.class.getName(),
        (code, request, head, data) -> {
          OtherPushMsgSubscribeRequest r = (OtherPushMsgSubscribeRequest) request;
          JSONObject sub = new JSONObject(true);
          sub.put("deviceToken", r.deviceToken);
          sub.put("voipToken", r.voipToken);
          sub.put("cancel", r.isCancelSubscribe);
          sub.put("userID", head.userID);
          store(data, "pushSubscriptions", sub);
          OtherPushMsgSubscribeResponse response = new OtherPushMsgSubscribeResponse();
          response.result = 0;
          response.resultMessage = r.isCancelSubscribe ? "unsubscribed" : "subscribed";
          return response;
        });
    service.register("95000000", CtripAppHttpRequest.class.getName(), CtripAppHttpResponse.class.getName(),
        BusinessHandlers::relayHttp);
  }

  private static final String[] HANDLER_PARTS = {"Base", "Business", "Im", "Tour", "Local", "Call", "View"};

  /**
   * An HTTP call the page sends through the socket: its url's path goes to the gateway handler that
   * takes it (in the gateway's order); the answer comes back as the "body" of {headers, cookies, url, body}.
   */
  static CtripBusinessBean relayHttp(String code, CtripBusinessBean request, ctrip.business.comm.RequestHead head,
                                     StubData data) throws Exception {
    JSONObject call = JSON.parseObject(((CtripAppHttpRequest) request).body);
    String url = call.getString("url");
    String path = new java.net.URL(url).getPath();
    String bodyText = call.getString("body");
    JSONObject body = bodyText == null || bodyText.isEmpty() ? new JSONObject() : JSON.parseObject(bodyText);
    CtripAppHttpResponse response = new CtripAppHttpResponse();
    for (String part : HANDLER_PARTS) {
      GatewayHandler handler;
      try {
        handler = (GatewayHandler) Class.forName("stubserver." + part + "Handlers").getDeclaredConstructor().newInstance();
      } catch (ClassNotFoundException e) {
        continue;
      }
      if (handler.handles(path)) {
        Object answer = handler.handle(path, body, data);
        if (answer == null) {
          break;
        }
        response.result = 0;
        // The page's HTTP answer as the app reads it: the status in "headers", the answer text in "body".
        response.body = new JSONObject(true).fluentPut("headers", "{\"Status\":\"200\"}").fluentPut("cookies", "")
            .fluentPut("url", url).fluentPut("body", answer instanceof String ? answer : JSON.toJSONString(answer))
            .toJSONString();
        return response;
      }
    }
    throw new SocketService.ServiceError(404, "no service for " + path);
  }
}
