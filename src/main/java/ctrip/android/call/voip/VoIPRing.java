/*
 * Plays call tones and controls the speaker and the voice-call volume through one lazily created
 * instance. startCallRing loops a bundled tone on the voice-call stream and saves that stream's
 * volume before raising it to the maximum. It also keeps the speaker off with a 50 ms timer until
 * openSpeaker is called. startCommingRing loops the default ringtone, starts a repeating vibration
 * and turns the speaker on unless a wired headset is plugged in. Both start methods skip the tone
 * while a player exists, and stopRing releases everything, restores the saved volume and clears
 * the fields so either method can start again.
 */
package ctrip.android.call.voip;

import android.app.Service;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import ctrip.android.call.R;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.foundation.FoundationContextHolder;

import java.util.Timer;
import java.util.TimerTask;

public class VoIPRing {

    private  static  VoIPRing instance;
    private MediaPlayer mMediaPlayer;
    private Vibrator mVibrator;

    private Timer speakerCheck;

    /**
     * Set by openSpeaker and cleared by closeSpeaker; while true, the timer stops forcing the
     * speaker off.
     */
    private boolean speakerOn = false;

    /**
     * Voice-call volume saved by startCallRing; -1 means there is nothing to restore.
     */
    private int savedVolume = -1;

    public static VoIPRing instance(){

        if(instance == null){
            instance = new VoIPRing();
        }

        return instance;
    }

    public void startCallRing()
    {
        if(mMediaPlayer == null) {
            try {
                Uri alert = Uri.parse("android.resource://" + CtripBaseApplication.getInstance().getPackageName() + "/" + R.raw.voip_voice_calling);
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(CtripBaseApplication.getInstance(), alert);
                // The stream type has to be set before prepare() for MediaPlayer to use it; the
                // tone then plays on the voice-call stream.
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                mMediaPlayer.start();

                VoIPLogWriter.d("startCallRing");

                AudioManager audioManager = (AudioManager) FoundationContextHolder.context.getSystemService(Context.AUDIO_SERVICE);

                if(audioManager != null) {
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                }
                doCloseSpeaker();
                // 未手动打开扬声器时，持续保持扬声器关闭
                speakerCheck = new Timer(true);
                speakerCheck.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(!speakerOn) {
                            doCloseSpeaker();
                        }
                    }
                },0,50);
            } catch (Exception e) {
                e.printStackTrace();
                // The player is released and set to null so that a later call can try again.
                if(mMediaPlayer != null) {
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            }
        }
    }

    public void startCommingRing(){
        if(mMediaPlayer == null) {
            try {

                Uri alert = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(CtripBaseApplication.getInstance(), alert);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if(mMediaPlayer != null) {
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            }
        }

        // The vibrator is started once per ring; stopRing sets it to null for the next ring.
        if(mVibrator == null) {
            mVibrator = (Vibrator) CtripBaseApplication.getInstance().getSystemService(Service.VIBRATOR_SERVICE);
            try {
                mVibrator = (Vibrator) CtripBaseApplication.getInstance().getSystemService(Service.VIBRATOR_SERVICE);

                long[] pattern = new long[] {
                        800,
                        150,
                        400,
                        130
                };

                // Under Android's pattern rules this waits 800 ms and vibrates 150 ms, then from
                // index 2 repeats a 400 ms pause and a 130 ms vibration until cancelled.
                mVibrator.vibrate(pattern,2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AudioManager audioManager = (AudioManager) FoundationContextHolder.context.getSystemService(Context.AUDIO_SERVICE);

        // Without a wired headset, the incoming ring goes through the loudspeaker.
        if(!audioManager.isWiredHeadsetOn())
        {
            doOpenSpeaker();
        }
    }

    /**
     * Each step checks its own field, so this can run after either start method or after neither;
     * setting the fields to null at the end lets the next start method create new ones.
     */
    public void stopRing(){
        if(mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }

        if(mVibrator != null && mVibrator.hasVibrator()) {
            mVibrator.cancel();
        }

        if(speakerCheck != null){
            speakerCheck.cancel();
        }

        AudioManager audioManager = (AudioManager) FoundationContextHolder.context.getSystemService(Context.AUDIO_SERVICE);
        if(audioManager != null && savedVolume >= 0) {
            // startCallRing raised the voice-call stream to its maximum; the user's volume from
            // before the ring is put back.
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
            savedVolume = -1;
        }

        speakerCheck = null;
        mMediaPlayer = null;
        mVibrator = null;
    }

    public void closeSpeaker(){
        speakerOn = false;
        doCloseSpeaker();
    }

    /**
     * Cancels the keep-off timer first so it cannot turn the speaker back off; closeSpeaker does
     * not restart that timer.
     */
    public void openSpeaker(){
        speakerOn = true;
        if(speakerCheck != null) {
            speakerCheck.cancel();
        }
        doOpenSpeaker();
    }

    private void doCloseSpeaker(){
        try {
            AudioManager audioManager = (AudioManager) FoundationContextHolder.context.getSystemService(Context.AUDIO_SERVICE);
            if(audioManager != null) {
                audioManager.setSpeakerphoneOn(false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void doOpenSpeaker(){

        try {
            AudioManager audioManager = (AudioManager) FoundationContextHolder.context.getSystemService(Context.AUDIO_SERVICE);
            if(audioManager != null) {
                audioManager.setSpeakerphoneOn(true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
