/*
 * Bean pairing an integer item code with a string item value, both marked optional in the
 * annotations, with defaults of 0 and an empty string. Construction assigns its realServiceCode,
 * and clone delegates to the superclass.
 */
package ctrip.business.basicModel;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

/**
 * ItemModel：itemType 项编码，itemValue 项值
 */
@SuppressWarnings("serial")
public class BasicItemSettingModel extends CtripBusinessBean implements Cloneable {
    /**
     * 项编码
     */
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.OPTIONAL)
    @SerializeField(require = false, type = SerializeType.Int4, index = 0, length = 0, serverType = "", format = "")
    public int itemType = 0;

    /**
     * 项值
     */
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    @SerializeField(require = false, type = SerializeType.Dynamic, index = 1, length = 0, serverType = "", format = "")
    public String itemValue = "";

    public BasicItemSettingModel() {
        // Assigned in the constructor so each instance carries this service code.
        realServiceCode = "10200501";
    }

    @Override
    public BasicItemSettingModel clone() {
        BasicItemSettingModel cloneObject = null;
        try {
            cloneObject = (BasicItemSettingModel) super.clone();
        } catch (Exception e) {
            // Any exception from the copy is printed and swallowed, which leaves null as the
            // return value.
            e.printStackTrace();
        }
        return cloneObject;
    }
}
