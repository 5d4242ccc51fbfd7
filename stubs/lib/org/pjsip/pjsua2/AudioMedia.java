// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

import java.util.HashSet;
import java.util.Set;

/** An audio port; transmissions between ports are only recorded (no audio). */
public class AudioMedia extends Media {
    private final Set<AudioMedia> sinks = new HashSet<AudioMedia>();

    public static AudioMedia typecastFromMedia(Media media) {
        return media instanceof AudioMedia ? (AudioMedia) media : null;
    }

    public synchronized void startTransmit(AudioMedia sink) {
        if (sink != null) {
            sinks.add(sink);
        }
    }

    public synchronized void stopTransmit(AudioMedia sink) {
        sinks.remove(sink);
    }

    /** True while this port sends to the given one. */
    public synchronized boolean isTransmittingTo(AudioMedia sink) {
        return sinks.contains(sink);
    }
}
