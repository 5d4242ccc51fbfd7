// Stand-in for the React Native bridge (a forked 0.3x/0.4x engine); plain Java, no JS engine: nothing is rendered.
package com.facebook.react.views.imagehelper;

import android.content.Context;

/** The fork's hook mapping an image name to a drawable id. */
public interface CRNLocalSourceHandler {
    int resolveResourceId(Context context, String name);
}
