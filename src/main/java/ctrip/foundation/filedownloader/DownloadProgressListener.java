package ctrip.foundation.filedownloader;

public interface DownloadProgressListener {
}
