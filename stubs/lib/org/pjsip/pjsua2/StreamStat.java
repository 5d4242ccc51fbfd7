// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

/** Statistics of one media stream. */
public class StreamStat {
    private RtcpStat rtcp = new RtcpStat();

    public RtcpStat getRtcp() {
        return rtcp;
    }

    public void setRtcp(RtcpStat rtcp) {
        this.rtcp = rtcp;
    }

    public void delete() {
    }
}
