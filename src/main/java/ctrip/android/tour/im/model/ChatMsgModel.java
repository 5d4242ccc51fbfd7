package ctrip.android.tour.im.model;

import java.io.Serializable;

/**
 * One cell of a chat grid: a tool (icon + name) of the "more" panel, or a trip leader from
 * "LeaderInfos" (uid, identity, ranking, avatar, nick) that can be rewarded.
 */
public class ChatMsgModel implements Serializable {
    private int drawableRes;
    private String name;
    private boolean flag;
    private String Uid;
    private int IdentityType;
    private int RankingIndex;
    private String AvatarUrl;
    private String NickName;

    public ChatMsgModel() {
    }

    public ChatMsgModel(int drawableRes, String name) {
        this.drawableRes = drawableRes;
        this.name = name;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public String getName() {
        return name;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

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

    public String getAvatarUrl() {
        return AvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        AvatarUrl = avatarUrl;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }
}
