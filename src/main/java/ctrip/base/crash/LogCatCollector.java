package ctrip.base.crash;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** The last lines of this process's logcat, attached to a crash report. */
public class LogCatCollector {
    private static final int MAX_LINES = 200;

    /** Reads "logcat -d" (with extra arguments when given); "" when logcat cannot be read. */
    public static String collectLogCat(String[] extraArgs) {
        List<String> cmd = new ArrayList<String>();
        cmd.add("logcat");
        cmd.add("-d");
        cmd.add("-t");
        cmd.add(String.valueOf(MAX_LINES));
        if (extraArgs != null) {
            for (String a : extraArgs) {
                cmd.add(a);
            }
        }
        StringBuilder sb = new StringBuilder();
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();
        } catch (Exception e) {
            return "";
        }
        return sb.toString();
    }
}
