/*
 * Carries one tag as a two-field protobuf message, with the id at tag 1 and the name at tag 2,
 * plus an unannotated hasExposured flag.
 */
package ctrip.link.ctlocal.tcp.commonmodel;

import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.link.ctlocal.tcp.base.LocalToneBusinessBean;

public class Tag extends LocalToneBusinessBean {

    @ProtoBufferField(label = ProtoBufferField.Label.REQUIRED, type = ProtoBufferField.Datatype.INT64, tag = 1)
    public long tagId = 0;

    @ProtoBufferField(label = ProtoBufferField.Label.REQUIRED, type = ProtoBufferField.Datatype.STRING, tag = 2)
    public String tagName = "";

    /**
     * Starts false by Java default; because it is private, only the accessor pair below reads or
     * changes it.
     */
    private boolean hasExposured;

    public long getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public boolean isHasExposured() {
        return hasExposured;
    }

    public void setHasExposured(boolean hasExposured) {
        this.hasExposured = hasExposured;
    }
}
