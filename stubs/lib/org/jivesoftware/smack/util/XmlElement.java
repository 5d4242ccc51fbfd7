// Stand-in for the chat client library (a Smack 4.2 fork) used by the IM service; small working replacement written from its callers.
package org.jivesoftware.smack.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A parsed XML element (name, attributes, text, children) and the small parser and escaper the
 * stanza stream needs. Namespaced names are kept as written (e.g. "stream:features").
 */
public class XmlElement {
    public final String name;
    public final Map<String, String> attributes = new LinkedHashMap<String, String>();
    public final List<XmlElement> children = new ArrayList<XmlElement>();
    private final StringBuilder text = new StringBuilder();

    public XmlElement(String name) {
        this.name = name;
    }

    public String attr(String key) {
        return attributes.get(key);
    }

    public String getText() {
        return text.toString();
    }

    public XmlElement child(String childName) {
        for (XmlElement child : children) {
            if (child.name.equals(childName) || child.name.endsWith(":" + childName)) {
                return child;
            }
        }
        return null;
    }

    public String childText(String childName) {
        XmlElement child = child(childName);
        return child == null ? null : child.getText();
    }

    public static String escape(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String unescape(String value) {
        if (value.indexOf('&') < 0) {
            return value;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            int semi;
            if (c == '&' && (semi = value.indexOf(';', i)) > i) {
                String entity = value.substring(i + 1, semi);
                if (entity.equals("lt")) sb.append('<');
                else if (entity.equals("gt")) sb.append('>');
                else if (entity.equals("amp")) sb.append('&');
                else if (entity.equals("quot")) sb.append('"');
                else if (entity.equals("apos")) sb.append('\'');
                else if (entity.startsWith("#x")) sb.appendCodePoint(Integer.parseInt(entity.substring(2), 16));
                else if (entity.startsWith("#")) sb.appendCodePoint(Integer.parseInt(entity.substring(1)));
                else sb.append('&').append(entity).append(';');
                i = semi;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Parses one complete element, e.g. a stanza cut out of the stream. */
    public static XmlElement parse(String xml) {
        int[] pos = {0};
        skipProlog(xml, pos);
        return parseElement(xml, pos);
    }

    /** Parses an opening tag only (as the stream header), ignoring that it is not closed. */
    public static XmlElement parseOpenTag(String tag) {
        int[] pos = {0};
        skipProlog(tag, pos);
        XmlElement element = new XmlElement(readName(tag, pos, 1));
        readAttributes(tag, pos, element);
        return element;
    }

    private static void skipProlog(String xml, int[] pos) {
        while (true) {
            int lt = xml.indexOf('<', pos[0]);
            if (lt < 0) {
                throw new IllegalArgumentException("no element");
            }
            if (xml.startsWith("<?", lt)) {
                pos[0] = xml.indexOf("?>", lt) + 2;
            } else {
                pos[0] = lt;
                return;
            }
        }
    }

    private static String readName(String xml, int[] pos, int skip) {
        int start = pos[0] + skip;
        int i = start;
        while (i < xml.length() && " \t\r\n/>".indexOf(xml.charAt(i)) < 0) {
            i++;
        }
        pos[0] = i;
        return xml.substring(start, i);
    }

    /** Reads attributes up to '>' or '/>'; returns true when the tag closes itself. */
    private static boolean readAttributes(String xml, int[] pos, XmlElement element) {
        int i = pos[0];
        while (i < xml.length()) {
            char c = xml.charAt(i);
            if (c == '>') {
                pos[0] = i + 1;
                return false;
            }
            if (c == '/' && i + 1 < xml.length() && xml.charAt(i + 1) == '>') {
                pos[0] = i + 2;
                return true;
            }
            if (Character.isWhitespace(c)) {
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
            element.attributes.put(key, unescape(xml.substring(q + 1, end)));
            i = end + 1;
        }
        pos[0] = i;
        return false;
    }

    private static XmlElement parseElement(String xml, int[] pos) {
        XmlElement element = new XmlElement(readName(xml, pos, 1));
        if (readAttributes(xml, pos, element)) {
            return element;
        }
        while (pos[0] < xml.length()) {
            int lt = xml.indexOf('<', pos[0]);
            if (lt < 0) {
                break;
            }
            if (lt > pos[0]) {
                element.text.append(unescape(xml.substring(pos[0], lt)));
            }
            if (xml.startsWith("</", lt)) {
                pos[0] = xml.indexOf('>', lt) + 1;
                return element;
            } else if (xml.startsWith("<![CDATA[", lt)) {
                int end = xml.indexOf("]]>", lt);
                element.text.append(xml, lt + 9, end);
                pos[0] = end + 3;
            } else if (xml.startsWith("<!--", lt)) {
                pos[0] = xml.indexOf("-->", lt) + 3;
            } else {
                pos[0] = lt;
                element.children.add(parseElement(xml, pos));
            }
        }
        return element;
    }
}
