// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

import java.util.ArrayList;

/** List of CodecInfo. */
public class CodecInfoVector {
    private final ArrayList<CodecInfo> items = new ArrayList<CodecInfo>();

    public CodecInfoVector() {
    }

    public long size() {
        return items.size();
    }

    public CodecInfo get(int i) {
        return items.get(i);
    }

    public void add(CodecInfo x) {
        items.add(x);
    }

    public void clear() {
        items.clear();
    }

    public void delete() {
    }
}
