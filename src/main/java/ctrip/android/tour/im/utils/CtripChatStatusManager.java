/*
 * Declares the login action states and login progress states used by the chat client.
 */
package ctrip.android.tour.im.utils;

public class CtripChatStatusManager {
    public enum UserLoginType {none, loginin, loginout}
    public enum UserLoginStatus {none, logining, loginsuccess, loginfail}
}
