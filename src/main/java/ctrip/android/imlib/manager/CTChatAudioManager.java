/*
 * Records microphone audio to AMR files with random names in an im folder on external storage,
 * through a lazily created singleton. prepareAudio builds and starts a MediaRecorder, keeps the
 * output path and tells the stage callback whether setup worked. getVoiceLevel reads the live
 * amplitude only while isPrepared is set. release stops and frees the recorder, and cancel also
 * deletes the recorded file. On SDK levels below M, a background thread samples the amplitude and
 * reports failure when the readings never change.
 */
package ctrip.android.imlib.manager;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;

import ctrip.android.imlib.callback.CTChatAudioStageCallBack;
import ctrip.android.imlib.utils.LogUtils;

import java.io.File;
import java.util.UUID;

public class CTChatAudioManager {
    private static CTChatAudioManager mInstance;
    private MediaRecorder mRecorder;
    private boolean isPrepared;
    /**
     * The path is read once, when the class loads, so the folder stays fixed for the life of the
     * process.
     */
    private static String FOLDER =  Environment.getExternalStorageDirectory().getPath() + "/Ctrip/";
    private static String IM_FOLDER = FOLDER + "im";
    private String mCurrentFilePathString;
    private String mDirString = IM_FOLDER;
    private OnAudioErrorListener mErrorListener;
    /**
     * The divisor that scales raw amplitude (0 to 32767) down to roughly 0 to 54 before the
     * logarithm in getVoiceLevel.
     */
    private int BASE = 600;

    private CTChatAudioManager() {

    }

    public void setAudioErrorListener(OnAudioErrorListener mErrorListener) {
        this.mErrorListener = mErrorListener;
    }

    /**
     * The null check is repeated inside the lock so two threads that both pass the first check
     * still create only one instance.
     */
    public static CTChatAudioManager getInstance() {
        if (mInstance == null) {
            synchronized (CTChatAudioManager.class) {
                if (mInstance == null) {
                    mInstance = new CTChatAudioManager();
                }
            }
        }
        return mInstance;
    }

    public void setOnAudioStageListener(CTChatAudioStageCallBack listener) {
        mListener = listener;
    }

    public CTChatAudioStageCallBack mListener;

    public void prepareAudio() {
        try {
            // This is cleared first so that getVoiceLevel falls back to 1 if any step below
            // throws.
            isPrepared = false;
            String path = generalFilePath();
            mCurrentFilePathString = path;

            // MediaRecorder needs its setters in this order: source, output format, encoder and
            // file, then prepare before start. Calls out of order throw IllegalStateException,
            // which lands in the catch below and reports failedPrepares.
            mRecorder = new MediaRecorder();
            // 设置音频源
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置音频格式
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            // 设置音频编码
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // MediaRecorder.setAudioChannels
            mRecorder.setAudioChannels(1);
            // MediaRecorder.setAudioSamplingRate
            mRecorder.setAudioSamplingRate(8000);
            // MediaRecorder.setAudioEncodingBitRate
            mRecorder.setAudioEncodingBitRate(16000);
            // 设置最大录音时长+
            mRecorder.setMaxDuration(60000);//ms
            LogUtils.d("Aduio path:" + path);
            mRecorder.setOutputFile(path);
            // 准备
            mRecorder.prepare();
            // start
            mRecorder.start();

            // The flag is set only after start succeeds, and only then does the stage callback
            // hear wellPrepared.
            isPrepared = true;
            if (mListener != null) {
                mListener.wellPrepared();
            }

            //下面的逻辑表示在6.0以上的版本，不对未获得权限的麦克风时跳进程
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                startCheckAudio();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The half-built recorder is freed and nulled here, so release and getVoiceLevel won't
            // touch it later.
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
            if (mListener != null) {
                mListener.failedPrepares();
            }
        }
    }

    private void startCheckAudio() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // -1 marks that no reading has been taken yet.
                int lastVoc = -1;
                try {
                    // amplitude that never changes over 10 samples means the microphone is not usable
                    int i = 0;
                    while (i < 10) {
                        int vocLevel = mRecorder.getMaxAmplitude();
                        // The first reading only seeds lastVoc. It is not counted and there is no
                        // sleep before the next reading.
                        if (lastVoc == -1) {
                            lastVoc = vocLevel;
                            continue;
                        }
                        // Any change between two readings proves the microphone delivers sound, so
                        // the check ends without reporting anything.
                        if (lastVoc != vocLevel) {
                            return;
                        }
                        // Failure needs ten equal readings in a row, 100 ms apart, which is about
                        // one second of a flat signal.
                        i++;
                        lastVoc = vocLevel;
                        Thread.sleep(100);
                    }
                    // The failure goes to both the stage callback and the error listener. Either
                    // one may be absent.
                    if (mListener != null) {
                        mListener.failedPrepares();
                    }
                    if (mErrorListener != null) {
                        mErrorListener.onError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Maps the amplitude to a level from 1 to maxLevel on a log scale. With maxLevel 7, an
     * amplitude of 1200 gives 2, and log10(2) times 7 is 2.1, so the level is 3. An amplitude of
     * 6000 gives 10, so the level is 8, which is capped to 7.
     */
    public int getVoiceLevel(int maxLevel) {
        if (isPrepared) {
            try {
                // mRecorder.getMaxAmplitude() 振幅范围0-32767,除以600大概0-54
                int level = 0;
                int ampValue = mRecorder.getMaxAmplitude() / BASE;
                // A scaled value of 0 or 1 (amplitude below 1200) skips the logarithm and leaves
                // the level at 0.
                if (ampValue > 1) {
                    level = (int) (maxLevel * Math.log10(ampValue)) + 1;
                }
                // Levels under 3 are replaced by a random 1 to 3, so a quiet input still moves the
                // meter.
                if (level < 3) {
                    level = (int) (Math.random() * 3) + 1;
                }
                if (level > maxLevel) {
                    level = maxLevel;
                }
                return level;
            } catch (Exception e) {
            }
        }
        // This value is returned when no recording is prepared or when reading the amplitude
        // throws.
        return 1;
    }

    public void release() {
        try {
            if (mRecorder != null) {
                try {
                    // stop can throw, for example right after start. That error is ignored so the
                    // recorder is still released.
                    mRecorder.stop();
                } catch (Exception e) {
                }
                mRecorder.release();
                mRecorder = null;
            }
        } catch (Exception e) {
        }
    }

    public void cancel() {
        // The recorder is stopped first so the file is closed before it is deleted. Clearing the
        // path makes getCurrentFilePath return null afterwards.
        release();
        if (mCurrentFilePathString != null) {
            File file = new File(mCurrentFilePathString);
            file.delete();
            mCurrentFilePathString = null;
        }
    }

    public String getCurrentFilePath() {
        return mCurrentFilePathString;
    }

    /**
     * Creates the target folder if it is missing, then returns an absolute path with a random UUID
     * name ending in .amr.
     */
    private String generalFilePath() {
        File dir = new File(mDirString);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileNameString = generalFileName();
        File file = new File(dir, fileNameString);
        return file.getAbsolutePath();
    }

    private String generalFileName() {
        return UUID.randomUUID().toString() + ".amr";
    }

    public interface OnAudioErrorListener {
        public void onError();
    }
}
