// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

/** A file player port (plays nothing). */
public class AudioMediaPlayer extends AudioMedia {
}
