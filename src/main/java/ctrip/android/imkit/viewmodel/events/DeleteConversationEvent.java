/*
 * Holds only a partner id, in mPartnerID, set by the constructor.
 */
package ctrip.android.imkit.viewmodel.events;

public class DeleteConversationEvent {
    public String mPartnerID;

    public DeleteConversationEvent(String partnerID) {
        mPartnerID = partnerID;
    }
}
