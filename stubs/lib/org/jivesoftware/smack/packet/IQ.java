// Stand-in for the chat client library (a Smack 4.2 fork) used by the IM service; small working replacement written from its callers.
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.XmlElement;

/**
 * An info/query stanza with a raw child payload (bind, ping).
 */
public class IQ extends Stanza {

    public enum Type {
        get, set, result, error
    }

    private Type type = Type.get;
    private String childXml;
    private XmlElement element;

    public IQ(Type type, String childXml) {
        this.type = type;
        this.childXml = childXml;
    }

    public Type getType() {
        return type;
    }

    /** The parsed element this iq came from (null for one built locally). */
    public XmlElement getElement() {
        return element;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder("<iq");
        appendCommonAttributes(sb);
        sb.append(" type=\"").append(type.name()).append("\">");
        if (childXml != null) {
            sb.append(childXml);
        }
        return sb.append("</iq>").toString();
    }

    public static IQ fromXml(XmlElement element) {
        Type type;
        try {
            type = Type.valueOf(element.attr("type"));
        } catch (Exception e) {
            type = Type.error;
        }
        IQ iq = new IQ(type, null);
        iq.readCommonAttributes(element);
        iq.element = element;
        return iq;
    }
}
