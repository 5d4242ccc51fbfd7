package ctrip.foundation.filedownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ctrip.foundation.util.FileUtil;

/** Keeps one FileDownloader per URL; downloads are saved under FileUtil.FOLDER/download. */
public class FileDownloaderManager {
    private static final FileDownloaderManager INSTANCE = new FileDownloaderManager();
    private final Map<String, FileDownloader> downloaders = new HashMap<String, FileDownloader>();

    public static FileDownloaderManager getInstance() {
        return INSTANCE;
    }

    public String getSavePath() {
        return FileUtil.FOLDER + "download" + File.separator;
    }

    /** The downloader of this URL, or null when none was started. */
    public synchronized FileDownloader getFileDownloader(String url) {
        return url == null ? null : downloaders.get(url);
    }

    /** The downloader of this URL, created (saving to the download folder) when missing. */
    public synchronized FileDownloader createFileDownloader(String url, String fileName, int threadNum) {
        FileDownloader d = downloaders.get(url);
        if (d == null) {
            d = new FileDownloader(url, new File(getSavePath(), fileName), threadNum);
            downloaders.put(url, d);
        }
        return d;
    }
}
