/*
 * Plays one voice clip at a time through a single shared MediaPlayer and routes the sound to the
 * loudspeaker, a wired headset or the earpiece. play() resets the player, registers a
 * proximity-sensor listener and a headset broadcast receiver, and prepares the clip
 * asynchronously; playback starts in the prepared callback, and the completion and error callbacks
 * set the audio mode back to normal. While a clip plays outside headset mode, proximity readings
 * switch between speaker (nothing near) and earpiece (something near). Headset broadcasts switch
 * to headset mode, or pause and fall back to the speaker. release() frees the player and
 * unregisters both listeners, and a later play() builds a new player.
 */
package ctrip.android.imlib.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import ctrip.android.imlib.callback.CTChatPalyCallBack;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;

public class CTChatPlayerManager implements SensorEventListener {
	private Context context;
	private boolean isPause = false;
	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;
	private String filePath;
	private CTChatPalyCallBack callback;
	/**
	 * Holds one of the MODE_ constants and is set only by the changeTo methods. It starts as
	 * speaker, matching initAudioManager turning the speakerphone on.
	 */
	private int currentMode = MODE_SPEAKER;
	public static final int MODE_SPEAKER = 0;
	public static final int MODE_HEADSET = 1;
	public static final int MODE_EARPIECE = 2;
	private HeadsetReceiver receiver;
	private SensorManager sensorManager;
	private Sensor sensor;
	/**
	 * HeadsetReceiver and onSensorChanged reach the manager through this lazily created instance
	 * rather than through an outer reference.
	 */
	private static CTChatPlayerManager playerManager;

	private CTChatPlayerManager(Context context) {
		// The application context lets the long-lived singleton avoid holding the shorter-lived
		// context it was given.
		this.context = context.getApplicationContext();
		initMediaPlayer();
		initAudioManager();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}

	/**
	 * Only the first call's context is used; later calls ignore their argument and return the same
	 * instance.
	 */
	public static CTChatPlayerManager getInstance(Context context) {
		if (playerManager == null) {
			synchronized (CTChatPlayerManager.class) {
				if (playerManager == null) {
					playerManager = new CTChatPlayerManager(context);
				}
			}
		}
		return playerManager;
	}

	private void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		// Uses STREAM_MUSIC, the same stream that raiseVolume and lowerVolume adjust.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	private void initAudioManager() {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(true);
	}

	/**
	 * The previous clip's callback always gets onStop before it is replaced, even if that clip had
	 * already finished. For example, play(A) then play(B) gives A's callback onStop, then B's
	 * callback onPrepared.
	 */
	public void play(String filePath, final CTChatPalyCallBack callback) {
		this.filePath = filePath;
		if (this.callback != null) {
			this.callback.onStop();
		}
		this.callback = callback;
		try {
			// register() drops any earlier receiver first, so repeated plays do not stack
			// receivers.
			register();
			if (mediaPlayer == null) {
				initMediaPlayer();
			} else {
				// reset() puts a used player back to idle, which setDataSource needs before it can
				// load a new clip.
				mediaPlayer.reset();
			}
			isPause = false;
			mediaPlayer.setDataSource(context, Uri.parse(filePath));
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					if (callback != null) {
						callback.onPrepared();
					}
					mediaPlayer.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (callback != null) {
						callback.onComplete();
					}
					resetPlayMode();
					audioManager.setMode(AudioManager.MODE_NORMAL);
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (callback != null) {
						callback.onError();
					}
					mediaPlayer.reset();
					audioManager.setMode(AudioManager.MODE_NORMAL);
					// Returning false makes MediaPlayer also call the completion listener, so an
					// error is followed by onComplete and a mode reset.
					return false;
				}
			});
			// Returns at once; start() runs later in onPrepared.
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			// A failed setDataSource is printed and reported through onError.
			e.printStackTrace();
			if (callback != null) {
				callback.onError();
			}
		}
	}

	public boolean isPause() {
		return isPause;
	}

	public void pause() {
		// Acts only while audio is actually playing, so isPause is never set for an idle or
		// unprepared player.
		if (mediaPlayer != null && isPlaying()) {
			isPause = true;
			mediaPlayer.pause();
			if (callback != null) {
				callback.onPause();
			}
		}
	}

	public void resume() {
		// Relies on the isPause flag instead of player state, so only a clip paused by pause() is
		// restarted.
		if (mediaPlayer != null && isPause) {
			isPause = false;
			mediaPlayer.start();
			if (callback != null) {
				callback.onResume();
			}
		}
	}

	/**
	 * Leaves mediaPlayer null; play() then builds a new one through initMediaPlayer.
	 */
	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			isPause = false;
		}
		unregister();
	}

	public int getCurrentMode() {
		return currentMode;
	}

	/**
	 * Speakerphone off plus a communication mode (in-call before Honeycomb) sends output to the
	 * earpiece. That mode lasts until a speaker or headset switch, a completion or an error sets
	 * it back to normal.
	 */
	public void changeToEarpieceMode() {
		currentMode = MODE_EARPIECE;
		audioManager.setSpeakerphoneOn(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}

	public void changeToHeadsetMode() {
		currentMode = MODE_HEADSET;
		audioManager.setSpeakerphoneOn(false);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	public void changeToSpeakerMode() {
		currentMode = MODE_SPEAKER;
		audioManager.setSpeakerphoneOn(true);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	/**
	 * Picks headset when a wired headset is reported, otherwise speaker.
	 */
	public void resetPlayMode() {
		if (audioManager.isWiredHeadsetOn()) {
			changeToHeadsetMode();
		} else {
			changeToSpeakerMode();
		}
	}
	
	public void raiseVolume() {
		int volum = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (volum < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		}
	}
	
	public void lowerVolume() {
		int volum = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (volum > 0) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}
	}

	/**
	 * Acts only while playing, so a paused clip is neither stopped nor reported. isPause and the
	 * listeners are left as they are.
	 */
	public void stop() {
		if (mediaPlayer != null && isPlaying()) {
			try {
				mediaPlayer.stop();
				if (callback != null) {
					callback.onStop();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isPlaying() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			return true;
		}
		return false;
	}

	private void register() {
		if (receiver != null) {
			unregister();
		}
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		receiver = new HeadsetReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		context.registerReceiver(receiver, filter);
	}

	/**
	 * The sensor listener is removed first, so it goes even if unregistering the receiver throws;
	 * such exceptions are only logged.
	 */
	private void unregister() {
		try {
			sensorManager.unregisterListener(this);
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
			LogUtil.d("error when unregister", e);
		}
	}

	class HeadsetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case Intent.ACTION_HEADSET_PLUG:
				// For ACTION_HEADSET_PLUG, state 1 means plugged in and 0 means unplugged. If the
				// noisy broadcast has already paused playback, the unplug case resumes it on the
				// speaker.
				int state = intent.getIntExtra("state", 0);
				if (state == 1) {//耳机插入
					LogUtils.d("耳机已插入");
					playerManager.changeToHeadsetMode();
				} else if (state == 0) {//耳机拔出
					playerManager.resume();
					if (playerManager.isPlaying()) {
						LogUtils.d("音乐恢复播放");
					}
				}
				break;
			case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
				LogUtils.d(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
				LogUtils.d("耳机已拔出");
				playerManager.pause();
				if (playerManager.isPause()) {
					LogUtils.d("音乐已暂停");
				}
				playerManager.changeToSpeakerMode();
				break;
			}
		}

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// A reading equal to the sensor's maximum range means nothing is near and selects the
		// speaker; any smaller value selects the earpiece. For example, with a maximum of 5.0, a
		// reading of 0.0 gives earpiece and 5.0 gives speaker.
		if (playerManager.getCurrentMode() != CTChatPlayerManager.MODE_HEADSET && playerManager.isPlaying()) {
			final float distance = event.values[0];
			if (distance == sensor.getMaximumRange()) {
				LogUtils.d("远离距离感应器,传感器的值:" + distance + "-getMaximumRange-" + sensor.getMaximumRange());
			} else {
				LogUtils.d("靠近距离感应器,传感器的值:" + distance + "-getMaximumRange-" + sensor.getMaximumRange());
			}

			if (playerManager.isPlaying()) {
				if (distance == sensor.getMaximumRange()) {
					playerManager.changeToSpeakerMode();
				} else {
					playerManager.changeToEarpieceMode();
				}
			} else {
				if (distance == sensor.getMaximumRange()) {
					playerManager.changeToSpeakerMode();
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
