/*
 * Wraps a single string content field, defaulting to empty, as a serializable bean with a fixed
 * realServiceCode and a clone that returns null if copying fails.
 */
package ctrip.business.basicModel;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

@SuppressWarnings("serial")
public class BasicStringModel extends CtripBusinessBean implements Cloneable {
    /**
     * 字符串内容
     */
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    @SerializeField(require = false, type = SerializeType.Dynamic, index = 0, length = 0, serverType = "", format = "")
    public String content = "";

    public BasicStringModel() {
        // Each constructed bean carries this service code.
        realServiceCode = "10400202";
    }

    @Override
    public BasicStringModel clone() {
        BasicStringModel cloneObject = null;
        try {
            cloneObject = (BasicStringModel) super.clone();
        } catch (Exception e) {
            // The exception is only printed, so a failed copy yields null.
            e.printStackTrace();
        }
        return cloneObject;
    }
}
