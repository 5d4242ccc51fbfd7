/*
 * Serializable record of a group guide: the guide's uid, an identity type code and a URL, each
 * stored and returned as given with no validation, so unset values stay null or 0.
 */
package ctrip.android.tour.im.model;

import java.io.Serializable;

public class GroupGuide implements Serializable {
    private String GuideUid;
    private int IdentityType;
    private String Url;

    public String getGuideUid() {
        return GuideUid;
    }

    public void setGuideUid(String guideUid) {
        GuideUid = guideUid;
    }

    public int getIdentityType() {
        return IdentityType;
    }

    public void setIdentityType(int identityType) {
        IdentityType = identityType;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }
}
