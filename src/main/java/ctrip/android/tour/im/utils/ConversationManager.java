/*
 * Deletes a chat conversation on the server with one blocking HTTP POST, through a single instance
 * created lazily for the whole process. The delete call sends a JSON body of a request head and
 * the partner id to the configured URL. It then reads ResponseStatus.Ack from the reply.
 */
package ctrip.android.tour.im.utils;

import android.content.Context;

import com.squareup.okhttp.Response;

import ctrip.base.core.http.commhttpclient.CtripHTTPClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 方法内为同步网络请求，请在子线程调用这些方法
public class ConversationManager {
    private static ConversationManager conversationManager;

    private ConversationManager(Context context, String jid) {
        mContext = context;
        ownerId = jid;
    }
    public static synchronized ConversationManager getInstance(Context context, String jid) {
        // Only the first call's context and jid are stored; arguments passed on later calls are
        // ignored.
        if (conversationManager == null) conversationManager = new ConversationManager(context, jid);
        return conversationManager;
    }
    private String ownerId;
    private Context mContext;

    // 删除远程会话
    public boolean reqDelRemoteConversationFromNet(String partnerId) {
        String delConversationURL = ChatRestConfig.del_conversation_url;
        HashMap<String, Object> params = new HashMap<String, Object>();
        String head_token = null;
        // The head is built with a null token.
        params.put("head", CtripHTTPClient.buildRequestHead(head_token));
        params.put("partnerJid", partnerId);
        JSONObject jp_delConversation = ChatCommonFunction.mapToJsonObject(params);
        CtripHTTPClient CHClient = CtripHTTPClient.getNewClient();
        Response responce = CHClient.syncPostWithTimeout(delConversationURL, jp_delConversation.toString(), 10000);
        try {
            byte[] bTemp = responce.body().bytes();
            String responseString = new String(bTemp, "utf-8");
            JSONObject jp_response = new JSONObject(responseString);
            JSONObject jo_response = jp_response.getJSONObject("ResponseStatus");
            String ackString = jo_response.getString("Ack");
            // Success is matched case-insensitively; any other ack yields false.
            if("Success".equalsIgnoreCase(ackString)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
