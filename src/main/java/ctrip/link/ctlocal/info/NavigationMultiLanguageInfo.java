package ctrip.link.ctlocal.info;

import java.io.Serializable;

/**
 * POI names and addresses in Chinese, English and the local language (GetPoiDetail Result[0]).
 */
public class NavigationMultiLanguageInfo implements Serializable {
    private String Name = "";
    private String Address = "";
    private String EName = "";
    private String EAddress = "";
    private String LocalName = "";
    private String LocalAddress = "";

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getEName() {
        return EName;
    }

    public void setEName(String EName) {
        this.EName = EName;
    }

    public String getEAddress() {
        return EAddress;
    }

    public void setEAddress(String EAddress) {
        this.EAddress = EAddress;
    }

    public String getLocalName() {
        return LocalName;
    }

    public void setLocalName(String LocalName) {
        this.LocalName = LocalName;
    }

    public String getLocalAddress() {
        return LocalAddress;
    }

    public void setLocalAddress(String LocalAddress) {
        this.LocalAddress = LocalAddress;
    }
}
