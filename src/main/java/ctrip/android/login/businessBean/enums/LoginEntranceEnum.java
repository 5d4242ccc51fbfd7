package ctrip.android.login.businessBean.enums;

import ctrip.business.enumclass.IEnum;

/**
 * 登录入口
 */
public enum LoginEntranceEnum implements IEnum {
	NULL(-1),
	Login(0); //普通登录入口

    private int value;

    LoginEntranceEnum(int value) {
        this.value = value;
    }

    @Override
    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
