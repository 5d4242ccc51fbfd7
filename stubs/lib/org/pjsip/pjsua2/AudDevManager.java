// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

/** The sound devices: a capture and a playback port, no real device behind them. */
public class AudDevManager {
    private static final AudioMedia CAPTURE = new AudioMedia();
    private static final AudioMedia PLAYBACK = new AudioMedia();

    public AudioMedia getCaptureDevMedia() {
        return CAPTURE;
    }

    public AudioMedia getPlaybackDevMedia() {
        return PLAYBACK;
    }

    public void delete() {
    }
}
