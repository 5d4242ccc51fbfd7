/*
 * Coordinate bean carrying a coordinate-type enum plus latitude and longitude held as strings that
 * default to "0.0", each serialized through its protobuf and SerializeField annotations. The
 * constructor fixes the bean's realServiceCode. The clone method copies through the superclass and
 * returns null if that copy throws.
 */
package ctrip.business.basicModel;

import ctrip.business.CtripBusinessBean;
import ctrip.business.enumclass.BasicCoordinateTypeEnum;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

/**
 * 坐标信息
 */
@SuppressWarnings("serial")
public class BasicCoordinateModel extends CtripBusinessBean implements Cloneable {
    /**
     * 坐标类型
     */
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.ENUM, label = ProtoBufferField.Label.OPTIONAL)
    @SerializeField(require = true, type = SerializeType.Enum, index = 0, length = 0, serverType = "BasicCoordinateType", format = "1=MP=Mapbar;2=GG=Google;3=GD=高德")
    public BasicCoordinateTypeEnum coordinateEType = BasicCoordinateTypeEnum.NULL;

    /**
     * 纬度
     */
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    @SerializeField(require = true, type = SerializeType.Decimal6, index = 1, length = 0, serverType = "", format = "")
    public String latitude = "0.0";
    /**
     * 经度
     */
    @ProtoBufferField(tag = 3, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    @SerializeField(require = true, type = SerializeType.Decimal6, index = 2, length = 0, serverType = "", format = "")
    public String longitude = "0.0";

    public BasicCoordinateModel() {
        // Set in the constructor so each new instance carries this service code without callers
        // assigning it.
        realServiceCode = "30300601";
    }

    @Override
    public BasicCoordinateModel clone() {
        BasicCoordinateModel cloneObject = null;
        try {
            cloneObject = (BasicCoordinateModel) super.clone();
        } catch (Exception e) {
            // A failed copy is only printed, and the method then returns null, so callers must
            // check the result before using it.
            e.printStackTrace();
        }
        return cloneObject;
    }
}
