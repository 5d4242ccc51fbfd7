/*
 * A protobuf key and value pair: two required strings, tags 1 and 2, both starting empty rather
 * than null.
 */
package ctrip.link.ctlocal.tcp.commonmodel;

import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.link.ctlocal.tcp.base.LocalToneBusinessBean;

public class KeyValueInfo extends LocalToneBusinessBean {
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.REQUIRED)
    public String key = "";
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.REQUIRED)
    public String value = "";
}
