package ctrip.business.system.model;

import ctrip.business.CtripBusinessBean;

/** One delivery address of the user. */
public class CustomerAddressItemModel extends CtripBusinessBean {
    public int inforID = 0;
    public String recipient = "";
    public String mobilephone = "";
    public int provinceId = 0;
    public int cityId = 0;
    public int cantonId = 0;
    public String address = "";
    public String postCode = "";
}
