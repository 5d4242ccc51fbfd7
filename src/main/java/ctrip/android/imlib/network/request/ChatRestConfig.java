/*
 * Builds the endpoint addresses the chat SDK calls, choosing among hard-coded hosts each time a
 * getter runs. Every getter reads ChatSDKSettings on each call. In release mode it returns the
 * production address. In debug mode it compares the configured test environment host against the
 * production IM host and two other named hosts, and falls back to production for any other host.
 * Most service getters share one path: getBaseSOAUrl fixes a service code,
 * getBaseSOAUrlWithServiceCode turns it into a gateway prefix, and the getter appends a method
 * name. Two getters also rewrite public static fields, so their results depend on earlier calls.
 */
package ctrip.android.imlib.network.request;

import ctrip.android.imlib.utils.ChatSDKSettings;

/**
 * Holds only static members, so callers use it without creating an instance.
 */
public class ChatRestConfig {
    private static final String DAYS = "90";

    /**
     * Read only by the debug branches of restSchmea; the release branch writes its own scheme and
     * port inline.
     */
    private static String rest_protocol = "http://";
    public static String rest_ip = "im.travelapp.example";
    private static String rest_port = "5280";

    /**
     * Public and mutable: getUserDataUrl overwrites it in debug mode for the three known hosts,
     * and other code can reassign it too, so its value reflects the last write rather than the
     * current environment.
     */
    public static String MESSAGES_ME_DATA_URL = "https://m.travelapp.example/webapp/tours/vtm/myinfo";
    /**
     * Ends with an open uid parameter, so the caller appends the user id; getUserDataOtherUrl
     * rewrites it the same way getUserDataUrl rewrites the field above.
     */
    public static String MESSAGES_OTHER_DATA_URL = "https://m.travelapp.example/webapp/tours/vtm/info?uid=";

    /**
     * Ends with an open gid parameter for the caller to fill; nothing in this class changes it.
     */
    public static String toolBoxURL = "https://m.travelapp.example/webapp/tours/vtm/toolkit?gid=";

    /**
     * Returns scheme, host and optional port with no trailing slash, so callers such as
     * getRestKickURL append a path that starts with a slash.
     */
    public static String restSchmea() {
        String url;
        if (ChatSDKSettings.isDebugMode()) {
            String serverHost = ChatSDKSettings.getTestEnvironment();
            // Compares case-insensitively with the literal as receiver, unlike the exact equals
            // checks in the other getters, so a production host typed in any letter case still
            // matches here.
            if ("im.travelapp.example".equalsIgnoreCase(serverHost)) {
                // Only consulted when the test host is the production IM host; the flag swaps in a
                // different host and drops the port.
                if (ChatSDKSettings.isBaoLei) {
                    url = rest_protocol + "baolei.im.corpnet.example";
                } else {
                    // For example, debug mode with the production host and isBaoLei false gives
                    // the http scheme, that host, a colon and 5280.
                    url = rest_protocol + serverHost + ":" + rest_port;
                }
            } else {
                // Any other test host is used as given, with the http scheme and no port appended,
                // so a port must be part of the configured value if one is needed.
                url = rest_protocol + serverHost;
            }
        } else {
            // Release mode ignores rest_protocol and rest_port and always uses https with port
            // 5280.
            url = "https://im.travelapp.example" + ":" + "5280";
        }
        return url;
    }

    // 设置群配置信息
    public static String getGroupSettingInfoURL() {
        return getBaseSOAUrl() + "getPartnerDetail";
    }

    /**
     * Goes to the IM REST host from restSchmea rather than the SOA gateway; gid is appended as
     * given, so the caller must pass a value that is valid in a path segment.
     */
    public static String getRestKickURL(String gid) {
        return (restSchmea() + "/api/group/kick/" + gid);
    }

    // 通过http消息发送
    public static String getSendHttpMessageUrl() {
        return getBaseSOAUrl() + "SendMessage";
    }

    // 设置我在群里的昵称
    public static String getSetMyNickNameInGroupUrl() {
        return getBaseSOAUrl() + "updateGroupConfig";
    }

    // 静音会话
    public static String getMuteConversationStatusUrl() {
        return getBaseSOAUrl() + "updateMsgBlockConfig";

    }


    /**
     * Returns a base path ending in a slash that callers extend; the production address is used in
     * release mode, for the production host, and for any unmatched debug host.
     */
    public static String getVoiceUploadUrl() {

        if (ChatSDKSettings.isDebugMode()) {
            String serverHost = ChatSDKSettings.getTestEnvironment();
            if (serverHost.equals("im.travelapp.example")) {
                //正式环境线上地址
                return "https://nephele.travelapp.example/voice/v1/api/";
            } else if (serverHost.equals("im.uat.qa.nt.corpnet.example")) {
                return "http://ws.voice.upload.fx.uat.qa.nt.corpnet.example/voice/v1/api/";
            } else if (serverHost.equals("im.fws.qa.nt.corpnet.example")) {
                return "http://ws.voice.upload.fx.fws.qa.nt.corpnet.example/voice/v1/api/";
            } else {
                return "https://nephele.travelapp.example/voice/v1/api/";
            }
        } else {
            //正式环境线上地址
            return "https://nephele.travelapp.example/voice/v1/api/";
        }
    }

    /**
     * Same host selection as getVoiceUploadUrl, but for the image upload service.
     */
    public static String getNewImageUploadUrl() {
        if (ChatSDKSettings.isDebugMode()) {
            String serverHost = ChatSDKSettings.getTestEnvironment();
            if (serverHost.equals("im.travelapp.example")) {
                return "https://nephele.travelapp.example/image/v1/api/";
            } else if (serverHost.equals("im.uat.qa.nt.corpnet.example")) {
                return "http://uploadimg.uat.qa.nt.corpnet.example/image/v1/api/";
            } else if (serverHost.equals("im.fws.qa.nt.corpnet.example")) {
                return "http://uploadimg.fws.qa.nt.corpnet.example/image/v1/api/";
            } else {
                return "https://nephele.travelapp.example/image/v1/api/";
            }
        } else {
            return "https://nephele.travelapp.example/image/v1/api/";
        }
    }


    /**
     * Default prefix for most getters here; they all share service code 11679, so changing it
     * moves every one of them together.
     */
    private static String getBaseSOAUrl() {
        return getBaseSOAUrlWithServiceCode(11679);
    }

    /**
     * Formats the code into the path segment after soa2, e.g. 12378 yields a prefix ending in
     * /soa2/12378/json/. The trailing slash lets callers append a bare method name.
     */
    private static String getBaseSOAUrlWithServiceCode(int soaServerCode) {
        // Overwritten on every branch below, so the empty value is never returned.
        String finalUrl = "";
        if (ChatSDKSettings.isDebugMode()) {
            // In debug mode getTestEnvironment must return a non-null host here and in the other
            // getters that call equals on it, otherwise the call throws NullPointerException.
            String serverHost = ChatSDKSettings.getTestEnvironment();
            if (serverHost.equals("im.travelapp.example")) {
                finalUrl = String.format("https://m.travelapp.example/restapi/soa2/%d/json/", soaServerCode);
            } else if (serverHost.equals("im.uat.qa.nt.corpnet.example")) {
                finalUrl = String.format("http://gateway.m.uat.qa.nt.corpnet.example/restapi/soa2/%d/json/", soaServerCode);
            } else if (serverHost.equals("im.fws.qa.nt.corpnet.example")) {
                finalUrl = String.format("http://gateway.m.fws.qa.nt.corpnet.example/restapi/soa2/%d/json/", soaServerCode);
            } else {
                finalUrl = String.format("https://m.travelapp.example/restapi/soa2/%d/json/", soaServerCode);
            }
        } else {
            finalUrl = String.format("https://m.travelapp.example/restapi/soa2/%d/json/", soaServerCode);
        }
        return finalUrl;
    }

    // 请求会话
    public static String getConversationUrl() {
        return getBaseSOAUrl() + "getconversation";
    }

    // 请求mam会话消息
    public static String getMamConversationMessagesUrl() {
        return getBaseSOAUrl() + "getMamConversationMessages";
    }

    // 群组聊天记录
    public static String getGroupConversationMessagesUrl() {
        return getBaseSOAUrl() + "getGroupConversationMessages";
    }

    // 请求多个会话的最新聊天记录
    public static String getConversationLatestMessagesUrlINBulk() {
        return getBaseSOAUrl() + "getLatestMessageInBulk";
    }

    // 按群组和发送者获取群组消息
    public static String getGroupMessagesByGidSentUid() {
        return getBaseSOAUrl() + "getGroupMessagesByGidSentUid";
    }

    // 删除会话
    public static String getRemoveConversationUrl() {
        return getBaseSOAUrl() + "RemoveConversation";
    }

    // 已读回执
    public static String getAdviceOfReadUrl() {
        return getBaseSOAUrl() + "putAdviceOfReadByMsgId";
    }

    // 获取/刷新用户资料
    public static String getUserInfoUrl() {
        return getBaseSOAUrl() + "GetPartnerInfo";
    }

    // 群成员
    public static String getGroupMembersUrl() {
        return getBaseSOAUrl() + "GetGroupMembersEn";
    }

    // 创建会话（用户组）
    public static String getCreateThreadUrl() {
        return getBaseSOAUrl() + "CreateThread";
    }

    // 获取用户组信息
    public static String getThreadInfoUrl() {
        return getBaseSOAUrl() + "GetThread";
    }

    // soa消息删除
    public static String getDeleteMessageUrl() {
        return getBaseSOAUrl() + "removeMessage";
    }

    // 获取会话简报
    public static String getConversationsBriefUrl() {
        return getBaseSOAUrl() + "GetConversationsBrief";
    }

    //一个用户最后消息详情列表
    public static String getLatestConversationsUrl() {
        return getBaseSOAUrl() + "getLatestConversation";
    }

    /**
     * Built by hand rather than through getBaseSOAUrlWithServiceCode, with service code 10612 and
     * the method name written into each literal.
     */
    public static String getMessageCenterList() {
        if (ChatSDKSettings.isDebugMode()) {
            String serverHost = ChatSDKSettings.getTestEnvironment();
            if (serverHost.equals("im.travelapp.example")) {
                return "https://m.travelapp.example/restapi/soa2/10612/json/GetMainMsgList";
            } else if (serverHost.equals("im.uat.qa.nt.corpnet.example")) {
                return "http://gateway.m.uat.qa.nt.corpnet.example/restapi/soa2/10612/json/GetMainMsgList";
            } else if (serverHost.equals("im.fws.qa.nt.corpnet.example")) {
                return "http://gateway.m.fws.qa.nt.corpnet.example/restapi/soa2/10612/json/GetMainMsgList";
            } else {
                return "https://m.travelapp.example/restapi/soa2/10612/json/GetMainMsgList";
            }
        } else {
            return "https://m.travelapp.example/restapi/soa2/10612/json/GetMainMsgList";
        }
    }

    /**
     * Picks a full address per host the same way getMessageCenterList does; each branch is its own
     * literal, so edit them one by one.
     */
    public static String getChatListUrl() {
        if (ChatSDKSettings.isDebugMode()) {
            String serverHost = ChatSDKSettings.getTestEnvironment();
            if (serverHost.equals("im.travelapp.example")) {
                return "https://m.travelapp.example/restapi/soa2/10612/json/GetMainMsgList";
            } else if (serverHost.equals("im.uat.qa.nt.corpnet.example")) {
                return "http://gateway.m.uat.qa.nt.corpnet.example/restapi/soa2/10612/json/GetMainMsgList";
            } else if (serverHost.equals("im.fws.qa.nt.corpnet.example")) {
                return "http://gateway.m.fws.qa.nt.corpnet.example/restapi/soa2/11679/json/GetMainMsgList";
            } else {
                return "https://m.travelapp.example/restapi/soa2/10612/json/GetMainMsgList";
            }
        } else {
            return "https://m.travelapp.example/restapi/soa2/10612/json/GetMainMsgList";
        }
    }

    /**
     * Despite its name it changes nothing; it only returns the address of the access-state service
     * for the current environment.
     */
    public static String setMessageCenterAccessState() {
        if (ChatSDKSettings.isDebugMode()) {
            String serverHost = ChatSDKSettings.getTestEnvironment();
            if (serverHost.equals("im.travelapp.example")) {
                return "https://m.travelapp.example/restapi/soa2/10612/json/SetUserAccessState";
            } else if (serverHost.equals("im.uat.qa.nt.corpnet.example")) {
                return "http://gateway.m.uat.qa.nt.corpnet.example/restapi/soa2/10612/json/SetUserAccessState";
            } else if (serverHost.equals("im.fws.qa.nt.corpnet.example")) {
                return "http://gateway.m.fws.qa.nt.corpnet.example/restapi/soa2/11679/json/SetUserAccessState";
            } else {
                return "https://m.travelapp.example/restapi/soa2/10612/json/SetUserAccessState";
            }
        } else {
            return "https://m.travelapp.example/restapi/soa2/10612/json/SetUserAccessState";
        }
    }

    /**
     * Besides returning the address, it stores it in MESSAGES_ME_DATA_URL. An unmatched debug host
     * or release mode returns whatever the field holds, which may be a test address left by an
     * earlier debug call.
     */
    public static String getUserDataUrl() {
        if (ChatSDKSettings.isDebugMode()) {
            String serverHost = ChatSDKSettings.getTestEnvironment();
            if (serverHost.equals("im.travelapp.example")) {
                MESSAGES_ME_DATA_URL = "https://m.travelapp.example/webapp/tours/vtm/myinfo";
            } else if (serverHost.equals("im.uat.qa.nt.corpnet.example")) {
                MESSAGES_ME_DATA_URL = "https://m.uat.qa.nt.corpnet.example/webapp/tours/vtm/myinfo";
            } else if (serverHost.equals("im.fws.qa.nt.corpnet.example")) {
                // No else branch: for any other host the field keeps its previous value.
                MESSAGES_ME_DATA_URL = "http://m.fat67.qa.nt.corpnet.example/webapp/tours/vtm/myinfo";
            }
        }
        return MESSAGES_ME_DATA_URL;
    }

    /**
     * Mirrors getUserDataUrl for MESSAGES_OTHER_DATA_URL, with the same carry-over of earlier
     * writes.
     */
    public static String getUserDataOtherUrl() {
        if (ChatSDKSettings.isDebugMode()) {
            String serverHost = ChatSDKSettings.getTestEnvironment();
            if (serverHost.equals("im.travelapp.example")) {
                MESSAGES_OTHER_DATA_URL = "https://m.travelapp.example/webapp/tours/vtm/info?uid=";
            } else if (serverHost.equals("im.uat.qa.nt.corpnet.example")) {
                MESSAGES_OTHER_DATA_URL = "https://m.uat.qa.nt.corpnet.example/webapp/tours/vtm/info?uid=";
            } else if (serverHost.equals("im.fws.qa.nt.corpnet.example")) {
                MESSAGES_OTHER_DATA_URL = "http://m.fat67.qa.nt.corpnet.example/webapp/tours/vtm/info?uid=";
            }
        }
        return MESSAGES_OTHER_DATA_URL;
    }

    /**
     * Gives the same per-host values as getUserDataOtherUrl without touching any field, and falls
     * back to the production address instead of a stored value.
     */
    public static String getJumpUserInfoPage() {
        if (ChatSDKSettings.isDebugMode()) {
            String serverHost = ChatSDKSettings.getTestEnvironment();
            if (serverHost.equals("im.travelapp.example")) {
                return "https://m.travelapp.example/webapp/tours/vtm/info?uid=";
            } else if (serverHost.equals("im.uat.qa.nt.corpnet.example")) {
                return "https://m.uat.qa.nt.corpnet.example/webapp/tours/vtm/info?uid=";
            } else if (serverHost.equals("im.fws.qa.nt.corpnet.example")) {
                return "http://m.fat67.qa.nt.corpnet.example/webapp/tours/vtm/info?uid=";
            } else {
                return "https://m.travelapp.example/webapp/tours/vtm/info?uid=";
            }
        } else {
            return "https://m.travelapp.example/webapp/tours/vtm/info?uid=";
        }
    }


    /**
     * Has no branch for the production host; it reaches the else branch and gets the production
     * address like any unmatched host.
     */
    public static String getSendLocationUrl() {
        if (ChatSDKSettings.isDebugMode()) {
            String serverHost = ChatSDKSettings.getTestEnvironment();
            if (serverHost.equals("im.uat.qa.nt.corpnet.example")) {
                return "https://m.uat.qa.nt.corpnet.example/webapp/cchat/location";
            } else if (serverHost.equals("im.fws.qa.nt.corpnet.example")) {
                return "http://m.travelapp.fat340.qa.nt.corpnet.example/webapp/cchat/location";
            } else {
                return "https://m.travelapp.example/webapp/cchat/location";
            }
        } else {
            return "https://m.travelapp.example/webapp/cchat/location";
        }
    }

    /**
     * Same host selection as getSendLocationUrl, one path level deeper.
     */
    public static String getShowLocationUrlPrefix() {
        if (ChatSDKSettings.isDebugMode()) {
            String serverHost = ChatSDKSettings.getTestEnvironment();
            if (serverHost.equals("im.uat.qa.nt.corpnet.example")) {
                return "https://m.uat.qa.nt.corpnet.example/webapp/cchat/location/showlocation";
            } else if (serverHost.equals("im.fws.qa.nt.corpnet.example")) {
                return "http://m.travelapp.fat340.qa.nt.corpnet.example/webapp/cchat/location/showlocation";
            } else {
                return "https://m.travelapp.example/webapp/cchat/location/showlocation";
            }
        } else {
            return "https://m.travelapp.example/webapp/cchat/location/showlocation";
        }
    }

    /**
     * Uses the default service code through getBaseSOAUrl.
     */
    public static String getAllOPStatusURL() {
        return getBaseSOAUrl() + "GetAllOpRedStatus";
    }

    /**
     * The path ends in IM/ImWords instead of the json segment, so it cannot reuse
     * getBaseSOAUrlWithServiceCode and lists each host's literal.
     */
    public static String getCarTipUrl() {
        if (ChatSDKSettings.isDebugMode()) {
            String serverHost = ChatSDKSettings.getTestEnvironment();
            if (serverHost.equals("im.travelapp.example")) {
                return "https://m.travelapp.example/restapi/soa2/11036/IM/ImWords";
            } else if (serverHost.equals("im.uat.qa.nt.corpnet.example")) {
                return "http://gateway.m.uat.qa.nt.corpnet.example/restapi/soa2/11036/IM/ImWords";
            } else if (serverHost.equals("im.fws.qa.nt.corpnet.example")) {
                return "http://gateway.m.fws.qa.nt.corpnet.example/restapi/soa2/11036/IM/ImWords";
            } else {
                return "https://m.travelapp.example/restapi/soa2/11036/IM/ImWords";
            }
        } else {
            return "https://m.travelapp.example/restapi/soa2/11036/IM/ImWords";
        }
    }

    //通过soa 12378获取附近POI
    public static String getNearbyPOIUrl(){
        // Uses the shared gateway prefix with code 12378 in place of the default, so host
        // selection still follows getBaseSOAUrlWithServiceCode.
        return getBaseSOAUrlWithServiceCode(12378)+"searchNearbyPOI";
    }

    //拿取生成地图的URL
    public static String getGoogleStaticMapUrl() {
        // Has no debug switch: it returns the production address in every mode and for every test
        // host.
        return "https://m.travelapp.example/restapi/soa2/12901/json/getSignatureUrl";
    }

    /**
     * Shares service code 13213 with getSubmitNickURL; both take their host from
     * getBaseSOAUrlWithServiceCode.
     */
    public static String getRecNickNameURL() {
        return getBaseSOAUrlWithServiceCode(13213) + "getRecommendNickName";
    }

    public static String getSubmitNickURL() {
        return getBaseSOAUrlWithServiceCode(13213) + "submitNickName";
    }

}
