/*
 * Describes one party by name, user id and avatar, with type set to "0" by default;
 * VoIPCall.makeCall sends it as JSON in a SIP header.
 */
package ctrip.android.call.voip;

public class VoIPMessageUserInfo{
    public String name;
    public String userId;
    public String avatar;
    public String type = "0";

    public VoIPMessageUserInfo(){}

    public VoIPMessageUserInfo(String name,String userId, String avatar)
    {
        this.name = name;
        this.userId = userId;
        this.avatar = avatar;
    }
}
