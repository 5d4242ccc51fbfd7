package ctrip.foundation.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {
    /** The exception's full stack trace as text. */
    public static String getExceptionDetailInfor(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
