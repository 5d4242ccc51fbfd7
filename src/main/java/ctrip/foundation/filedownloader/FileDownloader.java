package ctrip.foundation.filedownloader;

public class FileDownloader {
}
