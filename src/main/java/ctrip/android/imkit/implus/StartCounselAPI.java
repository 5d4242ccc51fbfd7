/*
 * Describes the start-counsel HTTP call. StartCounselRequest carries the chat parameters and picks
 * an endpoint by the configured environment. The nested plain classes hold the response's status
 * and conversation data. ContentType turns IM or VOIP into the integer sent as contentType.
 * VoIPManager builds the request and reads status.code and conversation from the response.
 */
package ctrip.android.imkit.implus;

import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.network.CtripHttpClient;
import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;
import ctrip.business.controller.ConfigSettingUtil;

import java.util.List;

public class StartCounselAPI {

    public static class StartCounselRequest extends BaseHTTPRequest{
        /**
         * gType, chatType and priority keep these fixed defaults; the constructor sets only
         * contentType, buType, partnerId, referer and orderInfo.
         */
        public int gType = 1110;
        public String buType = "";
        public String partnerId;
        public String chatType = "groupchat";
        public int contentType;
        public String orderInfo;
        public String referer;
        public int priority = 0;

        //需要传入订单号的构造函数
        public StartCounselRequest(ContentType contentType, String buType, String chatId, String orderId, String orderType, String referer){
            this.contentType = contentType.value;
            this.buType = buType;
            this.partnerId = chatId;
            this.referer = referer;
            // orderInfo joins the id and type with a comma: "A1" and "1" give "A1,1", and two
            // empty strings give ",". Java string concatenation writes a null argument as "null".
            orderInfo = orderId + "," + orderType;
            setHead(CtripHttpClient.buildRequestHeadForFastjson(null));
        }

        @Override
        public String getUrl() {
            // The FAT and UAT environments each get their own gateway host, and every other
            // environment falls through to the last URL.
            if(ConfigSettingUtil.getEnvironment() == ConfigSettingUtil.EnvType.FAT)
                return "http://gateway-test.example/restapi/soa2/11679/json/startCounsel";
            if(ConfigSettingUtil.getEnvironment() == ConfigSettingUtil.EnvType.UAT)
                return "http://gateway-staging.example/restapi/soa2/11679/json/startCounsel";
            return "http://api.example/restapi/soa2/11679/json/startCounsel";
        }

        @Override
        public String getPath() {
            return "11679/startCounsel.json";
        }
    }

    /**
     * VoIPManager counts a null status as failure and reads conversation only when the code is
     * 200, 201 or 302.
     */
    public static class StartCounselResponse extends BaseHTTPResponse{
        public Conversation conversation;
        public Status status;
    }

    public static class Conversation{
        public long cid;
        public int userCount;
        public String name;
        public String avatar;
        public String partnerJid;
        public String threadId;
        public String chatType;
        public String buType;
        public int gType;
        public GroupInfo group;
    }

    public static class Status{
        public String code;
        public String msg;
    }


    public static class GroupInfo{
        public long gid;
        public List<GroupMember> members;
    }

    public static class GroupMember{
        public int state;
        public int valid;
        public int role;
        public String opNum;
        public String jid;
        public String uid;
        public String name;
        public String avatar;
    }

    public static class VoipExtra{
        public int type;
        public String orderId;
        public String orderType;
        public ConversationType conversationType;
        public String valid;
        public String chatId;
        public String userCount;
        public String buType;
        public String threadId;
    }

    /**
     * value is the integer placed in the request's contentType field: IM sends 0 and VOIP sends
     * 128.
     */
    public enum ContentType {
        IM(0),
        VOIP(128);
        int value;
        ContentType(int value){
            this.value = value;
        }
    }
}
