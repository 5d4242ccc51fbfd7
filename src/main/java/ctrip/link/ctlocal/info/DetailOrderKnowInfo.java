package ctrip.link.ctlocal.info;

import java.io.Serializable;

/**
 * One booking-notes item of productBookingNote.items: a title and its HTML text.
 */
public class DetailOrderKnowInfo implements Serializable {
    private String title = "";
    private String desc = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
