// Stand-in for the chat client library (a Smack 4.2 fork) used by the IM service; small working replacement written from its callers.
package org.jivesoftware.smack.util;

import java.io.IOException;
import java.io.Reader;

/**
 * Cuts an XMPP stream into its pieces: the stream header (an open tag that stays open), each
 * top-level stanza as a complete XML string, and the closing stream tag.
 */
public class StanzaReader {
    public static final String STREAM_END = "</stream:stream>";

    private final Reader reader;

    public StanzaReader(Reader reader) {
        this.reader = reader;
    }

    /**
     * Returns the next top-level piece, or null at end of input. A returned string that starts
     * with "&lt;stream:stream" is a stream header.
     */
    public String next() throws IOException {
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        int c;
        while ((c = reader.read()) != -1) {
            if (sb.length() == 0 && c != '<') {
                continue; // whitespace keep-alives between stanzas
            }
            sb.append((char) c);
            if (c != '>') {
                continue;
            }
            String tag = lastTag(sb);
            if (tag == null) {
                continue;
            }
            if (tag.startsWith("<?") || tag.startsWith("<!--")) {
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
        return null;
    }

    /** The tag that the '>' just read closes, or null when that '>' is inside text or a value. */
    private static String lastTag(StringBuilder sb) {
        int lt = sb.lastIndexOf("<");
        if (lt < 0) {
            return null;
        }
        String tag = sb.substring(lt);
        if (tag.startsWith("<![CDATA[")) {
            return tag.endsWith("]]>") ? "<!--cdata-->" : null;
        }
        if (tag.startsWith("<!--")) {
            return tag.endsWith("-->") ? tag : null;
        }
        // a '>' inside a quoted attribute value does not end the tag
        int quotes = 0;
        char open = 0;
        for (int i = 0; i < tag.length(); i++) {
            char ch = tag.charAt(i);
            if (open == 0 && (ch == '"' || ch == '\'')) {
                open = ch;
                quotes++;
            } else if (ch == open) {
                open = 0;
            }
        }
        return open == 0 ? tag : null;
    }
}
