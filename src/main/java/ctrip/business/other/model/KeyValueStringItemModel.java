package ctrip.business.other.model;

import ctrip.business.CtripBusinessBean;

/** A key/value pair of strings. */
public class KeyValueStringItemModel extends CtripBusinessBean {
    public String key = "";
    public String value = "";
}
