// Stand-in for the React Native bridge (a forked 0.3x/0.4x engine); plain Java, no JS engine: nothing is rendered.
package com.facebook.react.views.imagehelper;

import android.content.Context;
import android.net.Uri;

/** The fork's hook mapping a bundle asset to a file. */
public interface CRNAssetResourceHandler {
    Uri resolveResource(Context context, Uri assetUri);
}
