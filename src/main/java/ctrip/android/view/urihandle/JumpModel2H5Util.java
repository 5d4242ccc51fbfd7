package ctrip.android.view.urihandle;

import java.util.HashMap;

/**
 * The native pages that open as H5 pages, by page name. This app has native screens for all the
 * pages it links to, so the table is empty.
 */
public class JumpModel2H5Util {

    public static HashMap<String, JumpModel2H5> initjumpModelMap() {
        return new HashMap<>();
    }
}
