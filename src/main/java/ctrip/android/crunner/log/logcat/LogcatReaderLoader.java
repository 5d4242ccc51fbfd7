package ctrip.android.crunner.log.logcat;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts logcat for this app's log; "recordingMode" reads only new lines (-T 1), otherwise the
 * buffer is dumped first.
 */
public class LogcatReaderLoader {
    private final boolean recordingMode;

    private LogcatReaderLoader(boolean recordingMode) {
        this.recordingMode = recordingMode;
    }

    public static LogcatReaderLoader create(Context context, boolean recordingMode) {
        return new LogcatReaderLoader(recordingMode);
    }

    public LogcatReader loadReader() throws IOException {
        List<String> command = new ArrayList<>();
        command.add("logcat");
        command.add("-v");
        command.add("time");
        if (recordingMode) {
            command.add("-T");
            command.add("1");
        }
        return new LogcatReader(new ProcessBuilder(command).redirectErrorStream(true).start());
    }
}
