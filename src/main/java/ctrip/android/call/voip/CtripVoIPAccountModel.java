/*
 * Serializable holder of SIP account settings: number, ID, password, server domain with realm and
 * port, and proxy with port, all stored as strings.
 */
package ctrip.android.call.voip;

import java.io.Serializable;

public class CtripVoIPAccountModel implements Serializable{
    public String voipNumber; //sip电话号码
    public String voipID; //sipID
    public String password; //sip密码
    public String domain; //sip服务器域名
    public String realm;
    public String domainPort; //域名端口号
    public String proxy; //sip服务器ip代理
    public String proxyPort; //ip端口
}
