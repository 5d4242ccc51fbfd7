// Stand-in for the tour chat services of the HTTP gateway: advisor assignment and queue, robot menus and answers,
// the visa robot, chat relate info, group guide/toolbar/bulletins/leaders, points and rewards, join/exit group,
// session source, new-message count, AB white list. Answers are computed from data/tour.json and the request.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The logged-in user is the one whose ticket (head.auth) the sign-in service issued (part "call", "sessions").
 * Advisor events (assignment, queue, withdraw) are kept in the part's "events"; group membership, points and
 * message-center read marks change in place.
 */
public class TourHandlers implements GatewayHandler {

  private static final String PART = "tour";

  /** Minutes an assigned advisor session counts against the advisor's maxSessions. */
  private static final long SESSION_MILLIS = 30L * 60 * 1000;

  private volatile StubData imData;

  private static final String[] PATHS = {
    "/10124/GetAdvisorEvent.json", "/10124/GetAdvisorEventV2.json", "/10124/GetIMChatRelateInfo.json",
    "/10124/GetABPreInfo.json", "/10124/Config.json",
    "/11380/createOrderEvent.json", "/11380/eventOperate.json",
    "/12655/QueryMenuQuestions.json", "/12655/QueryMenuAnswer.json", "/12759/question.json",
    "/12446/SendCardMessage.json", "/10612/json/GetNewMsgCount",
    "/11372/VtmImGetAdvisorSummaryListByUids.json", "/11372/VtmImChatSessionSourceGetInfo.json",
    "/11372/VtmImGetBulletinInfos.json", "/11372/VtmImGetGroupGuide.json", "/11372/VtmImGetGroupToolBar.json",
    "/11372/VtmImGetLeaderInfo.json", "/11372/VtmImGetUserDisabledInfo.json",
    "/11372/VtmImGetRewardUserIdentity.json", "/11372/VtmImGetUserIntegral.json",
    "/11372/VtmImHomeApplyExitGroup.json", "/11372/VtmImHomeApplyJoinGroup.json",
    "/11372/VtmImHomeGetGroupDetailInfo.json", "/11372/VtmImIsShowCustomerService.json",
    "/11372/VtmImRewardLeaderIntegral.json", "/11372/VtmImTourGroupUpdateMessageViewTime.json",
    "/11419/getIMSessionUrls.json", "/11419/HasCrmViewPermission.json", "/11419/encryptUserToken.json",
    "/11419/getLoginUserAdvisorInfo.json", "/11419/getAdvisorInfo.json"
  };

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
  public Object handle(String path, JSONObject req, StubData data) throws Exception {
    JSONObject part = data.part(PART);
    imData = data;
    String me = loginUid(req, data);
    String name = path.substring(path.lastIndexOf('/') + 1).replace(".json", "");
    synchronized (part) {
      switch (name) {
        case "GetAdvisorEvent": return advisorEvent(req, part, data, me);
        case "GetAdvisorEventV2": return advisorEventV2(req, part, data, me);
        case "GetIMChatRelateInfo": return chatRelateInfo(req, part, me);
        case "GetABPreInfo": return whiteList(part, me);
        case "Config": return config(req, part);
        case "createOrderEvent": return createOrderEvent(req, part, data, me);
        case "eventOperate": return eventOperate(req, part);
        case "QueryMenuQuestions": return menuQuestions(req, part);
        case "QueryMenuAnswer": return menuAnswer(req, part);
        case "question": return visaRobot(req, part);
        case "SendCardMessage": return sendCard(req, part, data, me);
        case "GetNewMsgCount": return newMsgCount(part, me);
        case "VtmImGetAdvisorSummaryListByUids": return advisorSummaries(req, part);
        case "VtmImChatSessionSourceGetInfo": return sessionSource(req, part, me);
        case "VtmImGetBulletinInfos": return bulletins(req, part);
        case "VtmImGetGroupGuide": return groupGuide(req, part);
        case "VtmImGetGroupToolBar": return toolBar(req, part);
        case "VtmImGetLeaderInfo": return leaderInfo(req, part, data);
        case "VtmImGetUserDisabledInfo": return userDisabled(req, part, me);
        case "VtmImGetRewardUserIdentity": return rewardIdentity(req, part, me);
        case "VtmImGetUserIntegral": return integral(req, part, me);
        case "VtmImHomeApplyExitGroup": return exitGroup(req, part, data, me);
        case "VtmImHomeApplyJoinGroup": return joinGroup(req, part, data, me);
        case "VtmImHomeGetGroupDetailInfo": return groupDetail(req, part);
        case "VtmImIsShowCustomerService": return showCustomerService(req, part);
        case "VtmImRewardLeaderIntegral": return reward(req, part, me);
        case "VtmImTourGroupUpdateMessageViewTime": return viewTime(req, part, me);
        case "getIMSessionUrls": return sessionUrls(req, part, me);
        case "HasCrmViewPermission": return crmPermission(req, part, me);
        case "encryptUserToken": return userToken(req, part, data);
        case "getLoginUserAdvisorInfo": return loginAdvisorInfo(part, me);
        case "getAdvisorInfo": return advisorInfo(part, me);
        default: return null;
      }
    }
  }

  // ---------------------------------------------------------------- advisors

  /** V1: robot menu when the product has one (and a person is not asked for), else an advisor in service. */
  private JSONObject advisorEvent(JSONObject req, JSONObject part, StubData data, String me) {
    JSONObject product = product(part, req.getIntValue("ProductId"));
    int productLine = product != null ? product.getIntValue("productLine") : req.getIntValue("ProductType");
    int scene = req.containsKey("Scene") ? req.getIntValue("Scene") : product == null ? 0 : product.getIntValue("scene");
    JSONObject d = new JSONObject(true);
    boolean selfMenu = !req.getBooleanValue("IsOnlyManual") && menus(part, productLine, scene) != null;
    d.put("IsSelfMenu", selfMenu);
    d.put("RetailPhone", product == null ? "" : product.getString("retailPhone"));
    String processor = "";
    boolean inService = anyInService(part, productLine);
    if (!selfMenu) {
      JSONObject advisor = freeAdvisor(part, productLine);
      if (advisor != null) {
        processor = advisor.getString("uid");
        newEvent(part, data, me, processor, "assigned", product, productLine);
      }
    }
    d.put("ProcessorUID", processor);
    d.put("IsInService", inService);
    return ok("Data", d);
  }

  /**
   * V2: the same choice with a queue. A user already queued keeps the event and moves up as advisors get free;
   * the answer says the queue position until an advisor takes the event.
   */
  private JSONObject advisorEventV2(JSONObject req, JSONObject part, StubData data, String me) {
    int productId = req.containsKey("ProductId") ? req.getIntValue("ProductId") : req.getIntValue("productId");
    String imCode = req.getString("IMCode");
    JSONObject product = product(part, productId);
    if (product == null && !isEmpty(imCode)) {
      for (Object o : part.getJSONArray("products")) {
        if (imCode.equals(((JSONObject) o).getString("imCode"))) {
          product = (JSONObject) o;
        }
      }
    }
    int productLine = product == null ? 0 : product.getIntValue("productLine");
    int scene = product == null ? 0 : product.getIntValue("scene");
    JSONObject code = isEmpty(imCode) ? null : part.getJSONObject("imCodes").getJSONObject(imCode);
    if (product == null && code != null) {
      productLine = code.getIntValue("productLine");
      scene = code.getIntValue("scene");
    }
    // A product of the local app names its own advisor.
    String preferred = null;
    JSONArray localProducts = data.part("local").getJSONArray("products");
    if (product == null && localProducts != null) {
      for (Object o : localProducts) {
        JSONObject lp = (JSONObject) o;
        if (productId != 0 && lp.getIntValue("productId") == productId) {
          preferred = lp.getString("advisorUid");
          JSONObject a = advisor(part, preferred);
          if (productLine == 0 && a != null) {
            productLine = a.getJSONArray("productLines").getIntValue(0);
          }
        }
      }
    }
    // The app's org.json writes the list as its text ("[SelfMenu]"), so both forms are read.
    Object types = req.get("RequestTypeList");
    boolean wantsMenu = types != null && String.valueOf(types).contains("SelfMenu");

    JSONObject d = new JSONObject(true);
    if (product != null) {
      JSONObject summary = new JSONObject(true);
      summary.put("IsRobot", product.getBooleanValue("robot"));
      summary.put("EventTypeCode", product.getString("eventTypeCode"));
      summary.put("BizType", "4");
      summary.put("ProductLine", productLine);
      summary.put("BuType", product.getString("buType"));
      summary.put("Scene", scene);
      d.put("SummaryInfo", summary);
      JSONObject info = new JSONObject(true);
      info.put("Title", product.getString("title"));
      info.put("Desc", product.getString("desc"));
      info.put("Avatar", product.getString("avatar"));
      info.put("JumpUrl", product.getString("jumpUrl"));
      info.put("Banner", product.getString("banner"));
      info.put("RetailPhone", product.getString("retailPhone"));
      d.put("ProductInfo", info);
      JSONArray dests = new JSONArray();
      for (Object id : product.getJSONArray("destinations")) {
        JSONObject dest = new JSONObject(true);
        dest.put("DestinationID", id);
        dest.put("SourceType", 2);
        dests.add(dest);
      }
      d.put("DestinationInfoList", dests);
    }
    boolean selfMenu = wantsMenu && product != null && product.getBooleanValue("robot") && menus(part, productLine, scene) != null;
    d.put("IsSelfMenu", selfMenu);
    JSONObject out = new JSONObject(true);
    String processor = "";
    long eventId = 0;
    if (!selfMenu) {
      boolean inService = anyInService(part, productLine);
      JSONObject event = openEvent(part, me, productLine);
      if (event == null && inService) {
        event = newEvent(part, data, me, "", "queued", product, productLine);
      }
      if (event != null) {
        eventId = event.getLongValue("eventID");
        if ("queued".equals(event.getString("status")) && queuePosition(part, event) == 0) {
          JSONObject advisor = advisor(part, preferred);
          if (advisor == null || !inHours(advisor.getString("serviceHours"))
              || load(part, advisor.getString("uid")) >= advisor.getIntValue("maxSessions")) {
            advisor = freeAdvisor(part, productLine);
          }
          if (advisor != null) {
            event.put("status", "assigned");
            event.put("processorUid", advisor.getString("uid"));
            event.put("assignedAt", System.currentTimeMillis());
          }
        }
        if ("assigned".equals(event.getString("status"))) {
          processor = event.getString("processorUid");
        }
      }
      out.put("IsInService", inService);
      out.put("Tips", inService ? "" : "当前不在顾问服务时间（" + serviceHours(part, productLine) + "），请于服务时间内咨询。");
      int ahead = event != null && "queued".equals(event.getString("status")) ? queuePosition(part, event) : -1;
      out.put("QueueTips", ahead < 0 ? "" : ahead == 0 ? "顾问即将为您服务，请稍候..." : "您前面还有" + ahead + "位用户在排队，请稍候...");
    }
    d.put("ProcessorUID", processor);
    d.put("OutServiceInfo", out);
    d.put("EventID", eventId);
    return ok("Data", d);
  }

  /** Withdraw (operateType 5) of a queued or open event. */
  private JSONObject eventOperate(JSONObject req, JSONObject part) {
    JSONObject event = event(part, req.getLongValue("eventID"));
    if (event == null) {
      return fail("事件不存在");
    }
    if (req.getIntValue("operateType") == 5) {
      event.put("status", "withdrawn");
      event.put("remark", req.getString("remark"));
    }
    return ok("EventID", event.getLongValue("eventID"));
  }

  /** An order event raised by the customer for an advisor (kept as an event of type EventTypeCode). */
  private JSONObject createOrderEvent(JSONObject req, JSONObject part, StubData data, String me) {
    JSONObject advisor = advisor(part, req.getString("ProcessorUid"));
    if (advisor == null) {
      return fail("顾问不存在");
    }
    JSONObject event = newEvent(part, data, me, advisor.getString("uid"), "assigned", null, 0);
    event.put("eventTypeCode", req.getIntValue("EventTypeCode"));
    event.put("orderId", req.getLongValue("OrderID"));
    return ok("EventID", event.getLongValue("eventID"));
  }

  private JSONObject chatRelateInfo(JSONObject req, JSONObject part, String me) {
    JSONObject advisor = advisor(part, req.getString("ProcessorUid"));
    JSONObject d = new JSONObject(true);
    if (advisor != null) {
      JSONObject info = new JSONObject(true);
      info.put("AdvisorId", advisor.getIntValue("advisorId"));
      JSONArray roles = new JSONArray();
      JSONObject role = new JSONObject();
      role.put("AdvisorRoleId", advisor.getIntValue("roleId"));
      roles.add(role);
      info.put("AdvisorRoleList", roles);
      JSONObject provider = new JSONObject(true);
      provider.put("ProviderId", advisor.getString("providerId"));
      provider.put("BrandId", advisor.getString("brandId"));
      provider.put("ProviderName", advisor.getString("providerName"));
      info.put("ProviderInfo", provider);
      d.put("AdvisorInfo", info);
      d.put("IMSessionUrlInfo", sessionUrlsOf(advisor));
    }
    JSONObject crm = new JSONObject();
    JSONObject last = lastEvent(part, me, req.getString("ProcessorUid"));
    crm.put("CustomerAdvisorId", advisor != null && last == null ? 1 : 0);
    d.put("CrmViewAuthInfo", crm);
    JSONObject words = part.getJSONObject("sensitiveWords");
    JSONObject w = new JSONObject(true);
    w.put("version", words.getString("version"));
    w.put("filterRoleList", words.getJSONArray("filterRoleList").toJSONString());
    w.put("sensitiveWordsList", words.getJSONArray("words").toJSONString());
    d.put("AdvisorSensitiveWordsInfo", w);
    return ok("Data", d);
  }

  private JSONObject sessionUrlsOf(JSONObject advisor) {
    JSONObject urls = new JSONObject(true);
    urls.put("oppositeAvatarClickUrl", advisor.getString("summaryUrl"));
    urls.put("myAvatarClickUrl", "https://m.fat.travel-app.example/webapp/vacations/vtm/myinfo");
    urls.put("inviteCommentUrl", "https://m.fat.travel-app.example/webapp/vacations/vtm/comment?advisor=" + advisor.getString("uid"));
    urls.put("commentUrl", "https://m.fat.travel-app.example/webapp/vacations/vtm/comments?advisor=" + advisor.getString("uid"));
    return urls;
  }

  private JSONObject sessionUrls(JSONObject req, JSONObject part, String me) {
    JSONObject advisor = advisor(part, me);
    JSONObject r = ok();
    r.put("urls", advisor == null ? "" : sessionUrlsOf(advisor).toJSONString());
    return r;
  }

  /** A logged-in advisor may view a customer who has an event with them. */
  private JSONObject crmPermission(JSONObject req, JSONObject part, String me) {
    JSONObject advisor = advisor(part, me);
    boolean has = advisor != null && lastEvent(part, req.getString("customerUid"), me) != null;
    JSONObject r = ok();
    r.put("hasPermission", has);
    r.put("customerAdvisorId", has ? 1 : 0);
    r.put("customerAdvisorRoleId", advisor == null ? 0 : advisor.getIntValue("roleId"));
    r.put("advisorId", advisor == null ? "" : advisor.getString("advisorId"));
    r.put("privilege", has ? 1 : 0);
    r.put("serviceNoteId", has ? lastEvent(part, req.getString("customerUid"), me).getLongValue("eventID") : 0);
    return r;
  }

  private JSONObject loginAdvisorInfo(JSONObject part, String me) {
    JSONObject advisor = advisor(part, me);
    JSONObject r = ok();
    r.put("advisorId", advisor == null ? "" : advisor.getString("advisorId"));
    return r;
  }

  private JSONObject advisorInfo(JSONObject part, String me) {
    JSONObject advisor = advisor(part, me);
    JSONObject r = ok();
    if (advisor == null) {
      r.put("loginUserAdvisorInfo", "");
      return r;
    }
    JSONObject a = new JSONObject(true);
    a.put("advisorId", advisor.getIntValue("advisorId"));
    JSONArray roles = new JSONArray();
    JSONObject role = new JSONObject();
    role.put("advisorRoleId", advisor.getIntValue("roleId"));
    roles.add(role);
    a.put("advisorRoleList", roles);
    JSONObject provider = new JSONObject(true);
    provider.put("providerId", advisor.getString("providerId"));
    provider.put("brandId", advisor.getString("brandId"));
    provider.put("providerName", advisor.getString("providerName"));
    a.put("providerInfo", provider);
    r.put("advisor", a);
    return r;
  }

  /** An opaque token for the H5 pages (kept per uid). */
  private JSONObject userToken(JSONObject req, JSONObject part, StubData data) {
    JSONObject tokens = part.getJSONObject("userTokens");
    String uid = req.getString("uid");
    String token = tokens.getString(uid);
    if (token == null) {
      token = "UT" + data.nextId();
      tokens.put(uid, token);
    }
    JSONObject r = ok();
    r.put("userToken", token);
    return r;
  }

  private JSONObject advisorSummaries(JSONObject req, JSONObject part) {
    JSONArray list = new JSONArray();
    JSONArray uids = req.getJSONArray("uids");
    if (uids != null) {
      for (Object uid : uids) {
        JSONObject advisor = advisor(part, String.valueOf(uid));
        if (advisor != null) {
          JSONObject s = new JSONObject(true);
          s.put("Uid", advisor.getString("uid"));
          s.put("Url", advisor.getString("summaryUrl"));
          list.add(s);
        }
      }
    }
    return ok("AdvisorSummaryList", list);
  }

  /** Sends the order / product card to the advisor: kept as the session's card, answered Success. */
  private JSONObject sendCard(JSONObject req, JSONObject part, StubData data, String me) {
    JSONObject product = product(part, req.getIntValue("ProductId"));
    if (product == null && req.getLongValue("OrderId") == 0 && isEmpty(req.getString("IMCode"))) {
      return fail("没有可发送的卡片");
    }
    JSONObject card = new JSONObject(true);
    card.put("id", data.nextId());
    card.put("from", me);
    card.put("to", req.getString("AdvisorId"));
    card.put("orderId", req.getLongValue("OrderId"));
    card.put("productId", req.getIntValue("ProductId"));
    card.put("imCode", req.getString("IMCode"));
    card.put("title", product == null ? "订单 " + req.getLongValue("OrderId") : product.getString("title"));
    card.put("sentAt", System.currentTimeMillis());
    part.getJSONArray("cardMessages").add(card);
    return ok();
  }

  // ---------------------------------------------------------------- robot

  private JSONObject menuQuestions(JSONObject req, JSONObject part) {
    JSONArray menus = menus(part, req.getIntValue("productLine"), req.getIntValue("scene"));
    JSONObject r = new JSONObject(true);
    if (menus == null) {
      r.put("isSuccess", false);
      r.put("menuList", new JSONArray());
      return r;
    }
    int size = req.containsKey("pageSize") ? req.getIntValue("pageSize") : 10;
    int from = Math.max(0, req.getIntValue("pageIndex")) * size;
    JSONArray page = new JSONArray();
    for (int i = from; i < menus.size() && page.size() < size; i++) {
      page.add(menus.get(i));
    }
    r.put("isSuccess", true);
    r.put("menuList", page);
    return r;
  }

  private JSONObject menuAnswer(JSONObject req, JSONObject part) {
    long menuId = req.getLongValue("menuId");
    JSONObject menu = null;
    for (Object o : part.getJSONArray("robotMenus")) {
      JSONObject found = findMenu(((JSONObject) o).getJSONArray("menus"), menuId);
      if (found != null) {
        menu = found;
      }
    }
    JSONObject r = new JSONObject(true);
    r.put("isSuccess", menu != null && !isEmpty(menu.getString("answer")));
    r.put("content", menu == null ? "" : menu.getString("answer"));
    return r;
  }

  /** Matches the question against the knowledge entries of the product line by keywords; best matches first. */
  private JSONObject visaRobot(JSONObject req, JSONObject part) {
    String q = req.getString("question") == null ? "" : req.getString("question");
    int productLine = req.getIntValue("productLine");
    List<Object[]> scored = new ArrayList<>();
    for (Object o : part.getJSONArray("robotKnowledge")) {
      JSONObject k = (JSONObject) o;
      if (productLine != 0 && k.getIntValue("productLine") != productLine) {
        continue;
      }
      int score = q.equals(k.getString("stdQuestion")) ? 100 : 0;
      for (Object w : k.getJSONArray("keywords")) {
        if (q.contains(String.valueOf(w))) {
          score++;
        }
      }
      if (score > 0) {
        scored.add(new Object[] {score, k});
      }
    }
    scored.sort((a, b) -> (Integer) b[0] - (Integer) a[0]);
    JSONArray result = new JSONArray();
    for (int i = 0; i < scored.size() && i < 3; i++) {
      JSONObject k = (JSONObject) scored.get(i)[1];
      JSONObject a = new JSONObject(true);
      a.put("answer", k.getString("answer"));
      a.put("aid", k.getString("aid"));
      a.put("stdQuestion", k.getString("stdQuestion"));
      result.add(a);
    }
    JSONObject r = new JSONObject(true);
    r.put("result", result);
    return r;
  }

  // ---------------------------------------------------------------- groups

  private JSONObject groupGuide(JSONObject req, JSONObject part) {
    JSONObject group = group(part, req.getString("IMGroupId"));
    JSONObject r = ok();
    JSONObject guide = group == null ? null : group.getJSONObject("guide");
    r.put("GuideUid", guide == null ? "" : guide.getString("uid"));
    r.put("IdentityType", guide == null ? 0 : guide.getIntValue("identityType"));
    r.put("Url", guide == null ? "" : guide.getString("url"));
    return r;
  }

  private JSONObject toolBar(JSONObject req, JSONObject part) {
    JSONObject group = group(part, req.getString("IMGroupId"));
    return ok("ToolBar", group == null ? new JSONArray() : group.getJSONArray("toolbar"));
  }

  private JSONObject bulletins(JSONObject req, JSONObject part) {
    JSONObject group = group(part, req.getString("GroupId"));
    return ok("BulletinInfos", group == null ? new JSONArray() : group.getJSONArray("bulletins"));
  }

  private JSONObject showCustomerService(JSONObject req, JSONObject part) {
    JSONObject group = group(part, req.getString("GroupId"));
    return ok("IsShow", group != null && group.getBooleanValue("showCustomerService"));
  }

  private JSONObject groupDetail(JSONObject req, JSONObject part) {
    JSONArray list = new JSONArray();
    String ids = req.getString("GroupIds");
    if (ids != null) {
      for (String gid : ids.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
        JSONObject group = group(part, gid.trim());
        if (group != null) {
          JSONObject g = new JSONObject(true);
          g.put("GroupId", group.getString("gid"));
          g.put("GroupName", group.getString("name"));
          g.put("DestinationCityId", group.getIntValue("destCityId"));
          g.put("DestinationCityName", group.getString("destCityName"));
          g.put("MemberCount", group.getJSONArray("members").size());
          list.add(g);
        }
      }
    }
    return ok("GroupDetailInfoList", list.toJSONString());
  }

  /** Leaders of the group with their current ranking by points received. */
  private JSONObject leaderInfo(JSONObject req, JSONObject part, StubData data) {
    JSONObject group = group(part, req.getString("GroupID"));
    JSONArray list = new JSONArray();
    if (group != null) {
      for (Object o : group.getJSONArray("leaders")) {
        JSONObject l = (JSONObject) o;
        JSONObject m = new JSONObject(true);
        m.put("Uid", l.getString("uid"));
        m.put("IdentityType", l.getIntValue("identityType"));
        m.put("RankingIndex", ranking(part, l.getString("uid")));
        m.put("NickName", nick(data, part, l.getString("uid")));
        m.put("AvatarUrl", avatar(part, l.getString("uid")));
        list.add(m);
      }
    }
    return ok("LeaderInfos", list);
  }

  /** Identity of the sender and of the one rewarded, when they share a group. */
  private JSONObject rewardIdentity(JSONObject req, JSONObject part, String me) {
    String from = isEmpty(req.getString("From")) ? me : req.getString("From");
    String to = req.getString("RewardTo");
    JSONObject shared = null;
    for (Object o : part.getJSONArray("groups")) {
      JSONObject g = (JSONObject) o;
      if (member(g, from) && member(g, to)) {
        shared = g;
        break;
      }
    }
    JSONObject r = ok("IsInSameGroup", shared != null);
    JSONArray ids = new JSONArray();
    if (shared != null) {
      for (String uid : new String[] {from, to}) {
        JSONObject i = new JSONObject(true);
        i.put("Uid", uid);
        JSONObject leader = leader(shared, uid);
        i.put("IdentityType", leader == null ? 0 : leader.getIntValue("identityType"));
        i.put("RankingIndex", leader == null ? 0 : ranking(part, uid));
        ids.add(i);
      }
    }
    r.put("RewardUserIdentitys", ids);
    return r;
  }

  private JSONObject integral(JSONObject req, JSONObject part, String me) {
    String uid = isEmpty(req.getString("UID")) ? me : req.getString("UID");
    return ok("Balance", part.getJSONObject("integrals").getIntValue(uid));
  }

  /**
   * Moves points from the logged-in user to a leader of the group: refused when the leader is not in the group
   * (code -1), the user is not (code -2) or the balance is short (code -3).
   */
  private JSONObject reward(JSONObject req, JSONObject part, String me) {
    String from = isEmpty(req.getString("UID")) ? me : req.getString("UID");
    String to = req.getString("RewardTo");
    int quantity = req.getIntValue("Quantity");
    JSONObject group = group(part, req.getString("GroupId"));
    JSONObject integrals = part.getJSONObject("integrals");
    int balance = integrals.getIntValue(from);
    int code = 0;
    if (group == null || !member(group, to) || leader(group, to) == null) {
      code = -1;
    } else if (!member(group, from)) {
      code = -2;
    } else if (quantity <= 0 || quantity > balance) {
      code = -3;
    }
    JSONObject r = ok("IsSuccessful", code == 0);
    r.put("code", code);
    int before = ranking(part, to);
    if (code == 0) {
      balance -= quantity;
      integrals.put(from, balance);
      JSONObject points = part.getJSONObject("leaderPoints");
      points.put(to, points.getIntValue(to) + quantity);
    }
    int after = ranking(part, to);
    r.put("RiseOrder", Math.max(0, before - after));
    r.put("RankingIndex", after);
    r.put("Balance", balance);
    return r;
  }

  private JSONObject joinGroup(JSONObject req, JSONObject part, StubData data, String me) {
    String uid = isEmpty(req.getString("UID")) ? me : req.getString("UID");
    JSONObject group = group(part, req.getString("Gid"));
    if (group == null || isEmpty(uid)) {
      return ok("Status", false);
    }
    if (!member(group, uid)) {
      setMember(group, uid, true);
    }
    return ok("Status", true);
  }

  /** Leaving a group; a leader cannot leave. */
  private JSONObject exitGroup(JSONObject req, JSONObject part, StubData data, String me) {
    JSONObject group = group(part, req.getString("Gid"));
    if (group == null || isEmpty(me) || !member(group, me) || leader(group, me) != null) {
      return ok("Status", false);
    }
    setMember(group, me, false);
    return ok("Status", true);
  }

  /** Adds or removes a member, in the chat service's group when it has one, else in the tour data's list. */
  private void setMember(JSONObject group, String uid, boolean add) {
    JSONObject im = imGroup(group.getString("gid"));
    JSONArray members = im != null ? im.getJSONArray("members") : group.getJSONArray("members");
    synchronized (members) {
      for (int i = members.size() - 1; i >= 0; i--) {
        Object m = members.get(i);
        String id = m instanceof JSONObject ? ((JSONObject) m).getString("uid") : String.valueOf(m);
        if (uid.equalsIgnoreCase(id)) {
          members.remove(i);
        }
      }
      if (add) {
        if (im != null) {
          ChatService.addMember(members, uid, 3);
        } else {
          members.add(uid);
        }
      }
    }
  }

  private JSONObject viewTime(JSONObject req, JSONObject part, String me) {
    JSONArray marks = part.getJSONArray("viewTimes");
    if (marks == null) {
      marks = new JSONArray();
      part.put("viewTimes", marks);
    }
    JSONObject mark = new JSONObject(true);
    mark.put("uid", me);
    mark.put("businessType", req.getIntValue("BusinessType"));
    mark.put("destCityId", req.getIntValue("DestCityId"));
    mark.put("viewType", req.getIntValue("ViewType"));
    mark.put("time", System.currentTimeMillis());
    marks.add(mark);
    for (Object o : part.getJSONArray("groups")) {
      for (Object t : ((JSONObject) o).getJSONArray("toolbar")) {
        JSONObject tool = (JSONObject) t;
        if (tool.getIntValue("BusinessType") == req.getIntValue("BusinessType")
            && tool.getIntValue("DestCityId") == req.getIntValue("DestCityId")) {
          tool.put("NotifyNumber", 0);
          tool.put("HasNewTopic", false);
        }
      }
    }
    return ok();
  }

  // ---------------------------------------------------------------- users

  private JSONObject userDisabled(JSONObject req, JSONObject part, String me) {
    String uid = isEmpty(req.getString("UID")) ? me : req.getString("UID");
    for (Object o : part.getJSONArray("disabledUsers")) {
      JSONObject d = (JSONObject) o;
      if (uid.equalsIgnoreCase(d.getString("uid"))) {
        JSONObject r = ok("IsDisabled", true);
        r.put("Message", d.getString("message"));
        return r;
      }
    }
    JSONObject r = ok("IsDisabled", false);
    r.put("Message", "");
    return r;
  }

  private JSONObject sessionSource(JSONObject req, JSONObject part, String me) {
    String with = req.getString("WithUid");
    for (Object o : part.getJSONArray("sessionSources")) {
      JSONObject s = (JSONObject) o;
      boolean pair = (me.equalsIgnoreCase(s.getString("uid")) && String.valueOf(with).equalsIgnoreCase(s.getString("withUid")))
          || (me.equalsIgnoreCase(s.getString("withUid")) && String.valueOf(with).equalsIgnoreCase(s.getString("uid")));
      if (pair) {
        JSONObject r = ok("SourceType", s.getIntValue("sourceType"));
        r.put("Title", s.getString("title"));
        r.put("Content", s.getString("content"));
        r.put("Url", s.getString("url"));
        r.put("Time", s.getString("time"));
        r.put("DepartureName", s.getString("departureName"));
        r.put("DestinationName", s.getString("destinationName"));
        r.put("IsSameCity", s.getBooleanValue("sameCity"));
        r.put("IsSameStar", s.getBooleanValue("sameStar"));
        return r;
      }
    }
    JSONObject r = ok("SourceType", -1);
    r.put("IsSameCity", false);
    r.put("IsSameStar", false);
    return r;
  }

  /** Unread message-center notices of the logged-in user. */
  private JSONObject newMsgCount(JSONObject part, String me) {
    int count = 0;
    for (Object o : part.getJSONArray("messageCenter")) {
      JSONObject m = (JSONObject) o;
      if (me.equalsIgnoreCase(m.getString("uid")) && !m.getBooleanValue("read")) {
        count++;
      }
    }
    JSONObject r = ok("ResultCode", isEmpty(me) ? 1 : 0);
    r.put("Count", count);
    return r;
  }

  private JSONObject whiteList(JSONObject part, String me) {
    boolean in = false;
    for (Object o : part.getJSONArray("abWhiteList")) {
      if (String.valueOf(o).equalsIgnoreCase(me)) {
        in = true;
      }
    }
    JSONObject d = new JSONObject();
    d.put("IsAB", in);
    return ok("Data", d);
  }

  private JSONObject config(JSONObject req, JSONObject part) {
    JSONArray settings = new JSONArray();
    if ("getSensitiveWords".equals(req.getString("ConfigKey"))) {
      JSONObject words = part.getJSONObject("sensitiveWords");
      JSONObject s = new JSONObject(true);
      s.put("Key", "getSensitiveWords");
      JSONObject v = new JSONObject(true);
      v.put("version", words.getString("version"));
      v.put("filterRoleList", words.getJSONArray("filterRoleList").toJSONString());
      v.put("sensitiveWordsList", words.getJSONArray("words").toJSONString());
      s.put("Value", v.toJSONString());
      settings.add(s);
    }
    JSONObject d = new JSONObject();
    d.put("AppSettingList", settings);
    return ok("Data", d);
  }

  // ---------------------------------------------------------------- helpers

  private static JSONObject ok() {
    JSONObject r = new JSONObject(true);
    JSONObject status = new JSONObject(true);
    status.put("Timestamp", "/Date(" + System.currentTimeMillis() + "+0800)/");
    status.put("Ack", "Success");
    status.put("Errors", new JSONArray());
    r.put("ResponseStatus", status);
    return r;
  }

  private static JSONObject ok(String key, Object value) {
    JSONObject r = ok();
    r.put(key, value);
    return r;
  }

  private static JSONObject fail(String message) {
    JSONObject r = ok();
    JSONObject status = r.getJSONObject("ResponseStatus");
    status.put("Ack", "Failure");
    JSONObject e = new JSONObject();
    e.put("Message", message);
    status.getJSONArray("Errors").add(e);
    return r;
  }

  private static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  /** The user of the request's ticket (head.auth), "" when none. */
  static String loginUid(JSONObject req, StubData data) {
    JSONObject head = req == null ? null : req.getJSONObject("head");
    String ticket = head == null ? null : head.getString("auth");
    if (isEmpty(ticket)) {
      return "";
    }
    JSONArray sessions = data.part("call").getJSONArray("sessions");
    if (sessions != null) {
      for (Object o : sessions) {
        JSONObject s = (JSONObject) o;
        if (ticket.equals(s.getString("ticket"))) {
          return s.getString("userID");
        }
      }
    }
    return "";
  }

  private static JSONObject product(JSONObject part, int productId) {
    for (Object o : part.getJSONArray("products")) {
      if (((JSONObject) o).getIntValue("productId") == productId) {
        return (JSONObject) o;
      }
    }
    return null;
  }

  private static JSONArray menus(JSONObject part, int productLine, int scene) {
    for (Object o : part.getJSONArray("robotMenus")) {
      JSONObject m = (JSONObject) o;
      if (m.getIntValue("productLine") == productLine && m.getIntValue("scene") == scene) {
        return m.getJSONArray("menus");
      }
    }
    return null;
  }

  private static JSONObject findMenu(JSONArray menus, long id) {
    if (menus == null) {
      return null;
    }
    for (Object o : menus) {
      JSONObject m = (JSONObject) o;
      if (m.getLongValue("menuID") == id) {
        return m;
      }
      JSONObject sub = findMenu(m.getJSONArray("subMenuList"), id);
      if (sub != null) {
        return sub;
      }
    }
    return null;
  }

  private static JSONObject advisor(JSONObject part, String uid) {
    if (uid == null) {
      return null;
    }
    for (Object o : part.getJSONArray("advisors")) {
      if (uid.equalsIgnoreCase(((JSONObject) o).getString("uid"))) {
        return (JSONObject) o;
      }
    }
    return null;
  }

  private static boolean serves(JSONObject advisor, int productLine) {
    return advisor.getJSONArray("productLines").contains(productLine);
  }

  /** Whether now (China time) is inside "HH:mm-HH:mm". */
  private static boolean inHours(String hours) {
    String[] p = hours.split("-");
    Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
    int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    return minute >= minutes(p[0]) && minute < minutes(p[1]);
  }

  private static int minutes(String hhmm) {
    String[] p = hhmm.trim().split(":");
    return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
  }

  private static boolean anyInService(JSONObject part, int productLine) {
    for (Object o : part.getJSONArray("advisors")) {
      JSONObject a = (JSONObject) o;
      if (serves(a, productLine) && inHours(a.getString("serviceHours"))) {
        return true;
      }
    }
    return false;
  }

  private static String serviceHours(JSONObject part, int productLine) {
    for (Object o : part.getJSONArray("advisors")) {
      JSONObject a = (JSONObject) o;
      if (serves(a, productLine)) {
        return a.getString("serviceHours");
      }
    }
    return "09:00-18:00";
  }

  /** The in-service advisor of the line with the fewest running sessions, if one still has room. */
  private static JSONObject freeAdvisor(JSONObject part, int productLine) {
    JSONObject best = null;
    int bestLoad = Integer.MAX_VALUE;
    for (Object o : part.getJSONArray("advisors")) {
      JSONObject a = (JSONObject) o;
      if (!serves(a, productLine) || !inHours(a.getString("serviceHours"))) {
        continue;
      }
      int load = load(part, a.getString("uid"));
      if (load < a.getIntValue("maxSessions") && load < bestLoad) {
        best = a;
        bestLoad = load;
      }
    }
    return best;
  }

  private static int load(JSONObject part, String advisorUid) {
    int n = 0;
    long now = System.currentTimeMillis();
    for (Object o : part.getJSONArray("events")) {
      JSONObject e = (JSONObject) o;
      if ("assigned".equals(e.getString("status")) && advisorUid.equals(e.getString("processorUid"))
          && now - e.getLongValue("assignedAt") < SESSION_MILLIS) {
        n++;
      }
    }
    return n;
  }

  private static JSONObject newEvent(JSONObject part, StubData data, String uid, String processor, String status,
                                     JSONObject product, int productLine) {
    JSONObject e = new JSONObject(true);
    e.put("eventID", data.nextId());
    e.put("uid", uid);
    e.put("processorUid", processor);
    e.put("status", status);
    e.put("productLine", productLine);
    e.put("productId", product == null ? 0 : product.getIntValue("productId"));
    e.put("createdAt", System.currentTimeMillis());
    if ("assigned".equals(status)) {
      e.put("assignedAt", System.currentTimeMillis());
    }
    part.getJSONArray("events").add(e);
    return e;
  }

  private static JSONObject event(JSONObject part, long id) {
    for (Object o : part.getJSONArray("events")) {
      if (((JSONObject) o).getLongValue("eventID") == id) {
        return (JSONObject) o;
      }
    }
    return null;
  }

  /** The user's queued, or recently assigned, event for the product line. */
  private static JSONObject openEvent(JSONObject part, String uid, int productLine) {
    long now = System.currentTimeMillis();
    JSONObject found = null;
    for (Object o : part.getJSONArray("events")) {
      JSONObject e = (JSONObject) o;
      if (!uid.equals(e.getString("uid")) || e.getIntValue("productLine") != productLine) {
        continue;
      }
      if ("queued".equals(e.getString("status"))
          || ("assigned".equals(e.getString("status")) && now - e.getLongValue("assignedAt") < SESSION_MILLIS)) {
        found = e;
      }
    }
    return found;
  }

  private static JSONObject lastEvent(JSONObject part, String uid, String advisorUid) {
    JSONObject found = null;
    if (uid == null || advisorUid == null) {
      return null;
    }
    for (Object o : part.getJSONArray("events")) {
      JSONObject e = (JSONObject) o;
      if (uid.equalsIgnoreCase(e.getString("uid")) && advisorUid.equalsIgnoreCase(e.getString("processorUid"))) {
        found = e;
      }
    }
    return found;
  }

  /** How many queued events of the same product line were made before this one. */
  private static int queuePosition(JSONObject part, JSONObject event) {
    int ahead = 0;
    for (Object o : part.getJSONArray("events")) {
      JSONObject e = (JSONObject) o;
      if (e == event) {
        break;
      }
      if ("queued".equals(e.getString("status")) && e.getIntValue("productLine") == event.getIntValue("productLine")) {
        ahead++;
      }
    }
    return ahead;
  }

  private static JSONObject group(JSONObject part, String gid) {
    if (gid == null) {
      return null;
    }
    for (Object o : part.getJSONArray("groups")) {
      if (gid.equalsIgnoreCase(((JSONObject) o).getString("gid"))) {
        return (JSONObject) o;
      }
    }
    return null;
  }

  private boolean member(JSONObject group, String uid) {
    if (uid == null) {
      return false;
    }
    for (String m : members(group)) {
      if (uid.equalsIgnoreCase(m)) {
        return true;
      }
    }
    return false;
  }

  /** Members of a group: those of the chat service's group (part "im"), else the tour data's own list. */
  private List<String> members(JSONObject group) {
    List<String> list = new ArrayList<>();
    JSONObject im = imGroup(group.getString("gid"));
    JSONArray members = im != null ? im.getJSONArray("members") : group.getJSONArray("members");
    if (members != null) {
      for (Object m : members) {
        if (m instanceof JSONObject) {
          JSONObject o = (JSONObject) m;
          if (!o.containsKey("status") || o.getIntValue("status") == 1) {
            list.add(o.getString("uid"));
          }
        } else {
          list.add(String.valueOf(m));
        }
      }
    }
    return list;
  }

  private JSONObject imGroup(String gid) {
    JSONArray groups = imData == null ? null : imData.part("im").getJSONArray("groups");
    if (groups != null && gid != null) {
      for (Object o : groups) {
        if (gid.equalsIgnoreCase(((JSONObject) o).getString("gid"))) {
          return (JSONObject) o;
        }
      }
    }
    return null;
  }

  private static JSONObject leader(JSONObject group, String uid) {
    for (Object o : group.getJSONArray("leaders")) {
      if (((JSONObject) o).getString("uid").equalsIgnoreCase(uid)) {
        return (JSONObject) o;
      }
    }
    return null;
  }

  /** 1-based rank of a leader by points received among all leaders (0 for one who is no leader). */
  private static int ranking(JSONObject part, String uid) {
    List<String> leaders = new ArrayList<>();
    for (Object o : part.getJSONArray("groups")) {
      for (Object l : ((JSONObject) o).getJSONArray("leaders")) {
        String id = ((JSONObject) l).getString("uid");
        if (!leaders.contains(id)) {
          leaders.add(id);
        }
      }
    }
    if (!leaders.contains(uid)) {
      return 0;
    }
    JSONObject points = part.getJSONObject("leaderPoints");
    int mine = points.getIntValue(uid);
    int rank = 1;
    for (String id : leaders) {
      if (!id.equals(uid) && points.getIntValue(id) > mine) {
        rank++;
      }
    }
    return rank;
  }

  private static String nick(StubData data, JSONObject part, String uid) {
    JSONObject advisor = advisor(part, uid);
    if (advisor != null) {
      return advisor.getString("nick");
    }
    JSONArray imUsers = data.part("im").getJSONArray("users");
    if (imUsers != null) {
      for (Object o : imUsers) {
        JSONObject u = (JSONObject) o;
        if (uid.equalsIgnoreCase(u.getString("uid")) && !isEmpty(u.getString("nick"))) {
          return u.getString("nick");
        }
      }
    }
    JSONArray users = data.part("call").getJSONArray("users");
    if (users != null) {
      for (Object o : users) {
        JSONObject u = (JSONObject) o;
        if (uid.equalsIgnoreCase(u.getString("userID"))) {
          return u.getString("nickname");
        }
      }
    }
    return uid;
  }

  private static String avatar(JSONObject part, String uid) {
    JSONObject advisor = advisor(part, uid);
    return advisor != null ? advisor.getString("avatar") : "https://pic.example/user/" + uid + ".png";
  }
}
