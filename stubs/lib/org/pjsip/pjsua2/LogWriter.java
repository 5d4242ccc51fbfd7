// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

/** Receives the stack's log records. */
public class LogWriter {
    public void write(LogEntry entry) {
    }

    public void delete() {
    }
}
