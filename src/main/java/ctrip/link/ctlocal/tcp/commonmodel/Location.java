/*
 * Protobuf location message: latitude and longitude as strings, a required city id, and an
 * optional located city id, defaulting to empty strings and zero.
 */
package ctrip.link.ctlocal.tcp.commonmodel;

import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.link.ctlocal.tcp.base.LocalToneBusinessBean;

public class Location extends LocalToneBusinessBean {
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.REQUIRED)
    public String lat = "";
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.REQUIRED)
    public String lon = "";
    @ProtoBufferField(tag = 3, type = ProtoBufferField.Datatype.INT64, label = ProtoBufferField.Label.REQUIRED)
    public long cityId = 0L;
    /**
     * The only OPTIONAL field in this message, though it still starts at 0 like the required
     * cityId.
     */
    @ProtoBufferField(tag = 4, type = ProtoBufferField.Datatype.INT64, label = ProtoBufferField.Label.OPTIONAL)
    public long locatedCityId = 0L;
}
