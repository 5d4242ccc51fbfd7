/*
 * Lists the login flow scene types, each holding the fixed code that getCode returns, e.g.
 * NORMAL_LOGIN gives S000.
 */
package ctrip.android.login.manager;

/**
 * 登录流程中涉及到flowType	
 *
 */
public enum SceneType {
    NORMAL_LOGIN ("S000"),        //普通登录
    DY_LOGIN ("S002"),            //抖音登录
    THIRD_PART("S008");           //第三方登录
    private String code;

    private SceneType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
