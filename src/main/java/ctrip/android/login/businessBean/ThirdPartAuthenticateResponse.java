package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;
import ctrip.business.other.model.KeyValueStringItemModel;
import java.util.ArrayList;

/**
 * 第三方账号认证的回应 (服务 95009601).
 */
public class ThirdPartAuthenticateResponse extends CtripBusinessBean {
    public String uID = "";
    public String accessToken = "";
    public String openID = "";
    public String bindedEmail = "";
    public String bindedMobilePhone = "";
    public ArrayList<KeyValueStringItemModel> extension = new ArrayList<KeyValueStringItemModel>();
    public int result = 0;
    public String resultMessage = "";

    public ThirdPartAuthenticateResponse() {
        this.realServiceCode = "95009601";
    }
}
