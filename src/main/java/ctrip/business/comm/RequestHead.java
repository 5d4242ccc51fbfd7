package ctrip.business.comm;

import ctrip.business.handle.protobuf.ProtoBufferField;

/**
 * Head of a socket request frame (see ProcoltolHandle): which service, the serial number the answer
 * repeats, how the body is encoded, and who asks.
 */
public class RequestHead {
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.STRING)
    public String serviceCode = "";
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.INT64)
    public long serialNumber = 0;
    /** ordinal of ctrip.business.util.CommEncodingType */
    @ProtoBufferField(tag = 3, type = ProtoBufferField.Datatype.INT32)
    public int encodingType = 0;
    @ProtoBufferField(tag = 4, type = ProtoBufferField.Datatype.STRING)
    public String clientID = "";
    @ProtoBufferField(tag = 5, type = ProtoBufferField.Datatype.STRING)
    public String systemCode = "";
    @ProtoBufferField(tag = 6, type = ProtoBufferField.Datatype.STRING)
    public String version = "";
    @ProtoBufferField(tag = 7, type = ProtoBufferField.Datatype.STRING)
    public String sourceID = "";
    @ProtoBufferField(tag = 8, type = ProtoBufferField.Datatype.STRING)
    public String userID = "";
    @ProtoBufferField(tag = 9, type = ProtoBufferField.Datatype.STRING)
    public String loginTicket = "";
    @ProtoBufferField(tag = 10, type = ProtoBufferField.Datatype.STRING)
    public String language = "";
    @ProtoBufferField(tag = 11, type = ProtoBufferField.Datatype.STRING)
    public String cookie = "";
    @ProtoBufferField(tag = 12, type = ProtoBufferField.Datatype.STRING)
    public String extSource = "";
    @ProtoBufferField(tag = 13, type = ProtoBufferField.Datatype.STRING)
    public String traceID = "";
    @ProtoBufferField(tag = 14, type = ProtoBufferField.Datatype.STRING)
    public String clientIDCreateByClient = "";
    @ProtoBufferField(tag = 15, type = ProtoBufferField.Datatype.STRING)
    public String deviceID = "";
    @ProtoBufferField(tag = 16, type = ProtoBufferField.Datatype.STRING)
    public String charset = "UTF-8";
}
