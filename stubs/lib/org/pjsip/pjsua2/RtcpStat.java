// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

/** RTCP statistics. */
public class RtcpStat {
    private RtcpStreamStat rxStat = new RtcpStreamStat();
    private RtcpStreamStat txStat = new RtcpStreamStat();

    public RtcpStreamStat getRxStat() {
        return rxStat;
    }

    public void setRxStat(RtcpStreamStat rxStat) {
        this.rxStat = rxStat;
    }

    public RtcpStreamStat getTxStat() {
        return txStat;
    }

    public void setTxStat(RtcpStreamStat txStat) {
        this.txStat = txStat;
    }

    public void delete() {
    }
}
