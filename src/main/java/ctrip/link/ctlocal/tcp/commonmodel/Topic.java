/*
 * Carries one topic as a protobuf message: an id, a name, two integer codes, a background image
 * URL and a repeated list of Tag records. The getters read the fields back, except that type and
 * recommendMode are returned as strings.
 */
package ctrip.link.ctlocal.tcp.commonmodel;

import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.link.ctlocal.tcp.base.LocalToneBusinessBean;

import java.util.ArrayList;

public class Topic extends LocalToneBusinessBean {

    /**
     * Has no initializer, so it stays 0 until set, like type and recommendMode.
     */
    @ProtoBufferField(label = ProtoBufferField.Label.REQUIRED, type = ProtoBufferField.Datatype.INT64, tag = 1)
    public long topicId;

    @ProtoBufferField(label = ProtoBufferField.Label.REQUIRED, type = ProtoBufferField.Datatype.STRING, tag = 2)
    public String topicName = "";

    @ProtoBufferField(label = ProtoBufferField.Label.REQUIRED, type = ProtoBufferField.Datatype.INT32, tag = 3)
    public int type;

    @ProtoBufferField(label = ProtoBufferField.Label.REQUIRED, type = ProtoBufferField.Datatype.INT32, tag = 4)
    public int recommendMode;

    @ProtoBufferField(label = ProtoBufferField.Label.REQUIRED, type = ProtoBufferField.Datatype.STRING, tag = 5)
    public String backgroundImgUrl = "";

    @ProtoBufferField(label = ProtoBufferField.Label.REPEATED, type = ProtoBufferField.Datatype.MESSAGE, tag = 6)
    public ArrayList<Tag> tags = new ArrayList<>();

    public long getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    /**
     * Converts the int by string concatenation, so type 3 gives "3" and -1 gives "-1"; callers
     * that need the number must read the public field or parse the string.
     */
    public String getType() {
        return type + "";
    }

    /**
     * Works the same way as getType: recommendMode 2 gives "2".
     */
    public String getRecommendMode() {
        return recommendMode + "";
    }

    public String getBackgroundImgUrl() {
        return backgroundImgUrl;
    }

    public ArrayList<Tag> getTags() {
        return tags;
    }
}
