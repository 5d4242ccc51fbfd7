// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

/** Call media callback data. */
public class OnCallMediaStateParam {


    public void delete() {
    }
}
