package ctrip.business.comm;

import java.util.ArrayList;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.CtripBusinessBean;
import ctrip.foundation.util.StringUtil;

/**
 * The socket layer's view of the app: environment, identity (client id, user, ticket, version...), the
 * server addresses and ports, cookies and the hooks the transport calls back. The app supplies it
 * through setCommConfigSource (CtripSDKManager).
 */
public class CommConfig {

    public enum EnvTypeEnum {
        ENV_TYPE_PRODUCT, ENV_TYPE_TEST, ENV_TYPE_SPESCIAL
    }

    public interface ICommConfigSource {
        EnvTypeEnum getCurrentEnvType();

        String getDeviceID();

        String getValidExtSourceStr();

        String getLoginTikcet();

        String getSourceID();

        String getClientID();

        boolean isCurrentNewClientID();

        void saveClientID(String newClientID);

        String getClientIDCreateByClient();

        String getUserID();

        String getVersion();

        String getSystemCode();

        String getLanguage();

        String getDefaultServerIP();

        ArrayList<String> getAllServerIPList();

        ArrayList<String> getServerIPList(String businessCode);

        boolean isPaymentService(String businessCode);

        int getLongPort();

        int getHotShortPort();

        ArrayList<Integer> getShortPorts();

        String getTestIP(String businessCode);

        int getTestPort(String businessCode);

        String getSpecialIP(String businessCode);

        int getSpecialPort(String businessCode);

        void antiBot();

        void startNetDiagnose(String url);

        CtripBusinessBean excuteSpecialPBSerialize(byte[] responseContent);

        String loadCookie();

        void saveCookie(String cookieString);

        boolean isTcpHeadV6Enable();
    }

    private static final CommConfig instance = new CommConfig();
    private ICommConfigSource commConfigSource;

    public static CommConfig getInstance() {
        return instance;
    }

    public ICommConfigSource getCommConfigSource() {
        return commConfigSource;
    }

    public void setCommConfigSource(ICommConfigSource source) {
        this.commConfigSource = source;
    }

    /** The charset the request bean names, UTF-8 when it names none. */
    public static String getCharsetByRequestEntity(BusinessRequestEntity requestEntity) {
        String charset = null;
        if (requestEntity != null && requestEntity.getRequestBean() != null) {
            charset = requestEntity.getRequestBean().getCharsetName();
        }
        return StringUtil.emptyOrNull(charset) ? "UTF-8" : charset;
    }
}
