/*
 * Protobuf message describing the client: platform id, network type, version string, and nested
 * Location and Locale messages, each with a preset default.
 */
package ctrip.link.ctlocal.tcp.commonmodel;

import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.link.ctlocal.tcp.base.LocalToneBusinessBean;

public class ClientInfo extends LocalToneBusinessBean {

    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.REQUIRED)
    public int platformId = 2;
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.REQUIRED)
    public int networkType = 0;
    @ProtoBufferField(tag = 3, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.REQUIRED)
    public String version = "1";
    /**
     * Location and Locale are created eagerly, so these required message fields start non-null,
     * and clone gives each copy its own instances.
     */
    @ProtoBufferField(tag = 4, type = ProtoBufferField.Datatype.MESSAGE, label = ProtoBufferField.Label.REQUIRED)
    public Location location = new Location();
    @ProtoBufferField(tag = 5, type = ProtoBufferField.Datatype.MESSAGE, label = ProtoBufferField.Label.REQUIRED)
    public Locale locale = new Locale();
}
