// Stand-in for the chat client library (a Smack 4.2 fork) used by the IM service; small working replacement written from its callers.
package org.jivesoftware.smack.packet.id;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class StanzaIdUtil {
    private static final String PREFIX;
    private static final AtomicLong ID = new AtomicLong();

    static {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        PREFIX = sb.append('-').toString();
    }

    public static String newStanzaId() {
        return PREFIX + ID.incrementAndGet();
    }
}
