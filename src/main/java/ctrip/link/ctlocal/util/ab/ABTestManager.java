/*
 * Reports whether the TCP switch experiment resolves to version B, compared case-insensitively;
 * any other result counts as off.
 */
package ctrip.link.ctlocal.util.ab;

public class ABTestManager {

    // tcp长连接切换的AB实验号
    public static final String TCP_SWITCH = "170803_vacag_tcpgw";

    //用户是否可以使用tcp服务
    public static boolean tcpService(){
        String abTestResult = ABTestUtil.getABTestResultByExpCode(TCP_SWITCH);
        return ("B".equalsIgnoreCase(abTestResult));
    }

}
