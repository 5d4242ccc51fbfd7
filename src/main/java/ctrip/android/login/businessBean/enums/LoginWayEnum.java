/*
 * Enumerates login channels with integer codes from -1 through 12, with the same mutable-code and
 * toString pattern as LoginTypeEnum; setValue rewrites a constant's code for every user of that
 * constant.
 */
package ctrip.android.login.businessBean.enums;

import ctrip.business.enumclass.IEnum;

public enum LoginWayEnum implements IEnum {
	NULL(-1),
	CtripCN(0), //携程中文会员登录
	CtripEN(1), //携程英文会员登录
	Html5(2),
	CorpTravel(3), //公旅
	HHTravel(4), //海市蜃楼
	WingonTravel(5), //永安行
	App(6), //Ctrip 网络客户端
	YouthApp(7), //Youth网络客户端
	PMSApp(8), //PMS网络客户端
	GolfApp(9), //Golf网络客户端
	CorpApp(10), //CorpApp网络客户端
	EnglishApp(11), //国际版
	Other(12); //其他
	
    private int value;

    LoginWayEnum(int value) {
        this.value = value;
    }
    
    @Override
    public void setValue(int value) {
        this.value = value;
    }
    
    @Override
    public String toString() {
        // The code comes first, so CorpApp prints as 10CorpApp.
        return value + name();
    }

    @Override
    public int getValue() {
        return value;
    }
}
