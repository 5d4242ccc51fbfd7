/*
 * Callback that gets the resulting ImkitChatMessage list through onFinished.
 */
package ctrip.android.imkit.viewmodel;

import java.util.List;

public interface HandleMessageCallback {
    public void onFinished(List<ImkitChatMessage> messages);
}
