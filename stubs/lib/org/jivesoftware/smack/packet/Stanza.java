// Stand-in for the chat client library (a Smack 4.2 fork) used by the IM service; small working replacement written from its callers.
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.XmlElement;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;

/**
 * Base of message, presence and iq stanzas: id, from, to.
 */
public abstract class Stanza {
    private String stanzaId;
    private Jid from;
    private Jid to;

    public String getStanzaId() {
        return stanzaId;
    }

    public void setStanzaId(String stanzaId) {
        this.stanzaId = stanzaId;
    }

    public Jid getFrom() {
        return from;
    }

    public void setFrom(Jid from) {
        this.from = from;
    }

    public Jid getTo() {
        return to;
    }

    public void setTo(Jid to) {
        this.to = to;
    }

    /** The stanza in its wire form. */
    public abstract String toXML();

    protected void appendCommonAttributes(StringBuilder sb) {
        if (stanzaId != null) {
            sb.append(" id=\"").append(XmlElement.escape(stanzaId)).append('"');
        }
        if (to != null) {
            sb.append(" to=\"").append(XmlElement.escape(to.toString())).append('"');
        }
        if (from != null) {
            sb.append(" from=\"").append(XmlElement.escape(from.toString())).append('"');
        }
    }

    protected void readCommonAttributes(XmlElement element) {
        stanzaId = element.attr("id");
        if (element.attr("to") != null) {
            to = JidCreate.from(element.attr("to"));
        }
        if (element.attr("from") != null) {
            from = JidCreate.from(element.attr("from"));
        }
    }

    @Override
    public String toString() {
        return toXML();
    }
}
