// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

/** RTCP counters of one direction. */
public class RtcpStreamStat {
    private long pkt = 0;

    public long getPkt() {
        return pkt;
    }

    public void setPkt(long pkt) {
        this.pkt = pkt;
    }

    public void delete() {
    }
}
