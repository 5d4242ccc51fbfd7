// Stand-in for the chat (XMPP) service the IM part connects to: plain-socket XMPP with the chat app's own message
// types (send, send_result, input_state), SASL PLAIN login against the users in the data, routing and storing.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat service. A client opens an XMPP stream, logs in with SASL PLAIN (user id and either the chat password
 * in im.json or a sign-in ticket the sign-in service issued), binds a resource, and then:
 * <ul>
 *   <li>sends {@code <message type="send">} whose body is {chattype, biztype, localid, msg, msgtype, threadid}:
 *   the service stores the message (see {@link #store}), answers {@code send_result} with the same stanza id
 *   and {error, tid, create_time, chattype}, and delivers it as type chat (to the partner) or groupchat (to the
 *   other members) with the attributes msgtype, localid, createtime, threadid, biztype and the inner msg as body;
 *   <li>sends {@code input_state}: relayed to the partner;
 *   <li>pings: answered.
 * </ul>
 * Messages live in the "im" part of {@link StubData} ("messages"), where the HTTP history endpoints
 * ({@link ImHandlers}) read them.
 */
public class ChatService {

  /** The running service, for messages that arrive over HTTP (the send fallback). */
  static volatile ChatService current;

  private final StubData data;
  private final Map<String, List<Conn>> online = new ConcurrentHashMap<>();
  private ServerSocket server;
  private volatile boolean running;

  public ChatService(StubData data) {
    this.data = data;
  }

  public int start(int port) throws IOException {
    server = new ServerSocket();
    server.setReuseAddress(true);
    server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    running = true;
    current = this;
    Thread acceptor = new Thread(() -> {
      while (running) {
        try {
          Socket s = server.accept();
          Thread t = new Thread(new Conn(s)::run, "chat-conn");
          t.setDaemon(true);
          t.start();
        } catch (IOException e) {
          if (running) {
            HttpGateway.log("chat accept failed: " + e);
          }
        }
      }
    }, "chat-accept");
    acceptor.setDaemon(true);
    acceptor.start();
    return server.getLocalPort();
  }

  public void stop() {
    running = false;
    if (current == this) {
      current = null;
    }
    try {
      server.close();
    } catch (IOException ignored) {
    }
    for (List<Conn> conns : online.values()) {
      for (Conn c : conns) {
        c.close();
      }
    }
    online.clear();
  }

  /** Whether the user has a logged-in chat connection. */
  public boolean isOnline(String uid) {
    List<Conn> conns = online.get(uid.toLowerCase());
    return conns != null && !conns.isEmpty();
  }

  // ---------------------------------------------------------------- store (shared with ImHandlers)

  /** A user's chat profile (im.json users, else the sign-in users' nickname), never null. */
  static JSONObject user(StubData data, String uid) {
    for (Object o : data.array("im", "users")) {
      JSONObject u = (JSONObject) o;
      if (u.getString("uid").equalsIgnoreCase(uid)) {
        return u;
      }
    }
    JSONObject u = new JSONObject(true);
    u.put("uid", uid);
    u.put("nick", "");
    u.put("avatar", "");
    for (Object o : data.array("call", "users")) {
      JSONObject c = (JSONObject) o;
      if (uid.equalsIgnoreCase(c.getString("userID"))) {
        u.put("nick", c.getString("nickname"));
      }
    }
    return u;
  }

  static JSONObject group(StubData data, String gid) {
    for (Object o : data.array("im", "groups")) {
      JSONObject g = (JSONObject) o;
      if (g.getString("gid").equalsIgnoreCase(gid)) {
        return g;
      }
    }
    return null;
  }

  /** The member entry of uid in the group, null when uid is not (or no longer) in it. */
  /** Adds a group member record (as kept in im "groups") with the next sort number. */
  static void addMember(JSONArray members, Object uid, int role) {
    JSONObject m = new JSONObject(true);
    m.put("uid", uid);
    m.put("role", role);
    m.put("nickName", "");
    m.put("createAt", System.currentTimeMillis());
    m.put("sortNo", members.size() + 1);
    m.put("status", 1);
    members.add(m);
  }

  static JSONObject member(JSONObject group, String uid) {
    if (group == null) {
      return null;
    }
    for (Object o : group.getJSONArray("members")) {
      JSONObject m = (JSONObject) o;
      if (m.getString("uid").equalsIgnoreCase(uid) && m.getIntValue("status") == 1) {
        return m;
      }
    }
    return null;
  }

  /** Checks a login: the chat password, or an unexpired sign-in ticket of that user. */
  static boolean authenticate(StubData data, String uid, String password) {
    if (uid == null || uid.isEmpty() || password == null) {
      return false;
    }
    synchronized (data) {
      for (Object o : data.array("im", "users")) {
        JSONObject u = (JSONObject) o;
        if (u.getString("uid").equalsIgnoreCase(uid) && password.equals(u.getString("password"))) {
          return true;
        }
      }
      return uidForTicket(data, password) != null && uidForTicket(data, password).equalsIgnoreCase(uid);
    }
  }

  /** The user a sign-in ticket belongs to, or null. */
  static String uidForTicket(StubData data, String ticket) {
    if (ticket == null || ticket.isEmpty()) {
      return null;
    }
    for (Object o : data.array("call", "sessions")) {
      JSONObject s = (JSONObject) o;
      if (ticket.equals(s.getString("ticket"))) {
        return s.getString("userID");
      }
    }
    return null;
  }

  /**
   * Stores a message and returns it, or returns an error code (Integer): 1 sender not in the group, 4 unknown
   * partner. chatType is "chat" or "groupchat"; to is the partner's uid or the group id.
   */
  public static Object store(StubData data, String chatType, String from, String to, String msgtype, String body,
      String bizType, String threadId, String localId) {
    synchronized (data) {
      if ("groupchat".equals(chatType)) {
        if (member(group(data, to), from) == null) {
          return group(data, to) == null ? 4 : 1;
        }
      } else if (to == null || to.isEmpty()) {
        return 4;
      }
      JSONObject m = new JSONObject(true);
      m.put("msgId", data.nextId());
      m.put("chatType", chatType);
      m.put("from", from);
      m.put("to", "groupchat".equals(chatType) ? group(data, to).getString("gid") : to);
      m.put("msgtype", msgtype == null || msgtype.isEmpty() ? "0" : msgtype);
      m.put("body", body == null ? "" : body);
      m.put("bizType", bizType == null || bizType.isEmpty() ? "0" : bizType);
      m.put("threadId", threadId == null ? "" : threadId);
      m.put("createTime", System.currentTimeMillis());
      m.put("localId", localId == null ? "" : localId);
      JSONArray readBy = new JSONArray();
      readBy.add(from);
      m.put("readBy", readBy);
      data.array("im", "messages").add(m);
      return m;
    }
  }

  /** Delivers a stored message to the partner's (or the other members') connections. */
  void deliver(JSONObject m, String senderResource) {
    List<String> targets = new ArrayList<>();
    boolean group = "groupchat".equals(m.getString("chatType"));
    synchronized (data) {
      if (group) {
        for (Object o : group(data, m.getString("to")).getJSONArray("members")) {
          JSONObject member = (JSONObject) o;
          if (member.getIntValue("status") == 1 && !member.getString("uid").equalsIgnoreCase(m.getString("from"))) {
            targets.add(member.getString("uid"));
          }
        }
      } else {
        targets.add(m.getString("to"));
      }
    }
    for (String uid : targets) {
      List<Conn> conns = online.get(uid.toLowerCase());
      if (conns == null) {
        continue;
      }
      for (Conn c : conns) {
        String from = group
            ? m.getString("to") + "@muc." + c.domain + "/" + m.getString("from")
            : m.getString("from") + "@" + c.domain + "/" + (senderResource == null ? "server" : senderResource);
        StringBuilder sb = new StringBuilder("<message");
        attr(sb, "type", group ? "groupchat" : "chat");
        attr(sb, "id", m.getString("msgId"));
        attr(sb, "from", from);
        attr(sb, "to", uid + "@" + c.domain);
        attr(sb, "msgtype", m.getString("msgtype"));
        attr(sb, "localid", m.getString("localId"));
        attr(sb, "createtime", m.getString("createTime"));
        attr(sb, "threadid", m.getString("threadId"));
        attr(sb, "biztype", m.getString("bizType"));
        sb.append("><body>").append(escape(m.getString("body"))).append("</body></message>");
        c.send(sb.toString());
      }
    }
  }

  /** Tells a sender that the reader has read the single-chat message msgId (a sys_mam notice, msgtype 1021). */
  void pushReadReceipt(String reader, String sender, String msgId) {
    List<Conn> conns = online.get(sender.toLowerCase());
    if (conns == null) {
      return;
    }
    JSONObject body = new JSONObject(true);
    JSONObject content = new JSONObject(true);
    content.put("tid", msgId);
    body.put("content", content);
    for (Conn c : conns) {
      StringBuilder sb = new StringBuilder("<message");
      attr(sb, "type", "sys_mam");
      attr(sb, "id", String.valueOf(data.nextId()));
      attr(sb, "from", reader + "@" + c.domain);
      attr(sb, "to", sender + "@" + c.domain);
      attr(sb, "msgtype", "1021");
      attr(sb, "createtime", String.valueOf(System.currentTimeMillis()));
      sb.append("><body>").append(escape(body.toJSONString())).append("</body></message>");
      c.send(sb.toString());
    }
  }

  private void relayTyping(String fromUid, String toUid, String body) {
    List<Conn> conns = online.get(toUid.toLowerCase());
    if (conns == null) {
      return;
    }
    for (Conn c : conns) {
      StringBuilder sb = new StringBuilder("<message");
      attr(sb, "type", "input_state");
      attr(sb, "from", fromUid + "@" + c.domain);
      attr(sb, "to", toUid + "@" + c.domain);
      sb.append("><body>").append(escape(body)).append("</body></message>");
      c.send(sb.toString());
    }
  }

  // ---------------------------------------------------------------- one client connection

  private class Conn {
    private final Socket socket;
    private Writer out;
    private String uid;
    private String resource = "res";
    private String domain = "localhost";

    Conn(Socket socket) {
      this.socket = socket;
    }

    void run() {
      try {
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        Splitter in = new Splitter(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)));
        if (!openStream(in, false)) {
          return;
        }
        Element auth = Element.parse(in.next());
        String[] creds = new String(Base64.getDecoder().decode(auth.text.toString().trim()), StandardCharsets.UTF_8).split("\u0000", -1);
        String user = creds.length > 1 ? creds[1] : "";
        String password = creds.length > 2 ? creds[2] : "";
        if (!"auth".equals(auth.name) || !authenticate(data, user, password)) {
          send("<failure xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><not-authorized/></failure>");
          HttpGateway.log("chat login refused: " + user);
          close();
          return;
        }
        send("<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"/>");
        if (!openStream(in, true)) {
          return;
        }
        Element bind = Element.parse(in.next());
        Element res = bind.child("bind") == null ? null : bind.child("bind").child("resource");
        if (res != null && res.text.length() > 0) {
          resource = res.text.toString();
        }
        uid = user;
        send("<iq type=\"result\" id=\"" + escape(bind.attrs.get("id")) + "\"><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>"
            + escape(uid + "@" + domain + "/" + resource) + "</jid></bind></iq>");
        online.computeIfAbsent(uid.toLowerCase(), k -> new CopyOnWriteArrayList<>()).add(this);
        HttpGateway.log("chat login: " + uid + "/" + resource);
        String piece;
        while ((piece = in.next()) != null && !piece.equals(Splitter.STREAM_END)) {
          handle(Element.parse(piece));
        }
      } catch (Exception e) {
        if (running && uid != null) {
          HttpGateway.log("chat connection of " + uid + " ended: " + e);
        }
      } finally {
        close();
      }
    }

    private boolean openStream(Splitter in, boolean bound) throws IOException {
      String header = in.next();
      if (header == null || !header.startsWith("<stream:stream")) {
        close();
        return false;
      }
      String to = Element.parseOpenTag(header).attrs.get("to");
      if (to != null && !to.isEmpty()) {
        domain = to;
      }
      send("<?xml version='1.0'?><stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" from=\""
          + escape(domain) + "\" id=\"" + data.nextId() + "\" version=\"1.0\">"
          + (bound
              ? "<stream:features><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/></stream:features>"
              : "<stream:features><mechanisms xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><mechanism>PLAIN</mechanism></mechanisms></stream:features>"));
      return true;
    }

    private void handle(Element e) {
      if ("iq".equals(e.name)) {
        if ("get".equals(e.attrs.get("type")) || "set".equals(e.attrs.get("type"))) {
          send("<iq type=\"result\" id=\"" + escape(e.attrs.get("id")) + "\"/>");
        }
        return;
      }
      if (!"message".equals(e.name)) {
        return;
      }
      String type = e.attrs.get("type");
      String to = bare(e.attrs.get("to"));
      Element bodyEl = e.child("body");
      String body = bodyEl == null ? "" : bodyEl.text.toString();
      if ("input_state".equals(type)) {
        relayTyping(uid, to, body);
      } else if ("send".equals(type)) {
        JSONObject wrapper;
        try {
          wrapper = JSONObject.parseObject(body);
        } catch (Exception ex) {
          wrapper = new JSONObject();
        }
        String chatType = wrapper.getString("chattype") == null ? "chat" : wrapper.getString("chattype");
        Object stored = store(data, chatType, uid, to, wrapper.getString("msgtype"), wrapper.getString("msg"),
            wrapper.getString("biztype"), wrapper.getString("threadid"), wrapper.getString("localid"));
        JSONObject ack = new JSONObject(true);
        ack.put("chattype", chatType);
        if (stored instanceof JSONObject) {
          JSONObject m = (JSONObject) stored;
          ack.put("error", 0);
          ack.put("tid", m.getString("msgId"));
          ack.put("create_time", m.getString("createTime"));
        } else {
          ack.put("error", stored);
          ack.put("tid", "");
          ack.put("create_time", "0");
        }
        StringBuilder sb = new StringBuilder("<message");
        attr(sb, "type", "send_result");
        attr(sb, "id", e.attrs.get("id"));
        attr(sb, "to", uid + "@" + domain + "/" + resource);
        sb.append("><body>").append(escape(ack.toJSONString())).append("</body></message>");
        send(sb.toString());
        if (stored instanceof JSONObject) {
          deliver((JSONObject) stored, resource);
        }
      }
    }

    synchronized void send(String xml) {
      try {
        out.write(xml);
        out.flush();
      } catch (IOException e) {
        close();
      }
    }

    void close() {
      if (uid != null) {
        List<Conn> conns = online.get(uid.toLowerCase());
        if (conns != null) {
          conns.remove(this);
        }
      }
      try {
        socket.close();
      } catch (IOException ignored) {
      }
    }
  }

  /** "uid@domain/res" → "uid". */
  static String bare(String jid) {
    if (jid == null) {
      return "";
    }
    int at = jid.indexOf('@');
    return at < 0 ? jid : jid.substring(0, at);
  }

  private static void attr(StringBuilder sb, String name, String value) {
    if (value != null) {
      sb.append(' ').append(name).append("=\"").append(escape(value)).append('"');
    }
  }

  static String escape(String s) {
    if (s == null) {
      return "";
    }
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
  }

  static String unescape(String s) {
    return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
  }

  // ---------------------------------------------------------------- XML stream reading

  /** Cuts the stream into the header, stanzas and the closing tag. */
  private static class Splitter {
    static final String STREAM_END = "</stream:stream>";
    private final Reader reader;

    Splitter(Reader reader) {
      this.reader = reader;
    }

    String next() throws IOException {
      StringBuilder sb = new StringBuilder();
      int depth = 0;
      boolean inQuote = false;
      char quote = 0;
      int tagStart = -1;
      int c;
      while ((c = reader.read()) != -1) {
        if (sb.length() == 0 && c != '<') {
          continue;
        }
        sb.append((char) c);
        if (tagStart >= 0 && (c == '"' || c == '\'')) {
          if (!inQuote) {
            inQuote = true;
            quote = (char) c;
          } else if (quote == c) {
            inQuote = false;
          }
        }
        if (c == '<' && !inQuote) {
          tagStart = sb.length() - 1;
        } else if (c == '>' && !inQuote && tagStart >= 0) {
          String tag = sb.substring(tagStart);
          tagStart = -1;
          if (tag.startsWith("<?")) {
            if (depth == 0) {
              sb.setLength(0);
            }
            continue;
          }
          if (tag.startsWith("<stream:stream")) {
            return tag;
          }
          if (tag.equals(STREAM_END)) {
            return STREAM_END;
          }
          if (tag.startsWith("</")) {
            depth--;
          } else if (!tag.endsWith("/>")) {
            depth++;
          }
          if (depth == 0) {
            return sb.toString();
          }
        }
      }
      return null;
    }
  }

  /** A parsed element: name, attributes, text, children. */
  private static class Element {
    final String name;
    final Map<String, String> attrs = new LinkedHashMap<>();
    final List<Element> children = new ArrayList<>();
    final StringBuilder text = new StringBuilder();

    Element(String name) {
      this.name = name;
    }

    Element child(String n) {
      for (Element e : children) {
        if (e.name.equals(n)) {
          return e;
        }
      }
      return null;
    }

    static Element parseOpenTag(String tag) {
      int[] pos = {0};
      Element e = new Element(name(tag, pos));
      attributes(tag, pos, e);
      return e;
    }

    static Element parse(String xml) {
      if (xml == null) {
        throw new IllegalArgumentException("stream ended");
      }
      int[] pos = {xml.indexOf('<')};
      return element(xml, pos);
    }

    private static String name(String xml, int[] pos) {
      int start = pos[0] + 1;
      int i = start;
      while (i < xml.length() && " \t\r\n/>".indexOf(xml.charAt(i)) < 0) {
        i++;
      }
      pos[0] = i;
      return xml.substring(start, i);
    }

    private static boolean attributes(String xml, int[] pos, Element e) {
      int i = pos[0];
      while (i < xml.length()) {
        char ch = xml.charAt(i);
        if (ch == '>') {
          pos[0] = i + 1;
          return false;
        }
        if (ch == '/' && i + 1 < xml.length() && xml.charAt(i + 1) == '>') {
          pos[0] = i + 2;
          return true;
        }
        if (Character.isWhitespace(ch)) {
          i++;
          continue;
        }
        int eq = xml.indexOf('=', i);
        String key = xml.substring(i, eq).trim();
        int q = eq + 1;
        while (Character.isWhitespace(xml.charAt(q))) {
          q++;
        }
        char quote = xml.charAt(q);
        int end = xml.indexOf(quote, q + 1);
        e.attrs.put(key, unescape(xml.substring(q + 1, end)));
        i = end + 1;
      }
      pos[0] = i;
      return false;
    }

    private static Element element(String xml, int[] pos) {
      Element e = new Element(name(xml, pos));
      if (attributes(xml, pos, e)) {
        return e;
      }
      while (pos[0] < xml.length()) {
        int lt = xml.indexOf('<', pos[0]);
        if (lt < 0) {
          break;
        }
        if (lt > pos[0]) {
          e.text.append(unescape(xml.substring(pos[0], lt)));
        }
        if (xml.startsWith("</", lt)) {
          pos[0] = xml.indexOf('>', lt) + 1;
          return e;
        }
        pos[0] = lt;
        e.children.add(element(xml, pos));
      }
      return e;
    }
  }
}
