/*
 * Enumerates login types with integer codes from -1 to 6; setValue changes the code on the shared
 * constant, so the change is seen by every user of it.
 */
package ctrip.android.login.businessBean.enums;

import ctrip.business.enumclass.IEnum;

public enum LoginTypeEnum implements IEnum {
	NULL(-1),
	MemberLogin(0), //会员登录
	ThirdPart(1), //第三方登录
	Union(2),
	Card(3),
	TempUser(4),
	DynamicPwd(5), //动态密码登录
	Other(6); //其他
	
    private int value;

    LoginTypeEnum(int value) {
        this.value = value;
    }
    
    @Override
    public void setValue(int value) {
        this.value = value;
    }
    
    @Override
    public String toString() {
        // Prints the code and then the name, e.g. DynamicPwd gives 5DynamicPwd.
        return value + name();
    }

    @Override
    public int getValue() {
        return value;
    }
}
