// Stand-in for the chat client library (a Smack 4.2 fork) used by the IM service; small working replacement written from its callers.
package org.jivesoftware.smackx.debugger.android;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Chat connection log: lines go to java.util.logging (level FINE) and, once a directory is set, to xmpp.log in
 * it.
 */
public class Logger {
    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("XMPP");
    private static Logger instance;
    private static String filePath;

    public static synchronized Logger getLogger() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    public static void setFilePath(String path) {
        filePath = path;
    }

    public void wirteLog(String log, Exception e) {
        LOG.log(java.util.logging.Level.FINE, String.valueOf(log), e);
        String dir = filePath;
        if (dir == null) {
            return;
        }
        synchronized (this) {
            try {
                File folder = new File(dir);
                if (!folder.exists() && !folder.mkdirs()) {
                    return;
                }
                FileWriter out = new FileWriter(new File(folder, "xmpp.log"), true);
                try {
                    out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + log
                            + (e != null ? " " + e : "") + "\n");
                } finally {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
