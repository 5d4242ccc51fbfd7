package ctrip.business.other;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.protobuf.ProtoBufferField;

/**
 * An HTTP call relayed through the socket service (95000000): body is JSON text
 * {header, cookies, url, method, body}.
 */
public class CtripAppHttpRequest extends CtripBusinessBean implements Cloneable {
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String body = "";

    public CtripAppHttpRequest() {
        realServiceCode = "95000000";
    }
}
