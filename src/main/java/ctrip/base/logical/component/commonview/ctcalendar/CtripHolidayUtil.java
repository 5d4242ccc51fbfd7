package ctrip.base.logical.component.commonview.ctcalendar;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ctrip.foundation.FoundationContextHolder;

/**
 * Public holidays and make-up working days from the mobile config ("Holiday" category, JSON
 * {"holiday":["yyyyMMdd",...],"workday":["yyyyMMdd",...]}), kept in preferences, so the calendar
 * can tag days: 2 rest day, 1 working day, 0 normal.
 */
public class CtripHolidayUtil {
    private static final String PREFS = "CtripHolidayInfo";
    private static final String KEY = "holidayInfo";
    private static final CtripHolidayUtil INSTANCE = new CtripHolidayUtil();
    private Map<String, Integer> dateTypes;

    public static CtripHolidayUtil getInstance() {
        return INSTANCE;
    }

    public synchronized void saveHolidayInfo(JSONObject info) {
        Context context = FoundationContextHolder.context;
        if (context == null || info == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, info.toString()).apply();
        dateTypes = null;
    }

    /** 2 rest day, 1 working day, 0 normal. */
    public synchronized int getDateType(Calendar calendar) {
        if (dateTypes == null) {
            dateTypes = load();
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        f.setTimeZone(calendar.getTimeZone());
        Integer type = dateTypes.get(f.format(calendar.getTime()));
        return type == null ? 0 : type;
    }

    private Map<String, Integer> load() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        Context context = FoundationContextHolder.context;
        if (context == null) {
            return map;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            JSONObject json = new JSONObject(sp.getString(KEY, "{}"));
            JSONArray holidays = json.optJSONArray("holiday");
            for (int i = 0; holidays != null && i < holidays.length(); i++) {
                map.put(holidays.optString(i), 2);
            }
            JSONArray workdays = json.optJSONArray("workday");
            for (int i = 0; workdays != null && i < workdays.length(); i++) {
                map.put(workdays.optString(i), 1);
            }
        } catch (Exception ignored) {
        }
        return map;
    }
}
