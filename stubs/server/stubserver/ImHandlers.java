// Stand-in for the chat part's HTTP services: the IM service 11679 (conversations, history, groups, users, threads,
// read marks, the send fallback, counsel), registIM 13229, the message center 10612, nick names 13213, POI search 12378,
// car quick words 11036, the group kick API and the image/voice upload and file service.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers from the "im" part of the data and the messages {@link ChatService} stores. The caller is the user
 * named in the request head (extension "uid"), else the owner of the head's sign-in ticket ("auth").
 */
public class ImHandlers implements GatewayHandler {

  private static final String IM = "/restapi/soa2/11679/json/";

  @Override
  public boolean handles(String path) {
    return path.startsWith(IM)
        || path.equals("/restapi/soa2/13229/json/registIM")
        || path.equals("/restapi/soa2/10612/json/GetMainMsgList")
        || path.equals("/restapi/soa2/10612/json/SetUserAccessState")
        || path.startsWith("/restapi/soa2/13213/json/")
        || path.equals("/restapi/soa2/12378/json/searchNearbyPOI")
        || path.equals("/restapi/soa2/11036/IM/ImWords")
        || path.startsWith("/api/group/kick/")
        || path.startsWith("/image/v1/")
        || path.startsWith("/voice/v1/");
  }

  @Override
  public Object handle(String path, JSONObject req, StubData data) throws Exception {
    synchronized (data) {
      String me = caller(req, data);
      if (path.startsWith("/image/v1/") || path.startsWith("/voice/v1/")) {
        return upload(path, req, data);
      }
      if (path.startsWith("/api/group/kick/")) {
        return kick(path.substring("/api/group/kick/".length()), req, data);
      }
      String method = path.substring(path.lastIndexOf('/') + 1);
      switch (method) {
        case "registIM": {
          if (me == null) {
            return fail("not logged in");
          }
          JSONObject u = ChatService.user(data, me);
          if (!data.array("im", "users").contains(u)) {
            u.put("password", "");
            data.array("im", "users").add(u);
          }
          u.put("registered", req.getIntValue("status") == 1);
          return ok();
        }
        case "getLatestConversation":
          return latestConversations(me, req.getLongValue("lastMessageTime"), data);
        case "GetConversationsBrief":
          return conversationsBrief(me, req, data);
        case "getconversation":
          return conversation(me, req.getString("partnerJid"), data);
        case "RemoveConversation":
          setting(data, me, req.getString("partnerJid")).put("removedAt", System.currentTimeMillis());
          return ok();
        case "getMamConversationMessages":
        case "getGroupConversationMessages":
          return nextMessages(me, req, data);
        case "getLatestMessageInBulk":
          return messagesInBulk(me, req, data);
        case "getGroupMessagesByGidSentUid":
          return groupMessagesFrom(me, req, data);
        case "getPartnerDetail":
          return partnerDetail(me, req, data);
        case "GetGroupMembersEn":
          return groupMembers(req, data);
        case "GetPartnerInfo":
          return partnerInfo(me, req, data);
        case "updateGroupConfig": {
          JSONObject m = ChatService.member(ChatService.group(data, req.getString("gid")), me);
          if (m == null) {
            return fail("not a member");
          }
          m.put("nickName", req.getString("nick"));
          return ok();
        }
        case "updateMsgBlockConfig":
          setting(data, me, req.getString("partnerId")).put("isBlock", req.getBooleanValue("isBlock"));
          return ok();
        case "putAdviceOfReadByMsgId": {
          String last = markRead(me, req.getString("partnerJid"), req.getLongValue("msgId"), data);
          ChatService service = ChatService.current;
          if (last != null && service != null && "chat".equals(req.getString("type"))) {
            service.pushReadReceipt(me, req.getString("partnerJid"), last);
          }
          return ok();
        }
        case "CreateThread":
          return createThread(req, data);
        case "GetThread":
          return thread(req.getString("threadId"), data);
        case "removeMessage":
          for (Object o : data.array("im", "messages")) {
            JSONObject m = (JSONObject) o;
            if (m.getString("msgId").equals(req.getString("msgId"))) {
              deletedFor(m).add(me);
            }
          }
          return ok();
        case "SendMessage":
          return sendMessage(me, req, data);
        case "startCounsel":
          return startCounsel(me, req, data);
        case "GetAllOpRedStatus": {
          JSONObject r = ok();
          r.put("opRedStatusInfos", data.array("im", "opStatus"));
          return r;
        }
        case "GetMainMsgList": {
          JSONObject r = ok();
          r.put("ConfigList", data.array("im", "messageCenterConfig"));
          r.put("MessageList", data.array("im", "messageCenter"));
          return r;
        }
        case "SetUserAccessState":
          return ok();
        case "getRecommendNickName":
          return recommendNick(req.getIntValue("size"), data);
        case "submitNickName":
          return submitNick(me, req.getString("nickName"), data);
        case "searchNearbyPOI":
          return searchPoi(req, data);
        case "ImWords": {
          JSONObject r = ok();
          r.put("winfos", data.array("im", "carWords"));
          return r;
        }
        default:
          return null;
      }
    }
  }

  // ---------------------------------------------------------------- helpers

  private static JSONObject ok() {
    JSONObject r = new JSONObject(true);
    JSONObject status = new JSONObject(true);
    status.put("Ack", "Success");
    status.put("Timestamp", System.currentTimeMillis());
    r.put("ResponseStatus", status);
    return r;
  }

  private static JSONObject fail(String msg) {
    JSONObject r = new JSONObject(true);
    JSONObject status = new JSONObject(true);
    status.put("Ack", "Failure");
    status.put("Errors", msg);
    r.put("ResponseStatus", status);
    return r;
  }

  /** The calling user: head extension "uid", else the owner of the head's ticket. */
  static String caller(JSONObject req, StubData data) {
    JSONObject head = req.getJSONObject("head");
    if (head == null) {
      return null;
    }
    JSONArray ext = head.getJSONArray("extension");
    if (ext != null) {
      for (Object o : ext) {
        JSONObject e = (JSONObject) o;
        if ("uid".equals(e.getString("name")) && e.getString("value") != null && !e.getString("value").isEmpty()) {
          return e.getString("value");
        }
      }
    }
    return ChatService.uidForTicket(data, head.getString("auth"));
  }

  /** Per-user settings of a conversation (isBlock, removedAt). */
  private static JSONObject setting(StubData data, String me, String partner) {
    JSONObject all = data.part("im").getJSONObject("settings");
    if (all == null) {
      all = new JSONObject(true);
      data.part("im").put("settings", all);
    }
    String key = (me == null ? "" : me.toLowerCase()) + "|" + (partner == null ? "" : partner.toLowerCase());
    JSONObject s = all.getJSONObject(key);
    if (s == null) {
      s = new JSONObject(true);
      s.put("isBlock", false);
      s.put("removedAt", 0L);
      all.put(key, s);
    }
    return s;
  }

  private static JSONArray deletedFor(JSONObject m) {
    JSONArray d = m.getJSONArray("deletedFor");
    if (d == null) {
      d = new JSONArray();
      m.put("deletedFor", d);
    }
    return d;
  }

  private static boolean contains(JSONArray a, String uid) {
    if (a == null || uid == null) {
      return false;
    }
    for (Object o : a) {
      if (uid.equalsIgnoreCase(String.valueOf(o))) {
        return true;
      }
    }
    return false;
  }

  /** The conversation a message belongs to, seen from me: the partner's uid or the group id; null if not mine. */
  private static String partnerOf(JSONObject m, String me, StubData data) {
    if (me == null) {
      return null;
    }
    if ("groupchat".equals(m.getString("chatType"))) {
      return ChatService.member(ChatService.group(data, m.getString("to")), me) != null ? m.getString("to") : null;
    }
    if (me.equalsIgnoreCase(m.getString("from"))) {
      return m.getString("to");
    }
    if (me.equalsIgnoreCase(m.getString("to"))) {
      return m.getString("from");
    }
    return null;
  }

  /** The messages of one conversation that I can see, oldest first. */
  private static List<JSONObject> messagesOf(String me, String partner, StubData data) {
    List<JSONObject> list = new ArrayList<>();
    for (Object o : data.array("im", "messages")) {
      JSONObject m = (JSONObject) o;
      if (partner != null && partner.equalsIgnoreCase(partnerOf(m, me, data)) && !contains(m.getJSONArray("deletedFor"), me)) {
        list.add(m);
      }
    }
    list.sort(Comparator.comparingLong(m -> m.getLongValue("msgId")));
    return list;
  }

  private static String domain(StubData data) {
    String d = data.part("im").getString("domain");
    return d == null ? "localhost" : d;
  }

  /** A message in the history format the client parses. */
  private static JSONObject wire(JSONObject m, String me, StubData data) {
    JSONObject w = new JSONObject(true);
    boolean group = "groupchat".equals(m.getString("chatType"));
    w.put("msgId", m.getString("msgId"));
    w.put("fromJid", group
        ? m.getString("to") + "@muc." + domain(data) + "/" + m.getString("from")
        : m.getString("from") + "@" + domain(data));
    w.put("toJid", group ? m.getString("to") + "@muc." + domain(data) : m.getString("to") + "@" + domain(data));
    w.put("bizType", m.getString("bizType"));
    w.put("isread", contains(m.getJSONArray("readBy"), me));
    w.put("messageBody", m.getString("body"));
    w.put("msgtype", m.getIntValue("msgtype"));
    w.put("threadId", m.getString("threadId"));
    w.put("createTime", m.getString("createTime"));
    return w;
  }

  /** My conversations (partners I exchanged messages with, my groups), without removed ones. */
  private static List<JSONObject> conversations(String me, StubData data) {
    Map<String, JSONObject> byPartner = new LinkedHashMap<>();
    if (me == null) {
      return new ArrayList<>();
    }
    for (Object o : data.array("im", "groups")) {
      JSONObject g = (JSONObject) o;
      if (ChatService.member(g, me) != null) {
        byPartner.put(g.getString("gid").toLowerCase(), conversationEntry(me, g.getString("gid"), true, data));
      }
    }
    for (Object o : data.array("im", "messages")) {
      JSONObject m = (JSONObject) o;
      String p = partnerOf(m, me, data);
      if (p != null && !byPartner.containsKey(p.toLowerCase())) {
        byPartner.put(p.toLowerCase(), conversationEntry(me, p, "groupchat".equals(m.getString("chatType")), data));
      }
    }
    List<JSONObject> list = new ArrayList<>();
    for (JSONObject c : byPartner.values()) {
      if (c.getLongValue("lastTimestamp") > setting(data, me, c.getString("partnerJid")).getLongValue("removedAt")) {
        list.add(c);
      }
    }
    return list;
  }

  private static JSONObject conversationEntry(String me, String partner, boolean group, StubData data) {
    JSONObject c = new JSONObject(true);
    c.put("partnerJid", partner);
    c.put("type", group ? "groupchat" : "chat");
    if (group) {
      JSONObject g = ChatService.group(data, partner);
      c.put("avatar", g.getString("avatar"));
      c.put("name", g.getString("name"));
      c.put("createAt", g.getLongValue("createAt"));
    } else {
      JSONObject u = ChatService.user(data, partner);
      c.put("avatar", u.getString("avatar"));
      c.put("name", u.getString("nick"));
    }
    c.put("isBlock", setting(data, me, partner).getBooleanValue("isBlock"));
    List<JSONObject> msgs = messagesOf(me, partner, data);
    if (msgs.isEmpty()) {
      c.put("lastTimestamp", c.getLongValue("createAt"));
      c.put("lastMsgId", 0);
      c.put("lastMessage", "");
      c.put("msgType", 0);
      c.put("bizType", 0);
    } else {
      JSONObject last = msgs.get(msgs.size() - 1);
      if (!c.containsKey("createAt")) {
        c.put("createAt", msgs.get(0).getLongValue("createTime"));
      }
      c.put("lastTimestamp", last.getLongValue("createTime"));
      c.put("lastMsgId", last.getLongValue("msgId"));
      c.put("lastMessage", last.getString("body"));
      c.put("msgType", last.getIntValue("msgtype"));
      c.put("bizType", last.getIntValue("bizType"));
    }
    return c;
  }

  // ---------------------------------------------------------------- conversations

  private static JSONObject latestConversations(String me, long after, StubData data) {
    List<JSONObject> list = new ArrayList<>();
    for (JSONObject c : conversations(me, data)) {
      if (c.getLongValue("lastTimestamp") > after) {
        list.add(c);
      }
    }
    list.sort(Comparator.comparingLong(c -> c.getLongValue("lastTimestamp")));
    int pageSize = 20;
    List<JSONObject> page = list.subList(0, Math.min(pageSize, list.size()));
    JSONObject r = ok();
    r.put("lastMessageTime", page.isEmpty() ? after : page.get(page.size() - 1).getLongValue("lastTimestamp"));
    r.put("haveRest", list.size() > pageSize);
    r.put("conversations", new JSONArray(new ArrayList<Object>(page)));
    return r;
  }

  private static JSONObject conversationsBrief(String me, JSONObject req, StubData data) {
    long before = req.getLongValue("beginTimestamp");
    int pageSize = req.getIntValue("pageSize") <= 0 ? 20 : req.getIntValue("pageSize");
    List<JSONObject> list = new ArrayList<>();
    for (JSONObject c : conversations(me, data)) {
      if (before <= 0 || c.getLongValue("lastTimestamp") < before) {
        list.add(c);
      }
    }
    list.sort((a, b) -> Long.compare(b.getLongValue("lastTimestamp"), a.getLongValue("lastTimestamp")));
    JSONObject r = ok();
    r.put("conversations", new JSONArray(new ArrayList<Object>(list.subList(0, Math.min(pageSize, list.size())))));
    return r;
  }

  private static JSONObject conversation(String me, String partner, StubData data) {
    if (partner == null) {
      return fail("partnerJid missing");
    }
    boolean group = ChatService.group(data, partner) != null;
    JSONObject c = conversationEntry(me, partner, group, data);
    JSONObject r = ok();
    r.put("conversation", c);
    r.put("lastTimestamp", c.getLongValue("lastTimestamp"));
    return r;
  }

  // ---------------------------------------------------------------- messages

  private static JSONObject nextMessages(String me, JSONObject req, StubData data) {
    long begin = req.getLongValue("beginMsgTime");
    int pageSize = req.getIntValue("pageSize") <= 0 ? 20 : req.getIntValue("pageSize");
    JSONArray out = new JSONArray();
    long last = begin;
    for (JSONObject m : messagesOf(me, req.getString("partnerJid"), data)) {
      if (m.getLongValue("createTime") > begin && out.size() < pageSize) {
        out.add(wire(m, me, data));
        last = m.getLongValue("createTime");
      }
    }
    JSONObject r = ok();
    r.put("lastMessageTimestamp", last);
    r.put("messages", out);
    return r;
  }

  private static JSONObject messagesInBulk(String me, JSONObject req, StubData data) {
    JSONArray convMsgs = new JSONArray();
    JSONArray adviceMsgs = new JSONArray();
    JSONArray criteria = req.getJSONArray("latestMsgCriteria");
    for (int i = 0; criteria != null && i < criteria.size(); i++) {
      JSONObject c = criteria.getJSONObject(i);
      String partner = c.getString("partnerJid");
      long start = c.getLongValue("startMsgId");
      long end = c.getLongValue("endMsgId");
      int pageSize = c.getIntValue("pageSize") <= 0 ? 20 : c.getIntValue("pageSize");
      List<JSONObject> msgs = messagesOf(me, partner, data);
      JSONArray out = new JSONArray();
      JSONArray users = new JSONArray();
      List<String> seen = new ArrayList<>();
      long lastTime = 0;
      for (int k = msgs.size() - 1; k >= 0 && out.size() < pageSize; k--) {
        JSONObject m = msgs.get(k);
        long id = m.getLongValue("msgId");
        if (id > start && (end == 0 || id < end)) {
          out.add(wire(m, me, data));
          lastTime = Math.max(lastTime, m.getLongValue("createTime"));
          String from = m.getString("from");
          if (!seen.contains(from.toLowerCase())) {
            seen.add(from.toLowerCase());
            JSONObject u = ChatService.user(data, from);
            JSONObject member = ChatService.member(ChatService.group(data, partner), from);
            JSONObject info = new JSONObject(true);
            info.put("jid", from);
            info.put("nickName", member == null ? u.getString("nick") : memberWire(member, data).getString("nickName"));
            info.put("avatar", u.getString("avatar"));
            users.add(info);
          }
        }
      }
      JSONObject conv = new JSONObject(true);
      conv.put("partnerJid", partner);
      conv.put("lastMessageTimestamp", lastTime);
      conv.put("messages", out);
      conv.put("userInfos", users);
      convMsgs.add(conv);
      if ("chat".equals(c.getString("chatType"))) {
        JSONArray read = new JSONArray();
        for (JSONObject m : msgs) {
          JSONObject readAt = m.getJSONObject("readAt");
          if (me != null && me.equalsIgnoreCase(m.getString("from")) && readAt != null && readAt.containsKey(partner.toLowerCase())) {
            JSONObject a = new JSONObject(true);
            a.put("msgId", m.getString("msgId"));
            a.put("createTime", readAt.getLongValue(partner.toLowerCase()));
            read.add(a);
          }
        }
        if (!read.isEmpty()) {
          JSONObject a = new JSONObject(true);
          a.put("partnerJid", partner);
          a.put("messages", read);
          adviceMsgs.add(a);
        }
      }
    }
    JSONObject r = ok();
    r.put("convMsgs", convMsgs);
    r.put("adviceMsgs", adviceMsgs);
    return r;
  }

  private static JSONObject groupMessagesFrom(String me, JSONObject req, StubData data) {
    long begin = req.getLongValue("beginMsgTime");
    int pageSize = req.getIntValue("pageSize") <= 0 ? 20 : req.getIntValue("pageSize");
    String fromUid = req.getString("fromUid");
    List<JSONObject> msgs = messagesOf(me, req.getString("partnerJid"), data);
    JSONArray out = new JSONArray();
    for (int k = msgs.size() - 1; k >= 0 && out.size() < pageSize; k--) {
      JSONObject m = msgs.get(k);
      if (m.getString("from").equalsIgnoreCase(fromUid) && (begin <= 0 || m.getLongValue("createTime") < begin)) {
        out.add(wire(m, me, data));
      }
    }
    JSONObject r = ok();
    r.put("messages", out);
    return r;
  }

  /**
   * Marks the messages of a conversation up to msgId (all when 0) as read by me, with the time; returns the id of
   * the newest message so marked, or null.
   */
  private static String markRead(String me, String partner, long msgId, StubData data) {
    long now = System.currentTimeMillis();
    String last = null;
    for (JSONObject m : messagesOf(me, partner, data)) {
      if ((msgId <= 0 || m.getLongValue("msgId") <= msgId) && !contains(m.getJSONArray("readBy"), me)) {
        last = m.getString("msgId");
        m.getJSONArray("readBy").add(me);
        JSONObject readAt = m.getJSONObject("readAt");
        if (readAt == null) {
          readAt = new JSONObject(true);
          m.put("readAt", readAt);
        }
        readAt.put(me.toLowerCase(), now);
      }
    }
    return last;
  }

  private static JSONObject sendMessage(String me, JSONObject req, StubData data) {
    if (me == null) {
      return fail("not logged in");
    }
    String chatType = "groupchat".equals(req.getString("type")) ? "groupchat" : "chat";
    Object stored = ChatService.store(data, chatType, me, req.getString("partnerJid"), req.getString("msgType"),
        req.getString("messageBody"), req.getString("biztype"), req.getString("threadId"), req.getString("localId"));
    JSONObject r = ok();
    JSONObject status = new JSONObject(true);
    if (stored instanceof JSONObject) {
      JSONObject m = (JSONObject) stored;
      status.put("code", 0);
      status.put("msg", "ok");
      r.put("msgId", m.getString("msgId"));
      r.put("msgCreateTime", m.getString("createTime"));
      ChatService service = ChatService.current;
      if (service != null) {
        service.deliver(m, "http");
      }
    } else {
      status.put("code", stored);
      status.put("msg", ((Integer) stored) == 1 ? "not a member of the group" : "unknown partner");
    }
    r.put("status", status);
    return r;
  }

  // ---------------------------------------------------------------- groups and users

  private static JSONObject memberWire(JSONObject m, StubData data) {
    JSONObject u = ChatService.user(data, m.getString("uid"));
    JSONObject w = new JSONObject(true);
    w.put("userJid", m.getString("uid").toLowerCase()); // jids are lower case, as an XMPP server keeps them
    w.put("username", u.getString("nick"));
    w.put("nickName", m.getString("nickName") == null || m.getString("nickName").isEmpty() ? u.getString("nick") : m.getString("nickName"));
    w.put("avatar", u.getString("avatar"));
    w.put("isBlock", false);
    w.put("role", m.getIntValue("role"));
    w.put("sortNo", m.getIntValue("sortNo"));
    w.put("status", m.getIntValue("status"));
    w.put("createAt", m.getLongValue("createAt"));
    return w;
  }

  private static JSONObject partnerDetail(String me, JSONObject req, StubData data) {
    JSONObject g = ChatService.group(data, req.getString("partnerId"));
    if (g == null) {
      return fail("no such group");
    }
    int size = req.getIntValue("size") <= 0 ? 20 : req.getIntValue("size");
    JSONArray members = new JSONArray();
    int count = 0;
    for (Object o : g.getJSONArray("members")) {
      JSONObject m = (JSONObject) o;
      if (m.getIntValue("status") == 1) {
        count++;
        if (members.size() < size) {
          members.add(memberWire(m, data));
        }
      }
    }
    JSONObject info = new JSONObject(true);
    info.put("name", g.getString("name"));
    info.put("gtype", g.getString("gtype"));
    info.put("memberNum", count);
    info.put("avatar", g.getString("avatar"));
    info.put("summary", g.getString("summary"));
    info.put("bulletinText", g.getString("bulletin"));
    info.put("bulletinTitle", g.getString("bulletinTitle"));
    info.put("extPropertys", new JSONObject());
    info.put("buType", g.getString("buType"));
    info.put("isPush", g.getBooleanValue("isPush"));
    JSONObject mine = ChatService.member(g, me);
    JSONObject setting = new JSONObject(true);
    setting.put("nickName", mine == null ? "" : mine.getString("nickName"));
    setting.put("isBlock", setting(data, me, g.getString("gid")).getBooleanValue("isBlock") ? 1 : 0);
    JSONObject r = ok();
    r.put("groupInfo", info);
    r.put("partnerSetting", setting);
    r.put("groupMembers", members);
    return r;
  }

  private static JSONObject groupMembers(JSONObject req, StubData data) {
    JSONObject g = ChatService.group(data, ChatService.bare(req.getString("groupJid")));
    if (g == null) {
      return fail("no such group");
    }
    JSONObject paging = req.getJSONObject("paging");
    int pageIndex = paging == null || paging.getIntValue("pageIndex") <= 0 ? 1 : paging.getIntValue("pageIndex");
    int pageSize = paging == null || paging.getIntValue("pageSize") <= 0 ? 100 : paging.getIntValue("pageSize");
    List<JSONObject> all = new ArrayList<>();
    for (Object o : g.getJSONArray("members")) {
      all.add(memberWire((JSONObject) o, data));
    }
    JSONArray page = new JSONArray();
    for (int i = (pageIndex - 1) * pageSize; i < all.size() && i < pageIndex * pageSize; i++) {
      page.add(all.get(i));
    }
    JSONObject result = new JSONObject(true);
    result.put("pageCount", (all.size() + pageSize - 1) / pageSize);
    result.put("totalCount", all.size());
    JSONObject r = ok();
    r.put("pageResult", result);
    r.put("members", page);
    return r;
  }

  private static JSONObject partnerInfo(String me, JSONObject req, StubData data) {
    String partner = req.getString("partnerJid");
    JSONObject r = ok();
    JSONObject g = ChatService.group(data, partner);
    if (g != null) {
      r.put("avatar", g.getString("avatar"));
      r.put("name", g.getString("name"));
    } else {
      JSONObject u = ChatService.user(data, partner);
      r.put("avatar", u.getString("avatar"));
      r.put("name", u.getString("nick"));
    }
    r.put("isBlock", setting(data, me, partner).getBooleanValue("isBlock"));
    return r;
  }

  /** Group API: members leave (a member removing itself) or are removed by the group owner. */
  private static Object kick(String gid, JSONObject req, StubData data) {
    JSONObject g = ChatService.group(data, gid);
    String kicker = req.getString("kicker");
    JSONObject k = ChatService.member(g, kicker);
    JSONArray members = req.getJSONArray("members");
    if (k == null || members == null) {
      return null;
    }
    for (Object o : members) {
      String uid = String.valueOf(o);
      if (!uid.equalsIgnoreCase(kicker) && k.getIntValue("role") != 1) {
        return null;
      }
    }
    for (Object o : members) {
      JSONObject m = ChatService.member(g, String.valueOf(o));
      if (m != null) {
        m.put("status", 2);
      }
    }
    JSONObject r = new JSONObject(true);
    r.put("code", 0);
    return r;
  }

  // ---------------------------------------------------------------- threads

  private static JSONObject createThread(JSONObject req, StubData data) {
    JSONObject t = req.getJSONObject("thread");
    if (t == null) {
      return fail("thread missing");
    }
    JSONObject stored = new JSONObject(true);
    stored.putAll(t);
    if (stored.getString("threadId") == null || stored.getString("threadId").isEmpty()) {
      stored.put("threadId", "t" + data.nextId());
    }
    data.array("im", "threads").add(stored);
    JSONObject r = ok();
    r.put("threadId", stored.getString("threadId"));
    return r;
  }

  private static JSONObject thread(String threadId, StubData data) {
    for (Object o : data.array("im", "threads")) {
      JSONObject t = (JSONObject) o;
      if (t.getString("threadId").equals(threadId)) {
        JSONObject r = ok();
        JSONObject out = new JSONObject(true);
        out.putAll(t);
        Object ext = t.get("extPropertys");
        out.put("extPropertys", ext == null ? "" : ext.toString());
        r.put("thread", out);
        return r;
      }
    }
    return fail("no such thread");
  }

  // ---------------------------------------------------------------- counsel

  /**
   * startCounsel: the caller's counsel group (gtype 1110) with the desk of the request's buType (im "counselDesks":
   * name, avatar, agents) about the order in orderInfo; made at the first request (code 200), found again after
   * (302).
   */
  private static JSONObject startCounsel(String me, JSONObject req, StubData data) {
    JSONObject status = new JSONObject(true);
    JSONObject r = ok();
    r.put("status", status);
    JSONObject desk = null;
    for (Object o : data.array("im", "counselDesks")) {
      if (((JSONObject) o).getString("buType").equalsIgnoreCase(req.getString("buType"))) {
        desk = (JSONObject) o;
      }
    }
    if (me == null || desk == null) {
      status.put("code", me == null ? "401" : "404");
      status.put("msg", me == null ? "not logged in" : "no counsel for " + req.getString("buType"));
      return r;
    }
    String order = String.valueOf(req.getString("orderInfo"));
    JSONObject g = null;
    for (Object o : data.array("im", "groups")) {
      JSONObject c = (JSONObject) o;
      if ("1110".equals(c.getString("gtype")) && desk.getString("buType").equals(c.getString("buType"))
          && order.equals(c.getString("orderInfo")) && ChatService.member(c, me) != null) {
        g = c;
      }
    }
    status.put("code", g == null ? "200" : "302");
    if (g == null) {
      long now = System.currentTimeMillis();
      g = new JSONObject(true);
      g.put("gid", String.valueOf(data.nextId()));
      g.put("name", desk.getString("name"));
      g.put("gtype", "1110");
      g.put("avatar", desk.getString("avatar"));
      g.put("buType", desk.getString("buType"));
      g.put("summary", "");
      g.put("bulletinTitle", "");
      g.put("bulletin", "");
      g.put("isPush", true);
      g.put("createAt", now);
      g.put("orderInfo", order);
      JSONArray members = new JSONArray();
      List<Object> uids = new ArrayList<>(desk.getJSONArray("agents"));
      uids.add(me);
      for (Object uid : uids) {
        ChatService.addMember(members, uid, uid.equals(me) ? 3 : 1);
      }
      g.put("members", members);
      data.array("im", "groups").add(g);
    }
    JSONArray members = new JSONArray();
    for (Object o : g.getJSONArray("members")) {
      JSONObject m = (JSONObject) o;
      JSONObject u = ChatService.user(data, m.getString("uid"));
      JSONObject w = new JSONObject(true);
      w.put("state", m.getIntValue("status"));
      w.put("valid", m.getIntValue("status"));
      w.put("role", m.getIntValue("role"));
      w.put("opNum", m.getIntValue("role") == 1 ? m.getString("uid") : "");
      w.put("jid", m.getString("uid").toLowerCase() + "@" + domain(data));
      w.put("uid", m.getString("uid"));
      w.put("name", u.getString("nick"));
      w.put("avatar", u.getString("avatar"));
      members.add(w);
    }
    JSONObject group = new JSONObject(true);
    group.put("gid", g.getLongValue("gid"));
    group.put("members", members);
    JSONObject c = new JSONObject(true);
    c.put("cid", g.getLongValue("gid"));
    c.put("userCount", members.size());
    c.put("name", g.getString("name"));
    c.put("avatar", g.getString("avatar"));
    c.put("partnerJid", g.getString("gid"));
    c.put("threadId", "");
    c.put("chatType", "groupchat");
    c.put("buType", g.getString("buType"));
    c.put("gType", 1110);
    c.put("group", group);
    r.put("conversation", c);
    return r;
  }

  // ---------------------------------------------------------------- nick names, POIs, upload

  private static JSONObject recommendNick(int size, StubData data) {
    JSONArray names = new JSONArray();
    for (Object o : data.array("im", "nickSuggestions")) {
      String n = String.valueOf(o);
      boolean taken = false;
      for (Object u : data.array("im", "users")) {
        taken |= n.equals(((JSONObject) u).getString("nick"));
      }
      if (!taken && names.size() < (size <= 0 ? 4 : size)) {
        names.add(n);
      }
    }
    JSONObject r = ok();
    r.put("nickNameList", names);
    return r;
  }

  private static JSONObject submitNick(String me, String nick, StubData data) {
    JSONObject r = ok();
    if (me == null || nick == null || nick.trim().isEmpty()) {
      r.put("reasonCode", 2);
      r.put("msg", "昵称不能为空");
      return r;
    }
    for (Object o : data.array("im", "users")) {
      JSONObject u = (JSONObject) o;
      if (nick.equals(u.getString("nick")) && !u.getString("uid").equalsIgnoreCase(me)) {
        r.put("reasonCode", 1);
        r.put("msg", "昵称已存在，换一个吧");
        return r;
      }
    }
    JSONObject u = ChatService.user(data, me);
    if (!data.array("im", "users").contains(u)) {
      data.array("im", "users").add(u);
    }
    u.put("nick", nick);
    r.put("reasonCode", 0);
    r.put("msg", "");
    return r;
  }

  private static JSONObject searchPoi(JSONObject req, StubData data) {
    double lat = req.getDoubleValue("latitude");
    double lon = req.getDoubleValue("longitude");
    String keyword = req.getString("keyword");
    List<JSONObject> pois = new ArrayList<>();
    for (Object o : data.array("im", "pois")) {
      JSONObject p = (JSONObject) o;
      if (keyword == null || keyword.isEmpty() || p.getString("name").contains(keyword) || p.getString("formattedAddress").contains(keyword)) {
        pois.add(p);
      }
    }
    pois.sort(Comparator.comparingDouble(p -> Math.hypot(p.getDoubleValue("lat") - lat, p.getDoubleValue("lon") - lon)));
    JSONObject r = ok();
    if (!pois.isEmpty()) {
      JSONObject nearest = pois.get(0);
      JSONObject current = new JSONObject(true);
      current.put("lat", lat);
      current.put("lon", lon);
      current.put("placeId", nearest.getString("placeId"));
      current.put("formattedAddress", nearest.getString("formattedAddress"));
      current.put("vicinity", nearest.getString("vicinity"));
      r.put("currentAddress", current);
    }
    r.put("poiList", new JSONArray(new ArrayList<Object>(pois)));
    r.put("haveNextPage", false);
    r.put("baiduPageNo", req.getIntValue("baiduPageNo"));
    r.put("googleNextPageToken", "");
    return r;
  }

  /**
   * Upload service: a token, then the file in one or more chunks; answers the file's address, where the file's bytes
   * are then served (an image also under its thumbnail names, name_W_540_0.jpg and the like, unscaled; a voice also
   * under its .amr name, which the receiving app fetches).
   */
  private static Object upload(String path, JSONObject req, StubData data) {
    String kind = path.startsWith("/image/") ? "image" : "voice";
    if (path.contains("/v1/files/")) {
      String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("_[WR]_\\d+_\\d+(\\.\\w+)$", "$1");
      name = "voice".equals(kind) ? name.replaceFirst("\\.amr$", ".aac") : name;
      for (Object o : data.array("im", "files")) {
        if (((JSONObject) o).getString("url").endsWith("/" + kind + "/v1/files/" + name)) {
          return ((JSONObject) o).get("bytes");
        }
      }
      return null;
    }
    if (path.endsWith("/gettoken")) {
      String token = "tk" + data.nextId();
      data.array("im", "uploadTokens").add(token);
      return token;
    }
    String token = req.getString("token");
    if (token == null || !data.array("im", "uploadTokens").contains(token)) {
      return null;
    }
    if (path.endsWith("/getoffset")) {
      return "0";
    }
    if (path.endsWith("/upload")) {
      String name = token + ("image".equals(kind) ? ".jpg" : ".aac");
      JSONObject file = new JSONObject(true);
      file.put("file_name", name);
      file.put("url", "http://files.example/" + kind + "/v1/files/" + name);
      byte[] bytes = (byte[]) req.get("bytes");
      file.put("size", bytes == null ? 0 : bytes.length);
      JSONObject kept = file.clone();
      kept.put("bytes", bytes);
      data.array("im", "files").add(kept);
      return file;
    }
    return null;
  }
}
