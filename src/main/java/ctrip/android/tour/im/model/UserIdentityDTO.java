/*
 * Serializable record of one user's identity: a uid string, an identity type code and a ranking
 * index, stored as given with no checks; the ints default to 0 when unset.
 */
package ctrip.android.tour.im.model;

import java.io.Serializable;

/**
 * 用户身份对象
 */
public class UserIdentityDTO implements Serializable {
    private String Uid;
    private int IdentityType;
    private int RankingIndex;

    public String getUid() {
        return Uid;
    }

    public void setUid(String uid) {
        Uid = uid;
    }

    public int getIdentityType() {
        return IdentityType;
    }

    public void setIdentityType(int identityType) {
        IdentityType = identityType;
    }

    public int getRankingIndex() {
        return RankingIndex;
    }

    public void setRankingIndex(int rankingIndex) {
        RankingIndex = rankingIndex;
    }
}
