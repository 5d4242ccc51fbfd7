// Stand-in for the sign-in service (accounts, tickets, one-time codes, third-party binds, country codes) and the
// VoIP account/config services the call part uses. Data: stubs/server/data/call.json ("call" part).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ctrip.foundation.util.EncodeUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Random;
import java.util.UUID;

/**
 * HTTP paths (matched on their tail) and the login/VoIP service codes. The service codes (login 95xxxxxx and VoIP
 * config 30200101) travel over the socket service, which reaches {@link #service} through {@link CallSocketHandlers}.
 *
 * <p>Everything is computed from call.json and the request: a known account with the right password gets a new
 * ticket (kept in "sessions"), a wrong password or unknown account is refused with result 10001; tickets are
 * checked, logged out, and one-time codes are issued and checked ("codes"); SIP ids are handed out once per user.
 */
public class CallHandlers implements GatewayHandler {

  private static final String[] PATHS = {
    "/11324/GetSipIdEx.json", "/12538/json/CheckP2P", "/12538/json/setP2PData", "/10155/GetOpenIDByUID.json",
    "/11464/getMemberTaskByUID.json", "/10209/ThirdPartBind.json", "/UnBindByOpenID.json", "/UnBindUIDWithOpenID.json",
    "/10209/json/ThirdPartAuthenticate", "/10209/logoutbyticket.json", "/10209/getCountryCode.json",
    "/12577/getCountry.json"
  };

  /** Login refused (wrong account or password), as the client counts it. */
  static final int LOGIN_REFUSED = 10001;
  /** Ticket unknown or logged out. */
  static final int TICKET_INVALID = 2001;

  private final Random random = new Random();

  @Override
  public boolean handles(String path) {
    for (String p : PATHS) {
      if (path.endsWith(p)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Object handle(String path, JSONObject request, StubData data) throws Exception {
    JSONObject part = data.part("call");
    synchronized (part) {
      if (path.endsWith("/GetSipIdEx.json")) {
        return sipId(request, part);
      } else if (path.endsWith("/CheckP2P")) {
        return checkP2P(request, part);
      } else if (path.endsWith("/setP2PData")) {
        return setP2PData(request, part);
      } else if (path.endsWith("/GetOpenIDByUID.json")) {
        return openIdByUid(request, part);
      } else if (path.endsWith("/getMemberTaskByUID.json")) {
        return memberTask(request, part);
      } else if (path.endsWith("/ThirdPartBind.json")) {
        return qunarBind(request, part);
      } else if (path.endsWith("/UnBindByOpenID.json") || path.endsWith("/UnBindUIDWithOpenID.json")) {
        return qunarUnbind(request, part);
      } else if (path.endsWith("/ThirdPartAuthenticate")) {
        return thirdAuthenticateHttp(request, part);
      } else if (path.endsWith("/logoutbyticket.json")) {
        return logout(request, part);
      } else if (path.endsWith("/getCountryCode.json")) {
        return countryCodes(part, "countryInfoList");
      } else if (path.endsWith("/getCountry.json")) {
        return countries(part);
      }
      return null;
    }
  }

  // ---------------------------------------------------------------- service codes (socket)

  /** Answers one login/VoIP service code (called by {@link CallSocketHandlers}); the bean's fields as JSON. */
  public JSONObject service(String code, JSONObject req, StubData data) {
    JSONObject part = data.part("call");
    synchronized (part) {
      return service(code, req, data, part);
    }
  }

  private JSONObject service(String code, JSONObject req, StubData data, JSONObject part) {
    switch (code) {
      case "95003001": return memberLogin(req, part);
      case "95003101": return register(req, part, data);
      case "95003601": return nonMemberLogin(part, data);
      case "95003701": return fastRegister(req, part, data);
      case "95007901": return sendCode(req.getString("mobilePhone"), "login", part, true);
      case "95009201": return dynamicLogin(req, part);
      case "95008501": return sendCode(req.getString("mobilePhoneNumber"), "verify", part, false);
      case "95008601": return checkCode(req, part);
      case "95008301": return tokenLogin(req, part);
      case "95008401": return resetPassword(req, part);
      case "95008701": return tokenRegister(req, part, data);
      case "95009601": return thirdAuthenticate(req, part);
      case "95009101": return thirdLogin(req, part, data);
      case "95009501": return thirdBindLogin(req, part);
      case "95009701": return userSummary(req, part);
      case "30200101": return voipConfig(part);
      default: return result(91002, "未知服务");
    }
  }

  private JSONObject memberLogin(JSONObject req, JSONObject part) {
    JSONObject user = checkPassword(reveal(req.getString("userId")), reveal(req.getString("password")), part);
    if (user == null) {
      JSONObject r = result(LOGIN_REFUSED, "账号或密码错误");
      r.put("userModel", new JSONObject());
      r.put("passwordPolicyModel", new JSONObject());
      return r;
    }
    JSONObject r = result(0, "");
    r.put("userModel", userModel(user, newTicket(user, part), true));
    r.put("passwordPolicyModel", new JSONObject());
    return r;
  }

  private JSONObject register(JSONObject req, JSONObject part, StubData data) {
    String mobile = req.getString("mobilephone");
    if (isEmpty(mobile)) {
      mobile = req.getString("email");
    }
    if (isEmpty(mobile)) {
      return withUser(result(1, "请填写手机号或邮箱"), "");
    }
    if (findUser(part, mobile) != null) {
      return withUser(result(2, "该账号已注册"), "");
    }
    JSONObject user = newUser(part, data, mobile, null);
    user.put("email", req.getString("email") == null ? "" : req.getString("email"));
    return withUser(result(0, ""), user.getString("userID"));
  }

  private JSONObject nonMemberLogin(JSONObject part, StubData data) {
    JSONObject guest = new JSONObject();
    guest.put("userID", "N" + data.nextId());
    JSONObject r = new JSONObject();
    r.put("userID", guest.getString("userID"));
    r.put("authentication", newTicket(guest, part));
    r.put("isMember", false);
    return r;
  }

  private JSONObject fastRegister(JSONObject req, JSONObject part, StubData data) {
    String mobile = req.getString("mobilephone");
    if (isEmpty(mobile)) {
      return result(1, "请填写手机号");
    }
    if (findUser(part, mobile) == null) {
      newUser(part, data, mobile, null);
    }
    return result(0, "");
  }

  /** Issues a one-time code for a mobile number (login code or verify code). */
  private JSONObject sendCode(String mobile, String kind, JSONObject part, boolean mustBeBound) {
    JSONObject limits = part.getJSONObject("verifyCode");
    int max = limits == null ? 5 : limits.getIntValue("maxSendTimes");
    long resend = (limits == null ? 60 : limits.getIntValue("resendSeconds")) * 1000L;
    JSONObject r;
    if (isEmpty(mobile)) {
      r = result(1, "请输入手机号");
    } else if (mustBeBound && findUser(part, mobile) == null) {
      r = result(302, "该手机号未绑定账号");
    } else {
      JSONArray codes = array(part, "codes");
      int sent = 0;
      long last = 0;
      for (int i = 0; i < codes.size(); i++) {
        JSONObject c = codes.getJSONObject(i);
        if (mobile.equals(c.getString("mobile")) && kind.equals(c.getString("kind"))) {
          sent++;
          last = Math.max(last, c.getLongValue("sentAt"));
        }
      }
      if (sent >= max) {
        r = result(301, "今日发送次数已达上限");
      } else if (System.currentTimeMillis() - last < resend) {
        r = result(303, "发送过于频繁，请稍后再试");
      } else {
        JSONObject c = new JSONObject();
        c.put("mobile", mobile);
        c.put("kind", kind);
        c.put("code", String.format("%06d", random.nextInt(1000000)));
        c.put("sentAt", System.currentTimeMillis());
        c.put("used", false);
        codes.add(c);
        sent++;
        r = result(0, "");
      }
      r.put("maxSendTimes", max);
      r.put("leftSendTimes", Math.max(0, max - sent));
      return r;
    }
    r.put("maxSendTimes", max);
    r.put("leftSendTimes", 0);
    return r;
  }

  /** Takes a matching unused code (the latest sent), or null. */
  private JSONObject useCode(String mobile, String kind, String code, JSONObject part) {
    JSONArray codes = array(part, "codes");
    for (int i = codes.size() - 1; i >= 0; i--) {
      JSONObject c = codes.getJSONObject(i);
      if (mobile != null && mobile.equals(c.getString("mobile")) && kind.equals(c.getString("kind"))) {
        if (!c.getBooleanValue("used") && c.getString("code").equals(code)) {
          c.put("used", true);
          return c;
        }
        return null;
      }
    }
    return null;
  }

  private JSONObject dynamicLogin(JSONObject req, JSONObject part) {
    String mobile = req.getString("mobilePhone");
    JSONObject user = findUser(part, mobile);
    if (user == null || useCode(mobile, "login", req.getString("code"), part) == null) {
      return withTicket(result(LOGIN_REFUSED, "动态密码错误或已失效"), "");
    }
    return withTicket(result(0, ""), newTicket(user, part));
  }

  private JSONObject checkCode(JSONObject req, JSONObject part) {
    String mobile = req.getString("mobilePhoneNumber");
    JSONObject r;
    // the app checks both its verify codes and its dynamic login codes here (then logs in with the token)
    if (useCode(mobile, "verify", req.getString("verifyCode"), part) == null
        && useCode(mobile, "login", req.getString("verifyCode"), part) == null) {
      r = result(304, "验证码错误或已失效");
      r.put("uID", "");
      r.put("token", "");
    } else {
      JSONObject user = findUser(part, mobile);
      String token = "A" + UUID.randomUUID().toString().replace("-", "");
      JSONObject t = new JSONObject();
      t.put("token", token);
      t.put("mobile", mobile);
      t.put("expiresAt", System.currentTimeMillis() + 30 * 60 * 1000L);
      array(part, "authTokens").add(t);
      r = result(0, "");
      r.put("uID", user == null ? "" : user.getString("userID"));
      r.put("token", token);
      r.put("expirationTime", String.valueOf(t.getLongValue("expiresAt")));
    }
    r.put("maxSendTimes", 5);
    r.put("leftSendTimes", 5);
    return r;
  }

  /** The mobile number an unexpired auth token was issued for, or null. */
  private String tokenMobile(String token, JSONObject part) {
    JSONArray tokens = array(part, "authTokens");
    for (int i = 0; i < tokens.size(); i++) {
      JSONObject t = tokens.getJSONObject(i);
      if (t.getString("token").equals(token) && t.getLongValue("expiresAt") > System.currentTimeMillis()) {
        return t.getString("mobile");
      }
    }
    return null;
  }

  private JSONObject tokenLogin(JSONObject req, JSONObject part) {
    JSONObject user = findUser(part, tokenMobile(req.getString("token"), part));
    if (user == null) {
      return withTicket(result(LOGIN_REFUSED, "该手机号未注册"), "");
    }
    return withTicket(result(0, ""), newTicket(user, part));
  }

  private JSONObject resetPassword(JSONObject req, JSONObject part) {
    JSONObject user = findUser(part, tokenMobile(req.getString("token"), part));
    String pwd = req.getString("newPassword");
    if (user == null) {
      return result(1, "验证已失效，请重新获取验证码");
    }
    if (isEmpty(pwd) || pwd.length() < 6) {
      return result(2, "密码至少6位");
    }
    user.put("password", pwd);
    return result(0, "");
  }

  private JSONObject tokenRegister(JSONObject req, JSONObject part, StubData data) {
    String mobile = tokenMobile(req.getString("token"), part);
    JSONObject r = new JSONObject();
    if (mobile == null) {
      r.put("returnCode", 1);
      r.put("returnMessage", "验证已失效");
      r.put("uID", "");
    } else if (findUser(part, mobile) != null) {
      r.put("returnCode", 2);
      r.put("returnMessage", "该手机号已注册");
      r.put("uID", "");
    } else {
      JSONObject user = newUser(part, data, mobile, req.getString("password"));
      r.put("returnCode", 0);
      r.put("returnMessage", "");
      r.put("uID", user.getString("userID"));
    }
    return r;
  }

  private JSONObject thirdAuthenticate(JSONObject req, JSONObject part) {
    String thirdType = req.getString("thirdType");
    String token = req.getString("requestToken");
    JSONObject r = result(isEmpty(token) ? 1 : 0, isEmpty(token) ? "授权无效" : "");
    JSONObject user = userByThird(part, thirdType, openIdOf(token));
    r.put("uID", user == null ? "" : user.getString("userID"));
    r.put("accessToken", isEmpty(token) ? "" : token);
    r.put("openID", openIdOf(token));
    r.put("bindedEmail", user == null ? "" : user.getString("email"));
    r.put("bindedMobilePhone", user == null ? "" : user.getString("bindedMobilePhone"));
    JSONArray ext = new JSONArray();
    if (user != null) {
      JSONObject m = new JSONObject();
      m.put("key", "Mobile");
      m.put("value", user.getString("mobilephone"));
      ext.add(m);
    }
    r.put("extension", ext);
    return r;
  }

  private JSONObject thirdLogin(JSONObject req, JSONObject part, StubData data) {
    String token = req.getString("requestToken");
    if (isEmpty(token)) {
      return withTicket(result(LOGIN_REFUSED, "授权无效"), "");
    }
    String thirdType = req.getString("thirdType");
    JSONObject user = userByThird(part, thirdType, openIdOf(token));
    if (user == null) {
      if (!req.getBooleanValue("autoRegister")) {
        return withTicket(result(LOGIN_REFUSED, "该账号未绑定"), "");
      }
      user = newUser(part, data, null, null);
      bindThird(user, thirdType, openIdOf(token));
    }
    return withTicket(result(0, ""), newTicket(user, part));
  }

  private JSONObject thirdBindLogin(JSONObject req, JSONObject part) {
    String token = req.getString("requestToken");
    JSONObject user = checkPassword(req.getString("loginName"), req.getString("password"), part);
    if (isEmpty(token) || user == null) {
      return withTicket(result(LOGIN_REFUSED, "账号或密码错误"), "");
    }
    bindThird(user, req.getString("thirdType"), openIdOf(token));
    return withTicket(result(0, ""), newTicket(user, part));
  }

  private JSONObject userSummary(JSONObject req, JSONObject part) {
    JSONObject user = userByTicket(part, req.getString("authToken"));
    if (user == null) {
      JSONObject r = result(TICKET_INVALID, "登录已失效，请重新登录");
      r.put("userModel", new JSONObject());
      return r;
    }
    JSONObject r = result(0, "");
    r.put("userModel", userModel(user, req.getString("authToken"), false));
    return r;
  }

  private JSONObject voipConfig(JSONObject part) {
    JSONObject cfg = part.getJSONObject("voip");
    JSONObject r = new JSONObject();
    r.put("sipID", "");
    r.put("password", "");
    r.put("callToNumber", cfg.getString("callToNumber"));
    r.put("version", cfg.getIntValue("version"));
    r.put("isOpenVOIP", cfg.getBooleanValue("isOpenVOIP"));
    r.put("codecPriority", cfg.getIntValue("codecPriority"));
    r.put("VoipJsonString", cfg.toJSONString());
    return r;
  }

  // ---------------------------------------------------------------- HTTP

  private JSONObject sipId(JSONObject req, JSONObject part) {
    String uid = req.getString("Uid");
    if (isEmpty(uid)) {
      return ack(false);
    }
    JSONArray accounts = array(part, "sipAccounts");
    JSONObject account = null;
    for (int i = 0; i < accounts.size(); i++) {
      if (uid.equals(accounts.getJSONObject(i).getString("uid"))) {
        account = accounts.getJSONObject(i);
      }
    }
    if (account == null) {
      account = new JSONObject();
      account.put("uid", uid);
      account.put("sipId", String.valueOf(80020000 + accounts.size() + 1));
      account.put("password", "sip-" + UUID.randomUUID().toString().substring(0, 8));
      accounts.add(account);
    }
    JSONObject r = ack(true);
    r.put("SipId", account.getString("sipId"));
    r.put("Password", account.getString("password"));
    return r;
  }

  private JSONObject checkP2P(JSONObject req, JSONObject part) {
    String to = req.getString("toUserID");
    JSONObject r = ack(true);
    JSONArray users = array(part, "p2pUsers");
    for (int i = 0; i < users.size(); i++) {
      JSONObject u = users.getJSONObject(i);
      if (u.getString("userID").equalsIgnoreCase(to == null ? "" : to)) {
        boolean valid = "1".equals(u.getString("p2pAudio"));
        r.put("isValid", valid);
        r.put("sipID", u.getString("sipID"));
        r.put("city", u.getString("city"));
        r.put("resultCode", 1);
        r.put("msg", valid ? "" : "对方未开通语音");
        return r;
      }
    }
    r.put("isValid", false);
    r.put("sipID", "");
    r.put("resultCode", 0);
    r.put("msg", "对方不在线");
    return r;
  }

  private JSONObject setP2PData(JSONObject req, JSONObject part) {
    String uid = req.getString("userID");
    JSONObject r = ack(true);
    if (isEmpty(uid)) {
      r.put("resultCode", 0);
      r.put("msg", "缺少用户");
      return r;
    }
    JSONObject p2p = JSONObject.parseObject(req.getString("p2PData") == null ? "{}" : req.getString("p2PData"));
    JSONArray users = array(part, "p2pUsers");
    JSONObject entry = null;
    for (int i = 0; i < users.size(); i++) {
      if (uid.equalsIgnoreCase(users.getJSONObject(i).getString("userID"))) {
        entry = users.getJSONObject(i);
      }
    }
    if (entry == null) {
      entry = new JSONObject();
      entry.put("userID", uid);
      entry.put("sipID", "");
      entry.put("city", "");
      users.add(entry);
    }
    entry.put("p2pAudio", p2p.getString("p2pAudio"));
    r.put("resultCode", 1);
    r.put("msg", "");
    return r;
  }

  private JSONObject openIdByUid(JSONObject req, JSONObject part) {
    JSONObject user = findUserById(part, req.getString("uid"));
    String openId = user == null ? null : thirdOpenId(user, req.getString("thirdType"));
    JSONObject r = ack(true);
    r.put("returnCode", openId == null ? 203 : 0);
    r.put("message", openId == null ? "未绑定" : "");
    r.put("openId", openId == null ? "" : openId);
    return r;
  }

  private JSONObject memberTask(JSONObject req, JSONObject part) {
    JSONObject r = ack(true);
    r.put("returnCode", 0);
    r.put("message", "");
    r.put("taskType", "");
    r.put("subTaskType", "");
    r.put("taskDesc", "");
    JSONArray tasks = array(part, "memberTasks");
    for (int i = 0; i < tasks.size(); i++) {
      JSONObject t = tasks.getJSONObject(i);
      if (t.getString("userID").equals(req.getString("uid")) && t.getString("sceneType").equals(req.getString("sceneType"))) {
        r.put("pid", String.valueOf(i + 1));
        r.put("taskType", t.getString("taskType"));
        r.put("subTaskType", t.getString("subTaskType"));
        r.put("taskDesc", t.getString("taskDesc"));
      }
    }
    return r;
  }

  private JSONObject qunarBind(JSONObject req, JSONObject part) {
    JSONObject user = userByTicket(part, req.getString("Ticket"));
    JSONObject r = ack(true);
    if (user == null || isEmpty(req.getString("RequestToken"))) {
      r.put("ReturnCode", 1);
      r.put("message", user == null ? "请先登录" : "授权无效");
      return r;
    }
    bindThird(user, req.getString("ThirdType"), openIdOf(req.getString("RequestToken")));
    r.put("ReturnCode", 0);
    r.put("message", "绑定成功");
    return r;
  }

  private JSONObject qunarUnbind(JSONObject req, JSONObject part) {
    String thirdType = req.getString("ThirdType");
    JSONObject user = req.containsKey("uid") ? findUserById(part, req.getString("uid"))
        : userByThird(part, thirdType, req.getString("openId"));
    boolean removed = false;
    if (user != null) {
      JSONArray binds = array(user, "thirdBinds");
      for (int i = binds.size() - 1; i >= 0; i--) {
        if (thirdType == null || thirdType.equals(binds.getJSONObject(i).getString("thirdType"))) {
          binds.remove(i);
          removed = true;
        }
      }
    }
    JSONObject r = ack(true);
    r.put("ReturnCode", removed ? 0 : 1);
    r.put("message", removed ? "解绑成功" : "未绑定");
    return r;
  }

  private JSONObject thirdAuthenticateHttp(JSONObject req, JSONObject part) {
    String token = req.getString("requestToken");
    JSONObject user = userByThird(part, req.getString("thirdType"), openIdOf(token));
    JSONObject r = ack(true);
    r.put("returnCode", isEmpty(token) ? 1 : 0);
    r.put("message", isEmpty(token) ? "授权无效" : "");
    r.put("uID", user == null ? "" : user.getString("userID"));
    r.put("accessToken", isEmpty(token) ? "" : token);
    r.put("openID", openIdOf(token));
    r.put("extension", new JSONArray());
    return r;
  }

  private JSONObject logout(JSONObject req, JSONObject part) {
    String ticket = req.getString("ticket");
    JSONArray sessions = array(part, "sessions");
    boolean found = false;
    for (int i = sessions.size() - 1; i >= 0; i--) {
      if (sessions.getJSONObject(i).getString("ticket").equals(ticket)) {
        sessions.remove(i);
        found = true;
      }
    }
    JSONObject r = ack(true);
    r.put("result", found ? "0" : "1");
    return r;
  }

  private JSONObject countryCodes(JSONObject part, String key) {
    JSONObject r = ack(true);
    r.put(key, array(part, "countryCodes"));
    return r;
  }

  private JSONObject countries(JSONObject part) {
    JSONArray list = new JSONArray();
    JSONArray codes = array(part, "countryCodes");
    for (int i = 0; i < codes.size(); i++) {
      JSONObject c = codes.getJSONObject(i);
      JSONObject o = new JSONObject();
      o.put("showName", c.getString("cn"));
      o.put("countryCode", c.getIntValue("code"));
      o.put("caloric", c.getString("py").substring(0, 1).toUpperCase());
      JSONArray kw = new JSONArray();
      JSONObject k = new JSONObject();
      k.put("key", "py");
      k.put("value", c.getString("py"));
      kw.add(k);
      o.put("searchKeywords", kw);
      list.add(o);
    }
    JSONObject r = ack(true);
    r.put("countries", list);
    return r;
  }

  // ---------------------------------------------------------------- accounts

  private JSONObject checkPassword(String account, String password, JSONObject part) {
    JSONObject user = findUser(part, account);
    if (user == null || password == null || !password.equals(user.getString("password"))) {
      return null;
    }
    return user;
  }

  /** A user by login name, user id, mobile (also as the app sends it with its country code, "86-...") or email. */
  private JSONObject findUser(JSONObject part, String account) {
    if (isEmpty(account)) {
      return null;
    }
    JSONArray users = array(part, "users");
    for (int i = 0; i < users.size(); i++) {
      JSONObject u = users.getJSONObject(i);
      if (account.equalsIgnoreCase(u.getString("loginName")) || account.equalsIgnoreCase(u.getString("userID"))
          || account.equals(u.getString("mobilephone")) || account.equals("86-" + u.getString("mobilephone"))
          || account.equalsIgnoreCase(u.getString("email"))) {
        return u;
      }
    }
    return null;
  }

  private JSONObject findUserById(JSONObject part, String userId) {
    JSONArray users = array(part, "users");
    for (int i = 0; i < users.size(); i++) {
      if (users.getJSONObject(i).getString("userID").equals(userId)) {
        return users.getJSONObject(i);
      }
    }
    return null;
  }

  private JSONObject newUser(JSONObject part, StubData data, String mobile, String password) {
    JSONObject u = new JSONObject();
    u.put("userID", "M" + data.nextId());
    u.put("loginName", mobile == null ? u.getString("userID") : mobile);
    u.put("password", password == null ? "" : password);
    u.put("userName", "");
    u.put("nickname", "");
    u.put("mobilephone", mobile == null ? "" : mobile);
    u.put("bindedMobilePhone", mobile == null ? "" : mobile);
    u.put("email", "");
    u.put("gender", 0);
    u.put("vipGrade", 0);
    u.put("vipGradeRemark", "普通会员");
    u.put("experience", 0);
    u.put("thirdBinds", new JSONArray());
    array(part, "users").add(u);
    return u;
  }

  private String newTicket(JSONObject user, JSONObject part) {
    String ticket = "T" + UUID.randomUUID().toString().replace("-", "").toUpperCase();
    JSONObject s = new JSONObject();
    s.put("ticket", ticket);
    s.put("userID", user.getString("userID"));
    s.put("createdAt", System.currentTimeMillis());
    array(part, "sessions").add(s);
    return ticket;
  }

  private JSONObject userByTicket(JSONObject part, String ticket) {
    if (isEmpty(ticket)) {
      return null;
    }
    JSONArray sessions = array(part, "sessions");
    for (int i = 0; i < sessions.size(); i++) {
      if (ticket.equals(sessions.getJSONObject(i).getString("ticket"))) {
        return findUserById(part, sessions.getJSONObject(i).getString("userID"));
      }
    }
    return null;
  }

  private String thirdOpenId(JSONObject user, String thirdType) {
    JSONArray binds = array(user, "thirdBinds");
    for (int i = 0; i < binds.size(); i++) {
      JSONObject b = binds.getJSONObject(i);
      if (thirdType == null || thirdType.equals(b.getString("thirdType"))) {
        return b.getString("openId");
      }
    }
    return null;
  }

  private JSONObject userByThird(JSONObject part, String thirdType, String openId) {
    if (isEmpty(openId)) {
      return null;
    }
    JSONArray users = array(part, "users");
    for (int i = 0; i < users.size(); i++) {
      JSONObject u = users.getJSONObject(i);
      JSONArray binds = array(u, "thirdBinds");
      for (int j = 0; j < binds.size(); j++) {
        JSONObject b = binds.getJSONObject(j);
        if (openId.equals(b.getString("openId")) && (thirdType == null || thirdType.equals(b.getString("thirdType")))) {
          return u;
        }
      }
    }
    return null;
  }

  private void bindThird(JSONObject user, String thirdType, String openId) {
    JSONArray binds = array(user, "thirdBinds");
    for (int i = binds.size() - 1; i >= 0; i--) {
      if (String.valueOf(thirdType).equals(binds.getJSONObject(i).getString("thirdType"))) {
        binds.remove(i);
      }
    }
    JSONObject b = new JSONObject();
    b.put("thirdType", thirdType);
    b.put("openId", openId);
    binds.add(b);
  }

  /** The third party's stable user id for an authorization token (the token names it). */
  private static String openIdOf(String token) {
    if (token == null || token.isEmpty()) {
      return "";
    }
    return "OPEN-" + Integer.toHexString(token.hashCode()).toUpperCase();
  }

  private static JSONObject userModel(JSONObject user, String ticket, boolean withSource) {
    JSONObject m = new JSONObject();
    String[] strings = {"userID", "userName", "mobilephone", "bindedMobilePhone", "telephone", "nickname", "address",
      "postCode", "birthday", "email", "vipGradeRemark"};
    for (String k : strings) {
      m.put(k, user.getString(k) == null ? "" : user.getString(k));
    }
    m.put("gender", user.getIntValue("gender"));
    m.put("experience", user.getIntValue("experience"));
    m.put("vipGrade", user.getIntValue("vipGrade"));
    m.put("signUpdate", "");
    m.put("authentication", ticket);
    m.put("userIconList", new JSONArray());
    if (withSource) {
      m.put("resSourceID", "");
    }
    return m;
  }

  // ---------------------------------------------------------------- helpers

  /**
   * The clear text of a member-login credential: the app sends it through its EncryptUtil (UTF-8, EncodeUtil.Encode,
   * Base64), the sign-in protocol's encryption, which is reversed here. A value that is not in that form is taken
   * as sent.
   */
  static String reveal(String value) {
    if (value == null) {
      return null;
    }
    try {
      byte[] plain = EncodeUtil.Decode(Base64.getDecoder().decode(value));
      return new String(plain, StandardCharsets.UTF_8);
    } catch (IllegalArgumentException e) {
      return value;
    }
  }

  private static JSONObject result(int result, String message) {
    JSONObject r = new JSONObject();
    r.put("result", result);
    r.put("resultMessage", message);
    return r;
  }

  private static JSONObject withTicket(JSONObject r, String ticket) {
    r.put("ticket", ticket);
    return r;
  }

  private static JSONObject withUser(JSONObject r, String userId) {
    r.put("userID", userId);
    return r;
  }

  private static JSONObject ack(boolean success) {
    JSONObject status = new JSONObject();
    status.put("Ack", success ? "Success" : "Failure");
    status.put("Timestamp", "/Date(" + System.currentTimeMillis() + "+0800)/");
    JSONObject r = new JSONObject();
    r.put("ResponseStatus", status);
    return r;
  }

  private static JSONArray array(JSONObject o, String key) {
    JSONArray a = o.getJSONArray(key);
    if (a == null) {
      a = new JSONArray();
      o.put(key, a);
    }
    return a;
  }

  private static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }
}
