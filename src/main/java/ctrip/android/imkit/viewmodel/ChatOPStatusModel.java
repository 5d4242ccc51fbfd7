/*
 * Pairs a partner id with a ChatOPStatus parsed from a status string.
 */
package ctrip.android.imkit.viewmodel;

import android.text.TextUtils;

public class ChatOPStatusModel {
    private String partnerID;
    private ChatOPStatus status;

    public String getPartnerID() {
        return partnerID;
    }

    public void setPartnerID(String partnerID) {
        this.partnerID = partnerID;
    }

    public ChatOPStatus getStatus() {
        return status;
    }

    /**
     * Matches names ignoring case, so "busy" becomes BUSY. Null, empty and unknown strings become
     * ONLINE; "ONLINE" has no branch of its own and also ends there.
     */
    public void setStatus(String status) {
        if (TextUtils.isEmpty(status)) {
            this.status = ChatOPStatus.ONLINE;
        } else if (status.equalsIgnoreCase("BUSY")) {
            this.status = ChatOPStatus.BUSY;
        } else if (status.equalsIgnoreCase("FREE")) {
            this.status = ChatOPStatus.FREE;
        } else if (status.equalsIgnoreCase("LEAVE")) {
            this.status = ChatOPStatus.LEAVE;
        } else if (status.equalsIgnoreCase("STEPOUT")) {
            this.status = ChatOPStatus.STEPOUT;
        } else if (status.equalsIgnoreCase("OFFLINE")) {
            this.status = ChatOPStatus.OFFLINE;
        } else {
            this.status = ChatOPStatus.ONLINE;
        }
    }

}
