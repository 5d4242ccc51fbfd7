package ctrip.foundation.filedownloader;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ctrip.foundation.util.LogUtil;

/**
 * Downloads one URL into a file with several DownloadThreads, each fetching one byte range.
 * State is "DOWNLOADING" while it runs, then "FINISHED" or "FAILED".
 */
public class FileDownloader {
    private final String url;
    private final File saveFile;
    private final int threadNum;
    private final ArrayList<DownloadProgressListener> listeners = new ArrayList<DownloadProgressListener>();
    private final Map<Integer, Integer> threadProgress = new HashMap<Integer, Integer>();
    private volatile String state = "IDLE";
    private volatile boolean notFinish = true;
    private int downloadSize;
    private int fileSize;

    public FileDownloader(String url, File saveFile, int threadNum) {
        this.url = url;
        this.saveFile = saveFile;
        this.threadNum = Math.max(1, threadNum);
    }

    public String getState() {
        return state;
    }

    public synchronized ArrayList<DownloadProgressListener> getListener() {
        return new ArrayList<DownloadProgressListener>(listeners);
    }

    public synchronized void addListener(DownloadProgressListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Marks whether the downloaded file still waits to be used (false once it was taken). */
    public void setNotFinish(boolean notFinish) {
        this.notFinish = notFinish;
    }

    /** Records the bytes one thread has done within its range. */
    public synchronized void update(int threadId, int downLength) {
        threadProgress.put(threadId, downLength);
    }

    /** Adds freshly downloaded bytes to the total and reports it. */
    public synchronized void append(int size) {
        downloadSize += size;
        for (DownloadProgressListener l : listeners) {
            l.onDownloadSize(downloadSize);
        }
    }

    /** Runs the download on the calling thread; true when the whole file arrived. */
    public boolean download() {
        state = "DOWNLOADING";
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20 * 1000);
            fileSize = conn.getContentLength();
            conn.disconnect();
            if (saveFile.getParentFile() != null) {
                saveFile.getParentFile().mkdirs();
            }
            DownloadThread[] threads = new DownloadThread[fileSize > 0 ? threadNum : 1];
            if (fileSize > 0) {
                RandomAccessFile raf = new RandomAccessFile(saveFile, "rwd");
                try {
                    raf.setLength(fileSize);
                } finally {
                    raf.close();
                }
                int block = (fileSize + threadNum - 1) / threadNum;
                for (int i = 0; i < threadNum; i++) {
                    threads[i] = new DownloadThread(this, new URL(url), saveFile, block, 0, i + 1);
                }
            } else {
                threads[0] = new DownloadThread(this, new URL(url), saveFile, 0, 0, 1);
            }
            for (DownloadThread t : threads) {
                t.start();
            }
            boolean ok = true;
            for (DownloadThread t : threads) {
                t.join();
                ok &= t.getDownLength() >= 0;
            }
            state = ok ? "FINISHED" : "FAILED";
            return ok;
        } catch (Exception e) {
            LogUtil.e("FileDownloader", "download " + url, e);
            state = "FAILED";
            return false;
        }
    }
}
