/*
 * Defines the request and response shapes for fetching a count of new messages and for marking a
 * message as accessed, plus an event object that carries a count together with its message list.
 */
package ctrip.sender.commonality.httpsender.entities;

import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;

import java.util.List;

public class GetNewMsgCount
{
    public static class GetNewMsgCountRequest extends BaseHTTPRequest
    {
        private String uid;
        /**
         * Besides the user id, every request carries channel type APP and option 1, fixed when the
         * object is created.
         */
        private String channelType = "APP";
        private String option = "1";
        
        public GetNewMsgCountRequest(String uid)
        {
            this.uid = uid;
        }

        @Override
        public String getPath()
        {
            return "10612/GetNewMsgCount.json";
        }
    }

    public static class GetNewMsgCountResponse extends BaseHTTPResponse
    {
        public int count;
        public List<Message> messages;
    }
    
    public static class Message
    {
        public String BizType;
        public String MsgType;
        public String Content;
        public String SenderName;
        public String MsgServiceID;
        public String SubType;
        public String ExpiredTime;
        /**
         * ExtParameters holds extra data as a list of key and value pairs.
         */
        public List<KeyPair> ExtParameters;
        public String PostTime;
        public String MsgID;
        public String Title;
        public String BatchCode;
        public String ReqID;
        public String RedirectUrl;
    }
    
    public static class KeyPair
    {
        public String key;
        public String value;
    }
    
    public static class GetNewMsgEvent
    {
        public int count;
        public List<Message> messages;
        
        /**
         * Stores the given list itself, not a copy.
         */
        public GetNewMsgEvent(int count, List<Message> messages)
        {
            this.count = count;
            this.messages = messages;
        }
    }
    
    public static class SetUserAccessState extends BaseHTTPRequest
    {
        private String postTime;
        private String msgId;
        private int msgServiceID = 0;
        
        public SetUserAccessState(String postTime, String msgId, String msgServiceID)
        {
            this.postTime = postTime;
            this.msgId = msgId;
            try
            {
                // A numeric id such as "42" becomes 42; null, non-numeric text such as "abc", or a
                // value past the int range such as "3000000000" throws NumberFormatException and
                // leaves the id at 0.
                this.msgServiceID = Integer.parseInt(msgServiceID);
            }
            catch (NumberFormatException e)
            {
                this.msgServiceID = 0;
            }
        }

        @Override
        public String getPath()
        {
            // Unlike the count request's path, this one places json before the method name.
            return "10612/json/SetUserAccessState";
        }
    }
}
