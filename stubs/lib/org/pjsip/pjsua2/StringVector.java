// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

import java.util.ArrayList;

/** List of String. */
public class StringVector {
    private final ArrayList<String> items = new ArrayList<String>();

    public StringVector() {
    }

    public long size() {
        return items.size();
    }

    public String get(int i) {
        return items.get(i);
    }

    public void add(String x) {
        items.add(x);
    }

    public void clear() {
        items.clear();
    }

    public void delete() {
    }
}
