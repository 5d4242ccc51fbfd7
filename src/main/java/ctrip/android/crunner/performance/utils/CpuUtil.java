package ctrip.android.crunner.performance.utils;

import android.os.Process;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * This process's CPU use since the previous call, in percent of one core.
 */
public class CpuUtil {
    private static long lastProcessTicks = -1;
    private static long lastUptime = -1;

    public static double getMyProcessCpuUsage() {
        long ticks = readProcessTicks();
        long uptime = SystemClock.elapsedRealtime();
        double usage = 0;
        if (ticks >= 0 && lastProcessTicks >= 0 && uptime > lastUptime) {
            // clock ticks are 1/100 s
            usage = (ticks - lastProcessTicks) * 10.0 * 100 / (uptime - lastUptime);
        }
        lastProcessTicks = ticks;
        lastUptime = uptime;
        return usage;
    }

    private static long readProcessTicks() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + Process.myPid() + "/stat"));
            String line = reader.readLine();
            if (line == null) {
                return -1;
            }
            String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
            // utime and stime are fields 14 and 15 of the stat line (11 and 12 after the name)
            return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
        } catch (Exception e) {
            return -1;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
