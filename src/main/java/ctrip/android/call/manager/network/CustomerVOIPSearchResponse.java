/*
 * Response bean holding SIP credentials, a call-to number, a version, codec priority, an optional
 * network-quality settings object and a JSON string. CallSender reads only VoipJsonString and
 * caches a clone of the whole bean per key.
 */
package ctrip.android.call.manager.network;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.other.model.NetQuantitySettingModel;

public class CustomerVOIPSearchResponse extends CtripBusinessBean implements Cloneable {
    @SerializeField(format = "", index = 0, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    public String sipID = "";
    @SerializeField(format = "", index = 1, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    public String password = "";
    @SerializeField(format = "", index = 2, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    public String callToNumber = "";
    @SerializeField(format = "", index = 3, length = 0, require = true, serverType = "", type = SerializeType.Int4)
    public int version = 0;
    /**
     * This is the only field marked not required, and its type is nullable, so the server may
     * leave it out; it defaults to a fresh model.
     */
    @SerializeField(format = "", index = 4, length = 0, require = false, serverType = "NetQuantitySetting", type = SerializeType.NullableClass)
    public NetQuantitySettingModel netQuantityModel = new NetQuantitySettingModel();
    @SerializeField(format = "", index = 5, length = 0, require = true, serverType = "", type = SerializeType.Boolean)
    public boolean isOpenVOIP = false;
    @SerializeField(format = "", index = 6, length = 0, require = true, serverType = "", type = SerializeType.Int4)
    public int codecPriority = 0;
    /**
     * Read by parseVoipJsonString and sendServerCheckInfo, which expect JSON text whose values are
     * strings, such as "isValid":"true".
     */
    @SerializeField(format = "", index = 7, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    public String VoipJsonString = "";

    public CustomerVOIPSearchResponse() {
        this.realServiceCode = "30200101";
    }

    /**
     * Copies through super.clone and returns null if that throws.
     */
    public CustomerVOIPSearchResponse clone() {
        CustomerVOIPSearchResponse cplx = null;
        try {
            return (CustomerVOIPSearchResponse) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
            return cplx;
        }
    }
}
