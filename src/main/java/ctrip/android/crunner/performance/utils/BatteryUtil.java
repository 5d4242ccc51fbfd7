package ctrip.android.crunner.performance.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Battery level from the sticky battery broadcast.
 */
public class BatteryUtil {
    private static int lastLevel = -1;
    private static int lastTemperature = -1;
    private static int lastVoltage = -1;

    /** Battery level in percent, or -1 when unknown. */
    public static int getCurrentBattery(Context context) {
        if (context == null) {
            return -1;
        }
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) {
            return -1;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        lastTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        lastVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        lastLevel = (level < 0 || scale <= 0) ? -1 : level * 100 / scale;
        return lastLevel;
    }

    /** The last values read: "level=..%, temperature=.., voltage=..". */
    public static String getBatteryInfo() {
        return "level=" + lastLevel + "%, temperature=" + lastTemperature + ", voltage=" + lastVoltage;
    }
}
