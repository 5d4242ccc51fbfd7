/*
 * A callback that receives the current list of conversation info objects when a change is
 * reported.
 */
package ctrip.android.imlib.listener;

import ctrip.android.imlib.model.CTConversationInfo;

import java.util.List;

public interface OnConversationChangedListener {
    public void onChanged(List<CTConversationInfo> conversationInfos);
}
