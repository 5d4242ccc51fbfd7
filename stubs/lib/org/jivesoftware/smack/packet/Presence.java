// Stand-in for the chat client library (a Smack 4.2 fork) used by the IM service; small working replacement written from its callers.
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.XmlElement;

public class Presence extends Stanza {

    public enum Type {
        available, unavailable
    }

    private final Type type;

    public Presence(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder("<presence");
        appendCommonAttributes(sb);
        if (type != Type.available) {
            sb.append(" type=\"").append(type.name()).append('"');
        }
        return sb.append("/>").toString();
    }

    public static Presence fromXml(XmlElement element) {
        Presence presence = new Presence("unavailable".equals(element.attr("type")) ? Type.unavailable : Type.available);
        presence.readCommonAttributes(element);
        return presence;
    }
}
