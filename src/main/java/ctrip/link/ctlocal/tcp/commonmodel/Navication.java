/*
 * Protobuf entry with an id, name, code and logo URL under tags 1 to 4, plus an exposure flag with
 * no tag that is read and set through its own accessors.
 */
package ctrip.link.ctlocal.tcp.commonmodel;

import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.link.ctlocal.tcp.base.LocalToneBusinessBean;

public class Navication extends LocalToneBusinessBean {

    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.INT64, label = ProtoBufferField.Label.REQUIRED)
    public long navicationId;

    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.REQUIRED)
    public String navicationName = "";

    @ProtoBufferField(tag = 3, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.REQUIRED)
    public String navicationCode = "";

    @ProtoBufferField(tag = 4, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.REQUIRED)
    public String customizedLogoUrl = "";

    /**
     * Carries no ProtoBufferField annotation, starts false, and is copied by the shallow
     * super.clone; it changes only through setHasExposure.
     */
    boolean hasExposure = false;

    public long getNavicationId() {
        return navicationId;
    }

    public String getNavicationName() {
        return navicationName;
    }

    public String getNavicationCode() {
        return navicationCode;
    }

    public String getCustomizedLogoUrl() {
        return customizedLogoUrl;
    }

    public boolean isHasExposure() {
        return hasExposure;
    }

    public void setHasExposure(boolean hasExposure) {
        this.hasExposure = hasExposure;
    }
}
