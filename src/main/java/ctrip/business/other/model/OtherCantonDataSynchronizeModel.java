package ctrip.business.other.model;

import ctrip.business.CtripBusinessBean;

/** A row of the address table (province, city or district by level). */
public class OtherCantonDataSynchronizeModel extends CtripBusinessBean {
    public int provinceId = 0;
    public int cityId = 0;
    public int cantonId = 0;
    public String cantonName = "";
    public int hotFlag = 0;
    public int level = 0;
}
