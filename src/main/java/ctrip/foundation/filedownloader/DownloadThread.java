/*
 * Downloads a URL on its own thread, either the whole body into a file or one fixed-size byte
 * range written at its offset inside a shared file. Progress goes to the owning FileDownloader
 * through update(threadId, total) and, in range mode, append(chunk). After each buffer the thread
 * stops if the downloader's state is no longer "DOWNLOADING". Callers poll isFinish and
 * getDownLength, where -1 marks failure. In range mode the outcome is also sent to each non-null
 * listener of the downloader as a named event with a string map.
 */
package ctrip.foundation.filedownloader;

import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadThread extends Thread {

	private File saveFile;
	private URL downUrl;
	private int block;
	/**
	 * In range mode threadId is 1-based, because it selects the bytes block*(threadId-1) to
	 * block*threadId-1.
	 */
	private int threadId = -1;
	/**
	 * Starts at the bytes already saved before this run, grows with each read, and becomes -1
	 * after an exception.
	 */
	private int downLength;
	private boolean finish = false;
	private FileDownloader downloader;
	private int bufferSize = 1024 * 50;

	public DownloadThread(FileDownloader downloader, URL downUrl, File saveFile, int block, int downLength, int threadId) {
		this.downUrl = downUrl;
		this.saveFile = saveFile;
		this.block = block;
		this.downloader = downloader;
		this.threadId = threadId;
		this.downLength = downLength;
	}

	@Override
	public void run() {
		// Both values being zero selects the whole-file download: no Range header is sent and
		// FileOutputStream truncates the file and writes from its start.
		if (block == 0 && downLength == 0) {//全部下载
			HttpURLConnection http = null;
			InputStream inStream = null;
			FileOutputStream fout = null;
			try {
				http = (HttpURLConnection) downUrl.openConnection();
				inStream = http.getInputStream();
				fout = new FileOutputStream(saveFile);

				byte[] buffer = new byte[bufferSize];
				int offset = 0;
				while ((offset = inStream.read(buffer)) != -1) {
					downLength += offset;
					fout.write(buffer, 0, offset); //保存数据到本地文件
					// update receives the running total, not the size of this chunk.
					downloader.update(threadId, downLength); //更新下载进度
					// The state is checked only after a chunk is written, so a stop takes effect
					// one buffer late and the loop ends without an error.
					if (!downloader.getState().equals("DOWNLOADING")) {
						break;
					}
		    	}
				inStream.close(); //关闭资源
				fout.close();
				finish = true;
				LogUtil.d("filedownloader", "threadId success, threadId = " + threadId + " ");
			} catch (IOException e) {
				e.printStackTrace();
				downLength = -1;
				LogUtil.d("filedownloader", "threadId failed, threadId = " + threadId + " ");
			} finally {
				// Set on every path, so a failed thread also reports finished; callers tell
				// failure apart by getDownLength returning -1.
				finish = true;
				FileUtil.closeQuietly(inStream);
				FileUtil.closeQuietly(fout);
				if (http != null) {
					http.disconnect();
				}
			}
		} else {//分块下载
			// Resume check: a block that is already complete needs no request.
			if (downLength < block) {//未下载完成
				InputStream inStream = null;
				BufferedInputStream bufferedInputStream = null;
				RandomAccessFile threadfile = null;
				try {
					HttpURLConnection http = (HttpURLConnection) downUrl.openConnection();
					http.setConnectTimeout(20 * 1000);
					// Example: block=1000, threadId=2, downLength=300 gives startPos 1300 and
					// endPos 1999, an inclusive range asking for the remaining 700 bytes of the
					// second block.
					int startPos = block * (threadId - 1) + downLength;// 开始位置
					int endPos = block * threadId - 1;// 结束位置

					http.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
					http.setRequestProperty("Connection", "close");
					inStream = http.getInputStream();
					bufferedInputStream = new BufferedInputStream(inStream);

					byte[] buffer = new byte[bufferSize];
					int offset = 0;
					// Seeking to startPos lets each thread write its own region of the same file;
					// "rwd" writes content synchronously to storage on every write.
					threadfile = new RandomAccessFile(this.saveFile, "rwd");
					threadfile.seek(startPos);
					while ((offset = bufferedInputStream.read(buffer, 0, bufferSize)) != -1) {
						threadfile.write(buffer, 0, offset);
						downLength += offset;
						downloader.update(threadId, downLength); //更新下载进度
						// append receives this chunk's size, unlike update which gets the
						// cumulative count.
						downloader.append(offset);
						if (!downloader.getState().equals("DOWNLOADING")) {
							break;
						}
					}
					threadfile.close();
					bufferedInputStream.close();
					inStream.close();
					finish = true;
					// A stream that ends early or a stop by state leaves downLength below block,
					// which is reported as a failed event.
					if (downLength < block) {
						ubtDataFailed();
					} else {
						ubtDataSuccess();
					}
				} catch (Exception e) {
					downLength = -1;
					ubtDataException(e);
					LogUtil.d("filedownloader", "threadId failed, threadId = " + threadId + " ");
				} finally {
					finish = true;
					FileUtil.closeQuietly(threadfile);
					FileUtil.closeQuietly(bufferedInputStream);
					FileUtil.closeQuietly(inStream);
				}
			} else {
				// An already complete block is marked finished without a connection and without
				// any event.
				finish = true;
			}
		}
	}

	/**
	 * 下载是否完成
	 */
	public boolean isFinish() {
		return finish;
	}

	/**
	 * 已经下载的内容大小
	 * @return 如果返回值为-1,代表下载失败
	 */
	public long getDownLength() {
		return downLength;
	}

	public void ubtDataException(Exception e) {
		Map<String, String> map = new HashMap<>();
		map.put("threadId", threadId + "");
		map.put("iswifi", NetworkStateUtil.getNetworkTypeInfo().equals("WIFI") + "");
		map.put("downtype", "main");
		map.put("url", downUrl.toString());
		// The Exception key is added only when the exception has a cause, and it holds that
		// cause's text.
		if (e != null && e.getCause() != null) {
			map.put("Exception", e.getCause().toString());
		}
		ArrayList<DownloadProgressListener> list = downloader.getListener();
		if (list != null) {
			for (DownloadProgressListener listener : list) {
				if (listener != null) {
					listener.onSetUbtData("c_thread_download_exception", map);
				}
			}
		}
	}

	public void ubtDataSuccess() {
		Map<String, String> map = new HashMap<>();
		map.put("threadId", threadId + "");
		map.put("iswifi", NetworkStateUtil.getNetworkTypeInfo().equals("WIFI") + "");
		map.put("downtype", "main");
		map.put("url", downUrl.toString());
		ArrayList<DownloadProgressListener> list = downloader.getListener();
		if (list != null) {
			for (DownloadProgressListener listener : list) {
				if (listener != null) {
					listener.onSetUbtData("c_thread_download_success", map);
				}
			}
		}
	}

	public void ubtDataFailed() {
		Map<String, String> map = new HashMap<>();
		map.put("threadId", threadId + "");
		map.put("iswifi", NetworkStateUtil.getNetworkTypeInfo().equals("WIFI") + "");
		map.put("downtype", "main");
		// Only the failed event carries the downloader state, which shows whether the stop came
		// from a state change.
		map.put("downState", downloader.getState());
		map.put("url", downUrl.toString());
		ArrayList<DownloadProgressListener> list = downloader.getListener();
		if (list != null) {
			for (DownloadProgressListener listener : list) {
				if (listener != null) {
					listener.onSetUbtData("c_thread_download_failed", map);
				}
			}
		}
	}
}
