// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

import java.util.ArrayList;

/** List of CallMediaInfo. */
public class CallMediaInfoVector {
    private final ArrayList<CallMediaInfo> items = new ArrayList<CallMediaInfo>();

    public CallMediaInfoVector() {
    }

    public long size() {
        return items.size();
    }

    public CallMediaInfo get(int i) {
        return items.get(i);
    }

    public void add(CallMediaInfo x) {
        items.add(x);
    }

    public void clear() {
        items.clear();
    }

    public void delete() {
    }
}
