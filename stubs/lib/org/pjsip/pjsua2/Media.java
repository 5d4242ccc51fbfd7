// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

/** A media port of a call. */
public class Media {
    public void delete() {
    }
}
