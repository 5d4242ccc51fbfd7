package ctrip.business.other.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/** Network-quality thresholds the voice-call service sends (delay in ms, loss in percent). */
public class NetQuantitySettingModel extends CtripBusinessBean {
    @SerializeField(index = 0, type = SerializeType.Int4)
    public int maxDelay = 0;
    @SerializeField(index = 1, type = SerializeType.Int4)
    public int maxLossRate = 0;
}
