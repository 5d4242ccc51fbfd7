/*
 * Request bean for a VoIP search, serialized by field index as a version, a device-number type and
 * a device number. CallSender sends type 1 with the mac attribute for configuration, and type 3
 * with network-status JSON for the server check.
 */
package ctrip.android.call.manager.network;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

public class CustomerVOIPSearchRequest extends CtripBusinessBean implements Cloneable {
    @SerializeField(format = "", index = 0, length = 0, require = true, serverType = "", type = SerializeType.Int4)
    public int serviceVersion = 0;
    /**
     * The format note lists 1 for a mac address and 2 for an OpenUDID; CallSender also uses 3.
     */
    @SerializeField(format = "1: mac地址 (针对Android用户);2: OpenUDID (针对IOS用户)", index = 1, length = 0, require = true, serverType = "", type = SerializeType.Int4)
    public int deviceNoType = 0;
    @SerializeField(format = "", index = 2, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
    public String deviceNo = "";

    public CustomerVOIPSearchRequest() {
        // The response bean sets the same service code, which pairs the two beans.
        this.realServiceCode = "30200101";
    }

    /**
     * Copies through super.clone and returns null if that throws.
     */
    public CustomerVOIPSearchRequest clone() {
        CustomerVOIPSearchRequest cplx = null;
        try {
            return (CustomerVOIPSearchRequest) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
            return cplx;
        }
    }
}
