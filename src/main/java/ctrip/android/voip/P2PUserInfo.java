/*
 * Peer uid, avatar and name that makeCall passes to the Bus.
 */
package ctrip.android.voip;

public class P2PUserInfo {
    public String toUid;
    public String toAvatar;
    public String toName;
}
