package ctrip.android.crunner.log.logcat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads lines from a running "logcat" process.
 */
public class LogcatReader {
    private final Process process;
    private final BufferedReader reader;

    LogcatReader(Process process) {
        this.process = process;
        this.reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
    }

    /** The next log line, or null when logcat has ended. */
    public String readLine() throws IOException {
        return reader.readLine();
    }

    public void killQuietly() {
        try {
            reader.close();
        } catch (IOException ignored) {
        }
        process.destroy();
    }
}
