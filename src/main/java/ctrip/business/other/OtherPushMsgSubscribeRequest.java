package ctrip.business.other;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.protobuf.ProtoBufferField;

/** Push subscription of this device (95004301). */
public class OtherPushMsgSubscribeRequest extends CtripBusinessBean implements Cloneable {
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String deviceToken = "";
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.BOOL, label = ProtoBufferField.Label.OPTIONAL)
    public boolean isCancelSubscribe = false;
    @ProtoBufferField(tag = 3, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String voipToken = "";

    public OtherPushMsgSubscribeRequest() {
        realServiceCode = "95004301";
    }
}
