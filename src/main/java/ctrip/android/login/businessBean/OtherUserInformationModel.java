package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.basicModel.BasicItemSettingModel;
import java.util.ArrayList;

/**
 * 会员登录回应里的用户信息.
 */
public class OtherUserInformationModel extends CtripBusinessBean {
    public String userID = "";
    public String userName = "";
    public String mobilephone = "";
    public String bindedMobilePhone = "";
    public String telephone = "";
    public String nickname = "";
    public int gender = 0;
    public String address = "";
    public String postCode = "";
    public String birthday = "";
    public String email = "";
    public int experience = 0;
    public int vipGrade = 0;
    public String vipGradeRemark = "";
    public String signUpdate = "";
    public String authentication = "";
    public ArrayList<BasicItemSettingModel> userIconList = new ArrayList<BasicItemSettingModel>();
    public String resSourceID = "";
}
