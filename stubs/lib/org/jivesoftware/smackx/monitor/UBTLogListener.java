// Stand-in for the chat client library (a Smack 4.2 fork) used by the IM service; small working replacement written from its callers.
package org.jivesoftware.smackx.monitor;

import java.util.Map;

public interface UBTLogListener {
    void LogTrace(String name, Map map);

    void LogMonitor(String name, Double value, Map<String, String> tags);
}
