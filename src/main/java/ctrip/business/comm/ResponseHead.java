package ctrip.business.comm;

import ctrip.business.handle.protobuf.ProtoBufferField;

/**
 * Head of a socket response frame: the service and serial number it answers, the outcome
 * (responseCode 0 success, 1 error with errorCode/errorInfo, 2 "send again"), and a cookie to keep.
 */
public class ResponseHead {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ERROR = 1;
    public static final int CODE_REPEAT = 2;

    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.STRING)
    public String serviceCode = "";
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.INT64)
    public long serialNumber = 0;
    @ProtoBufferField(tag = 3, type = ProtoBufferField.Datatype.INT32)
    public int responseCode = CODE_SUCCESS;
    @ProtoBufferField(tag = 4, type = ProtoBufferField.Datatype.INT32)
    public int errorCode = 0;
    @ProtoBufferField(tag = 5, type = ProtoBufferField.Datatype.STRING)
    public String errorInfo = "";
    @ProtoBufferField(tag = 6, type = ProtoBufferField.Datatype.STRING)
    public String cookie = "";
    @ProtoBufferField(tag = 7, type = ProtoBufferField.Datatype.INT32)
    public int encodingType = 0;
}
