package ctrip.business.other.model;

import ctrip.business.CtripBusinessBean;

/** A row of the nation table. */
public class OtherNationDataSynchronizeModel extends CtripBusinessBean {
    public int nationID = 0;
    public String nationSCode = "";
    public String nationCode = "";
    public String nationName = "";
    public String nationNameEN = "";
    public String nationNamePY = "";
    public String nationNameJP = "";
    public String firstLetterEN = "";
    public String firstLetterPY = "";
    public int flag = 0;
    public int weightFlag = 0;
    public int hotFlag = 0;
}
