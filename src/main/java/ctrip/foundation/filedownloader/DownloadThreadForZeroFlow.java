package ctrip.foundation.filedownloader;

import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Repeats DownloadThread's whole-file and byte-range download, but stops reading once five minutes
 * have passed since run began, and tags its events with downtype "zeroflow". It keeps its own
 * private copies of the constructor values, so run, isFinish and getDownLength here work only on
 * this class's fields. The whole-file mode catches every Exception and sends no events. In range
 * mode an already-complete block is reported as success.
 */
public class DownloadThreadForZeroFlow extends DownloadThread {

	/**
	 * These fields shadow the superclass's private ones, so status must be read through this
	 * class's overridden getters.
	 */
	private File saveFile;//保存文件
	private URL downUrl;//远程地址
	private int block;//每个线程的块大小
	private int threadId = -1;//线程id
	private int downLength;//下载的大小
	private boolean finish = false;//是否结束
	private FileDownloader downloader;//下载器
	private int bufferSize = 1024 * 50;//缓冲区大小
	//设定最大下载时间
	private long mDownLoadTime = 5 * 60 * 1000;
	private long mStartTime;

	public DownloadThreadForZeroFlow(FileDownloader downloader, URL downUrl, File saveFile, int block, int downLength, int threadId) {
		// The superclass receives the same values, but the overridden run here does not use the
		// superclass copies.
		super(downloader, downUrl, saveFile, block, downLength, threadId);
		this.downUrl = downUrl;
		this.saveFile = saveFile;
		this.block = block;
		this.downloader = downloader;
		this.threadId = threadId;
		this.downLength = downLength;
	}

	@Override
	public void run() {
		mStartTime = System.currentTimeMillis();
		LogUtil.d("ctrip_receiver", "downLoad start time = " + mStartTime);
		if (block == 0 && downLength == 0) {//全部下载
			InputStream inStream = null;
			FileOutputStream fout = null;
			try {
				HttpURLConnection http = (HttpURLConnection) downUrl.openConnection();
				inStream = http.getInputStream();
				fout = new FileOutputStream(saveFile);

				byte[] buffer = new byte[bufferSize];
				int offset = 0;
				while ((offset = inStream.read(buffer)) != -1) {
					// The time check comes after a read and before the write, so the chunk read
					// when time runs out is dropped and not counted.
					if (System.currentTimeMillis() - mStartTime > mDownLoadTime) {
						LogUtil.d("ctrip_receiver", "break down");
						break;
					}
					downLength += offset;
					fout.write(buffer, 0, offset); //保存数据到本地文件
					downloader.update(threadId, downLength); //更新下载进度
					if (!downloader.getState().equals("DOWNLOADING")) {
						LogUtil.d("ctrip_receiver", "break down");
						break;
					}
		    	}
				inStream.close(); //关闭资源
				fout.close();
				finish = true;
			} catch (Exception e) {
				e.printStackTrace();
				// The failure is marked only through downLength; this mode sends no listener
				// event.
				downLength = -1;
			} finally {
				finish = true;
				FileUtil.closeQuietly(inStream);
				FileUtil.closeQuietly(fout);
			}
		} else {//分块下载
			if (downLength < block) {//未下载完成
				InputStream inStream = null;
				BufferedInputStream bufferedInputStream = null;
				RandomAccessFile threadfile = null;
				try {
					HttpURLConnection http = (HttpURLConnection) downUrl.openConnection();
					http.setConnectTimeout(20 * 1000);
					// Same range arithmetic as the superclass: block=2048, threadId=1,
					// downLength=0 requests bytes 0-2047.
					int startPos = block * (threadId - 1) + downLength;// 开始位置
					int endPos = block * threadId - 1;// 结束位置

					http.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
					http.setRequestProperty("Connection", "close");
					inStream = http.getInputStream();
					bufferedInputStream = new BufferedInputStream(inStream);

					byte[] buffer = new byte[bufferSize];
					int offset = 0;
					threadfile = new RandomAccessFile(this.saveFile, "rwd");
					threadfile.seek(startPos);
					while ((offset = bufferedInputStream.read(buffer, 0, bufferSize)) != -1) {
						// A timeout here exits without a log line; because downLength stays below
						// block, it is then reported as a failed event.
						if (System.currentTimeMillis() - mStartTime > mDownLoadTime) {
							break;
						}
						threadfile.write(buffer, 0, offset);
						downLength += offset;
						downloader.update(threadId, downLength); //更新下载进度
						downloader.append(offset);
						if (!downloader.getState().equals("DOWNLOADING")) {
							LogUtil.d("ctrip_receiver", "break down");
							break;
						}
					}
					threadfile.close();
					bufferedInputStream.close();
					inStream.close();
					finish = true;
					if (downLength < block) {
						ubtDataFailed();
					} else {
						ubtDataSuccess();
					}
				} catch (Exception e) {
					// Any exception, including one thrown by the range request, is reported before
					// downLength becomes -1.
					ubtDataException(e);
					downLength = -1;
				} finally {
					finish = true;
					FileUtil.closeQuietly(threadfile);
					FileUtil.closeQuietly(bufferedInputStream);
					FileUtil.closeQuietly(inStream);
				}
			} else {
				finish = true;
				// Unlike the superclass, a block that was already complete still sends a success
				// event.
				ubtDataSuccess();
			}
		}
	}

	/**
	 * 下载是否完成
	 */
	@Override
	public boolean isFinish() {
		return finish;
	}

	/**
	 * 已经下载的内容大小
	 * @return 如果返回值为-1,代表下载失败
	 */
	@Override
	public long getDownLength() {
		return downLength;
	}

	@Override
	public void ubtDataException(Exception e) {
		Map<String, String> map = new HashMap<>();
		map.put("threadId", threadId + "");
		map.put("iswifi", NetworkStateUtil.getNetworkTypeInfo().equals("WIFI") + "");
		map.put("downtype", "zeroflow");
		map.put("url", downUrl.toString());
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

	@Override
	public void ubtDataSuccess() {
		Map<String, String> map = new HashMap<>();
		map.put("threadId", threadId + "");
		map.put("iswifi", NetworkStateUtil.getNetworkTypeInfo().equals("WIFI") + "");
		map.put("downtype", "zeroflow");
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

	@Override
	public void ubtDataFailed() {
		Map<String, String> map = new HashMap<>();
		map.put("threadId", threadId + "");
		map.put("iswifi", NetworkStateUtil.getNetworkTypeInfo().equals("WIFI") + "");
		map.put("downtype", "zeroflow");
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
