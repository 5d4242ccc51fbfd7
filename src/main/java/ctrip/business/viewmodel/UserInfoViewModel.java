/*
 * Holds a signed-in user's profile and account amounts as public mutable fields. Most String
 * fields start empty and the money fields start as PriceType(-1), each paired with a "0.00"
 * display string. clone() copies the model through the superclass clone.
 */
package ctrip.business.viewmodel;

import ctrip.business.ViewModel;
import ctrip.business.basicModel.BasicItemSettingModel;
import ctrip.business.handle.PriceType;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;

public class UserInfoViewModel extends ViewModel {
	public String userID = "";
	public String userName = "";
	public String mobilephone = ""; // 手机
	public String bindedMobilePhone = ""; // 手机
	public String telephone = ""; // 座机
	/**
	 * nickName has no initializer, so unlike the other String fields it starts null and callers
	 * must allow for that.
	 */
	public String nickName;
	public int gender = 0;// 性别
	public String address = "";
	public String postCode = "";// 邮编
	public String birthday = "";
	public String email = "";
	public int experience = 0;
	public int vipGrade = 0; // vip等级
	public String vipGradeRemark = "";// vip等级描述
	public String signUpdate = "";
	public String authentication = "";
	public ArrayList<BasicItemSettingModel> userIconList = new ArrayList<BasicItemSettingModel>();

	/**
	 * All five PriceType amounts in this class start at -1 rather than 0, while their matching str
	 * fields start at "0.00".
	 */
	public PriceType couponAmount = new PriceType(-1); // 代金券金额
	public PriceType cachAmount = new PriceType(-1); // 可提现余额金额
	public String strCachAmount = "0.00"; // 可提现余额金额，多币种时对应的货币单位金额
	public PriceType travelmoneyAmount = new PriceType(-1); // 统计金额
	public String strTravelmoneyAmount = "0.00"; // 统计金额，多币种时对应的货币单位金额
	public PriceType merchantBalance = new PriceType(-1); // 现金账户商家余额金额
	public String strMerchantBalance = "0.00"; // 现金账户商家余额金额，多币种时对应的货币单位金额

	public boolean isInWhiteList = false;
	public String prefix = "";
	public PriceType consumeLoan = new PriceType(-1);// 消费贷款
	public String strConsumeLoan = "0.00";// 消费贷款，多币种时对应的货币单位金额
	public boolean isToOpen = false;// 是否去开通

	@Override
	public UserInfoViewModel clone() {
		// If super.clone() throws CloneNotSupportedException, the exception is only logged and
		// this method returns null, so callers must check the result.
		UserInfoViewModel cloneModel = null;
		try {
			cloneModel = (UserInfoViewModel) super.clone();
		} catch (CloneNotSupportedException e) {
			LogUtil.d("Exception", e);
		}
		return cloneModel;
	}
}
