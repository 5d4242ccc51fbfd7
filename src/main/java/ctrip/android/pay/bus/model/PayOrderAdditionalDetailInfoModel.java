/*
 * Name/value view model with a remark, nesting items of its own type in subDetailInfoList to form
 * a tree of details.
 */
package ctrip.android.pay.bus.model;

import ctrip.business.ViewModel;

import java.util.ArrayList;

public class PayOrderAdditionalDetailInfoModel extends ViewModel{

    public String name;
    public String value;
    public ArrayList<PayOrderAdditionalDetailInfoModel> subDetailInfoList;
    public String remark;
}
