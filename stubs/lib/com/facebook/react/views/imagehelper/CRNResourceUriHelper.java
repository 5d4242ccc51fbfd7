// Stand-in for the React Native bridge (a forked 0.3x/0.4x engine); plain Java, no JS engine: nothing is rendered.
package com.facebook.react.views.imagehelper;

public class CRNResourceUriHelper {
    private static CRNAssetResourceHandler assetResourceHandler;

    public static void setCRNAssetResourceHandler(CRNAssetResourceHandler handler) {
        assetResourceHandler = handler;
    }

    public static CRNAssetResourceHandler getCRNAssetResourceHandler() {
        return assetResourceHandler;
    }
}
