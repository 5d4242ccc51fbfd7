/*
 * Carries a tag as a protobuf message whose id and name at tags 1 and 2 match Tag's layout, plus
 * an optional iconUrl at tag 3. The fields default to 0 and empty strings, and the getters only
 * read them.
 */
package ctrip.link.ctlocal.tcp.commonmodel;

import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.link.ctlocal.tcp.base.LocalToneBusinessBean;

public class TagDto extends LocalToneBusinessBean {
    @ProtoBufferField(label = ProtoBufferField.Label.REQUIRED, type = ProtoBufferField.Datatype.INT64, tag = 1)
    public long tagId = 0;

    @ProtoBufferField(label = ProtoBufferField.Label.REQUIRED, type = ProtoBufferField.Datatype.STRING, tag = 2)
    public String tagName = "";

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 3)
    public String iconUrl = "";

    public long getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
