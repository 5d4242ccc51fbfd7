package ctrip.android.tour.im.model;

import ctrip.android.imlib.service.CTChatMessage;

/** The leader's avatar row at the head of VLeaderChatListActivity's message list. */
public class VLeaderChatImgMessage extends CTChatMessage {
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
