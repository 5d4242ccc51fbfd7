// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

import java.util.ArrayList;

/** List of SipHeader. */
public class SipHeaderVector {
    private final ArrayList<SipHeader> items = new ArrayList<SipHeader>();

    public SipHeaderVector() {
    }

    public long size() {
        return items.size();
    }

    public SipHeader get(int i) {
        return items.get(i);
    }

    public void add(SipHeader x) {
        items.add(x);
    }

    public void clear() {
        items.clear();
    }

    public void delete() {
    }
}
