package ctrip.base.logical.model;

import com.ctrip.ubt.mobile.common.UBTObject;

import java.util.Map;

/** A trace being built: data and priority are attached, then it is sent. */
public class CtripActionObject {
    private final UBTObject ubtObject;

    public CtripActionObject(UBTObject ubtObject) {
        this.ubtObject = ubtObject;
    }

    public void attachData(Map<String, String> dataMap) {
        if (ubtObject != null) {
            ubtObject.attachData(dataMap);
        }
    }

    public void setPriority(short priority) {
        if (ubtObject != null) {
            ubtObject.setPriority(priority);
        }
    }

    public void sendData() {
        if (ubtObject != null) {
            ubtObject.sendData();
        }
    }
}
