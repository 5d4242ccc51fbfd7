package ctrip.foundation.filedownloader;

public class FileDownloaderManager {
}
