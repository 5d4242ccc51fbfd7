// Stand-in for the native pjsua2 SIP library (SWIG binding): a plain in-process SIP stack, no audio.
package org.pjsip.pjsua2;

import java.util.ArrayList;

/** List of AuthCredInfo. */
public class AuthCredInfoVector {
    private final ArrayList<AuthCredInfo> items = new ArrayList<AuthCredInfo>();

    public AuthCredInfoVector() {
    }

    public long size() {
        return items.size();
    }

    public AuthCredInfo get(int i) {
        return items.get(i);
    }

    public void add(AuthCredInfo x) {
        items.add(x);
    }

    public void clear() {
        items.clear();
    }

    public void delete() {
    }
}
