/*
 * Receives pjsua2 library log entries and writes each message to the app's debug log with a "LOG:"
 * prefix.
 */
package ctrip.android.call.voip;

import ctrip.foundation.util.LogUtil;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;

public class VoIPLogWriter extends LogWriter
{

    @Override
    public void write(LogEntry entry) {
        LogUtil.d("LOG:" + entry.getMsg());


    }

    public static void e(String msg, Throwable e)
    {
    }

    public static void e(String msg)
    {
    }

    public static void d(String msg)
    {
    }
}
