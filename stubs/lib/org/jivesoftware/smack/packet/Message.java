// Stand-in for the chat client library (a Smack 4.2 fork) used by the IM service; small working replacement written from its callers.
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.XmlElement;

/**
 * A chat message. Besides the standard types the chat service uses its own: send (a message the
 * client hands to the server), send_result (the server's ack of a send), input_state (typing),
 * sys_muc and sys_mam (group and single system notices). A delivered message also carries the
 * attributes msgtype, localid, createtime, threadid, biztype, tip and ts.
 */
public class Message extends Stanza {

    public enum Type {
        normal, chat, groupchat, headline, error, send, send_result, input_state, sys_muc, sys_mam;

        public static Type fromString(String value) {
            if (value == null) {
                return normal;
            }
            try {
                return Type.valueOf(value);
            } catch (IllegalArgumentException e) {
                return normal;
            }
        }
    }

    private Type type = Type.normal;
    private String body;
    private String msgType;
    private String localId;
    private String createTime;
    private String threadId;
    private String bizType;
    private String tip;
    private String ts;

    public Message() {
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type == null ? Type.normal : type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getLocalId() {
        return localId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getBizType() {
        return bizType;
    }

    public String getTip() {
        return tip;
    }

    public String getTs() {
        return ts;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder("<message");
        appendCommonAttributes(sb);
        sb.append(" type=\"").append(type.name()).append('"');
        appendAttr(sb, "msgtype", msgType);
        appendAttr(sb, "localid", localId);
        appendAttr(sb, "createtime", createTime);
        appendAttr(sb, "threadid", threadId);
        appendAttr(sb, "biztype", bizType);
        appendAttr(sb, "tip", tip);
        appendAttr(sb, "ts", ts);
        sb.append('>');
        if (body != null) {
            sb.append("<body>").append(XmlElement.escape(body)).append("</body>");
        }
        return sb.append("</message>").toString();
    }

    private static void appendAttr(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append(' ').append(name).append("=\"").append(XmlElement.escape(value)).append('"');
        }
    }

    public static Message fromXml(XmlElement element) {
        Message message = new Message();
        message.readCommonAttributes(element);
        message.type = Type.fromString(element.attr("type"));
        message.body = element.childText("body");
        message.msgType = element.attr("msgtype");
        message.localId = element.attr("localid");
        message.createTime = element.attr("createtime");
        message.threadId = element.attr("threadid");
        message.bizType = element.attr("biztype");
        message.tip = element.attr("tip");
        message.ts = element.attr("ts");
        return message;
    }
}
