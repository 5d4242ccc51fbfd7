// Stand-in for the React Native bridge (a forked 0.3x/0.4x engine); plain Java, no JS engine: nothing is rendered.
package com.facebook.react.views.imagehelper;

public class ResourceDrawableIdHelper {
    private static CRNLocalSourceHandler localSourceHandler;

    public static void setCRNLocalSourceHandler(CRNLocalSourceHandler handler) {
        localSourceHandler = handler;
    }

    public static CRNLocalSourceHandler getCRNLocalSourceHandler() {
        return localSourceHandler;
    }
}
