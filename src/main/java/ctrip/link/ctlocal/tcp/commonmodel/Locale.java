/*
 * Protobuf locale message: a language id that defaults to 1 and a region string that defaults to
 * empty; ClientInfo embeds one as tag 5.
 */
package ctrip.link.ctlocal.tcp.commonmodel;

import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.link.ctlocal.tcp.base.LocalToneBusinessBean;

public class Locale extends LocalToneBusinessBean {
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.REQUIRED)
    public int languageId = 1;
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.REQUIRED)
    public String region = "";
}
