/*
 * Plays a voice clip, either from an existing local file or, when the local path is empty or the
 * file is missing, by downloading it first and then playing the download. playAudioAnyway picks
 * the route, and both routes end in playAudioFromPath. That method hands the file to
 * CTChatPlayerManager and maps its player events onto the OnAudioPlayCallback methods. Download
 * notices are posted through ThreadUtils.runOnUiThread, while player events are forwarded on the
 * thread that reports them. stopAnyway halts playback through the same player accessor.
 */
package ctrip.android.imkit.manager;

import android.content.Context;
import android.text.TextUtils;

import ctrip.android.imkit.utils.ThreadUtils;
import ctrip.android.imlib.callback.CTChatPalyCallBack;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.manager.CTChatPlayerManager;
import ctrip.android.imlib.manager.CtripFileDownload;
import ctrip.android.imlib.utils.StringUtils;

import java.io.File;

/**
 * 音频播放管理类
 */
public class AudioPlayManager {

    /**
     * Created on the first instance() call and reused afterwards; the class keeps no other state,
     * so each call works only from its arguments.
     */
    private static AudioPlayManager instance;


    /**
     * 获取单例
     * @return
     * */
    public static AudioPlayManager instance() {
        if (instance == null) {
            instance = new AudioPlayManager();
        }
        return instance;
    }


    /**
     * 播放音频，如果本地已存在音频，那么直接播放本地音频，如果本地没有，则会
     * 自动去下载音频文件，播放音频时，缓冲中，播放中等状态通过回调截断
     *
     * @param context   上下文对象，播放时需要
     * @param audioLink 音频文件的远程路径
     * @param localPath 音频文件的本地路径，如果文件存在则直接播放；如果传NULL或者""或文件不存在，则会先下载音频文件再播放
     * @param callback  播放状态的回调
     */
    public void playAudioAnyway(final Context context, final String audioLink, String localPath, final OnAudioPlayCallback callback) {
        File file = null;
        // A null or "" localPath leaves file null, which sends the call down the download branch.
        if (!TextUtils.isEmpty(localPath)) {
            file = new File(localPath);
        }

        // A non-empty path whose file no longer exists also falls through to downloading
        // audioLink.
        if (file != null && file.exists()) {
            playAudioFromPath(context, localPath, callback);
        } else {
            if (callback != null) {
                // The start notice is queued for the UI thread before the download is requested.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDownloadStarted();
                    }
                });
            }
            CtripFileDownload.downloadFile(audioLink, new CTChatResultCallBack<CtripFileDownload.DownResultInfo>() {
                @Override
                public void onResult(CTChatResultCallBack.ErrorCode errorCode, final CtripFileDownload.DownResultInfo downResultInfo, Exception e) {
                    final String audioFilePath = downResultInfo.localFilePath;
                    // Failure covers both a non-SUCCESS code and a SUCCESS result with an empty
                    // local path; in either case nothing is played.
                    if (errorCode != CTChatResultCallBack.ErrorCode.SUCCESS || StringUtils.isEmpty(audioFilePath)) {
                        if (callback != null) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the reported path is whatever the download
                                    // returned, which may be empty.
                                    callback.onDownloadComplete(false, downResultInfo.localFilePath);
                                }
                            });
                        }
                    } else {
                        if (callback != null) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onDownloadComplete(true, audioFilePath);
                                }
                            });
                        }
                        // Playback starts from the download callback's own thread, right after the
                        // success notice is queued.
                        playAudioFromPath(context, audioFilePath, callback);
                    }
                }
            });
        }
    }

    /**
     * 播放音频，音频是本地文件
     *
     * @param context   上下文对象，播放时需要
     * @param audioPath 音频本地路径
     * @param callback  播放状态的回调
     */
    private void playAudioFromPath(final Context context, String audioPath, final OnAudioPlayCallback callback) {
        // Pause and stop both surface as onAudioStop, resume as onAudioStarted, and error as
        // onAudioFinished, so callers see an error as an ordinary end of playback.
        CTChatPlayerManager.getInstance(context).play(audioPath, new CTChatPalyCallBack() {
            @Override
            public void onPrepared() {
                if (callback != null) {
                    callback.onAudioStarted();
                }
            }

            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onAudioFinished();
                }
            }

            @Override
            public void onPause() {
                if (callback != null) {
                    callback.onAudioStop();
                }
            }

            @Override
            public void onResume() {
                if (callback != null) {
                    callback.onAudioStarted();
                }
            }

            @Override
            public void onStop() {
                if (callback != null) {
                    callback.onAudioStop();
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onAudioFinished();
                }
            }
        });
    }

    /**
     * 立刻停止音频播放，会立刻停止
     * @param context 上下文
     * */
    public void stopAnyway(final Context context) {
        // Uses the same CTChatPlayerManager.getInstance accessor as playAudioFromPath; if the
        // player then reports onStop, the caller receives it as onAudioStop.
        CTChatPlayerManager.getInstance(context).stop();
    }

    /**
     * 定义一个回调接口，用于监听音频播放状态
     */
    public interface OnAudioPlayCallback {

        /**
         * 开始下载音频
         */
        void onDownloadStarted();

        /**
         * 下载完成，成功与否会有提示
         *
         * @param succeed 是否是成功的，true为成功，false则为失败
         */
        void onDownloadComplete(boolean succeed, final String  filePath);

        /**
         * 音频播放开始
         */
        void onAudioStarted();

        /**
         * 音频播放结束
         */
        void onAudioFinished();

        /**
         * 音频播放暂停
         */
        void onAudioStop();
    }


}
