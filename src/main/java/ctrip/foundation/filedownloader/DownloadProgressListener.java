package ctrip.foundation.filedownloader;

import java.util.Map;

/** Follows a FileDownloader: bytes done so far and the trace data of its threads. */
public interface DownloadProgressListener {
    void onDownloadSize(int downloadedSize);

    void onSetUbtData(String traceName, Map<String, String> data);
}
