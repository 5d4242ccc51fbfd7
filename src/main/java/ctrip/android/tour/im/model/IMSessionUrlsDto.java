/*
 * Serializable holder of four URL strings for a chat session: the targets for tapping the other
 * party's avatar or one's own, plus an invite-comment URL and a comment URL. It only stores and
 * returns them with no checks, so any may be null.
 */
package ctrip.android.tour.im.model;

import java.io.Serializable;

/**
 * 头像点击对象
 */
public class IMSessionUrlsDto implements Serializable {
    private String oppositeAvatarClickUrl;
    private String inviteCommentUrl;
    private String myAvatarClickUrl;
    private String commentUrl;

    public String getOppositeAvatarClickUrl() {
        return oppositeAvatarClickUrl;
    }

    public void setOppositeAvatarClickUrl(String oppositeAvatarClickUrl) {
        this.oppositeAvatarClickUrl = oppositeAvatarClickUrl;
    }

    public String getMyAvatarClickUrl() {
        return myAvatarClickUrl;
    }

    public void setMyAvatarClickUrl(String myAvatarClickUrl) {
        this.myAvatarClickUrl = myAvatarClickUrl;
    }

    public String getInviteCommentUrl() {
        return inviteCommentUrl;
    }

    public void setInviteCommentUrl(String inviteCommentUrl) {
        this.inviteCommentUrl = inviteCommentUrl;
    }

    public String getCommentUrl() {
        return commentUrl;
    }

    public void setCommentUrl(String commentUrl) {
        this.commentUrl = commentUrl;
    }
}
