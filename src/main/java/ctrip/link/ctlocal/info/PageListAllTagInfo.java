package ctrip.link.ctlocal.info;

import java.io.Serializable;

/**
 * A category tag of the product list.
 */
public class PageListAllTagInfo implements Serializable {
    private String tagId = "";
    private String tagName = "";

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
