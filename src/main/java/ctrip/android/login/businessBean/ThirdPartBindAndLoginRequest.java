package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.android.login.businessBean.enums.LoginEntranceEnum;
import ctrip.android.login.businessBean.enums.LoginWayEnum;
import ctrip.business.other.model.KeyValueStringItemModel;
import java.util.ArrayList;

/**
 * 第三方账号绑定已有账号并登录的请求 (服务 95009501).
 */
public class ThirdPartBindAndLoginRequest extends CtripBusinessBean {
    public String requestToken = "";
    public String thirdType = "";
    public String loginName = "";
    public String password = "";
    public boolean autoLogin = false;
    public LoginEntranceEnum loginEntrance = LoginEntranceEnum.Login;
    public LoginWayEnum loginWay = LoginWayEnum.App;
    public ArrayList<KeyValueStringItemModel> contextList = new ArrayList<KeyValueStringItemModel>();

    public ThirdPartBindAndLoginRequest() {
        this.realServiceCode = "95009501";
    }
}
