package ctrip.foundation.util;

import java.util.Locale;

public class StringUtil {

    public static boolean emptyOrNull(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Checks required fields: pairs of {value, fieldName}. Returns true when all are filled;
     * otherwise appends the missing field names to msg and returns false.
     */
    public static boolean checkEmptyOrNull(String[][] requiredFields, StringBuilder msg) {
        boolean empty = false;
        if (requiredFields == null) {
            return true;
        }
        for (String[] field : requiredFields) {
            if (field == null || field.length == 0) {
                continue;
            }
            if (emptyOrNull(field[0])) {
                empty = true;
                if (msg != null) {
                    if (msg.length() > 0) {
                        msg.append(",");
                    }
                    msg.append(field.length > 1 ? field[1] : "");
                }
            }
        }
        return !empty;
    }

    /** Doubles single quotes so the value can stand in a quoted SQL literal. */
    public static String escapeSql(String str) {
        if (str == null) {
            return "";
        }
        return str.replace("'", "''");
    }

    /** 1 when the string is all digits, else 0. */
    public static int isNumString(String str) {
        if (emptyOrNull(str)) {
            return 0;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return 0;
            }
        }
        return 1;
    }

    /** The number, or -1 when the string is empty or not a number. */
    public static int toInt(String str) {
        if (emptyOrNull(str)) {
            return -1;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String replaceStr(String str, String target, String replacement) {
        if (str == null || target == null || replacement == null) {
            return str;
        }
        return str.replace(target, replacement);
    }

    public static boolean isCtripURL(String url) {
        if (emptyOrNull(url)) {
            return false;
        }
        String lower = url.toLowerCase(Locale.US);
        return lower.startsWith("ctrip://") || lower.startsWith("ctripglobal://");
    }

    /** Call/talk duration in seconds as mm:ss (hh:mm:ss past an hour). */
    public static String getTalkTime(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
