/*
 * Click callback that an extension view can receive.
 */
package ctrip.android.imkit.extend;

import android.view.View;

public interface ChatExtendViewListener {
    void onClick(View view);
}
