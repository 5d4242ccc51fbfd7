/*
 * Fetches leader information for a user in a group and returns it as a list of ChatMsgModel.
 * getInstance sets UID and GroupID on a shared singleton, and Send posts them with a standard head
 * and parses the LeaderInfos array from the reply. cancelSender can cancel the last posted request
 * by its stored tag. A null parse result produces no callback, while a transport failure or an
 * exception while handling the reply reports false with null.
 */
package ctrip.android.tour.sender.im;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.model.ChatMsgModel;
import ctrip.android.tour.sender.BaseSend;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 获取领队信息
 */
public class VtmImGetLeaderInfoSender extends BaseSend {

    /**
     * Stays empty until Send stores the tag returned by the post. cancelSender treats empty as
     * nothing to cancel.
     */
    private String mRetTag = "";
    private static VtmImGetLeaderInfoSender instance = null;
    private CtripHTTPClient mHttpClient;
    private String UID;
    private String GroupID;


    private VtmImGetLeaderInfoSender() {
    }

    /**
     * Both ids are written on every call, overwriting the values from any earlier caller of the
     * shared instance.
     */
    public static VtmImGetLeaderInfoSender getInstance(String UID, String GroupID) {
        if (instance == null) {
            instance = new VtmImGetLeaderInfoSender();
        }
        instance.UID = UID;
        instance.GroupID = GroupID;
        return instance;
    }


    private String buildRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("head", CtripHTTPClient.buildRequestHead(null));
            json.put("UID", UID);
            json.put("GroupID", GroupID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    /**
     * The reply is read as an object whose LeaderInfos string is parsed as an array. A missing
     * field, malformed JSON or a failed conversion ends in null, not an empty list.
     */
    public ArrayList<ChatMsgModel> parseResponseData(String responseStr) {
        ArrayList<ChatMsgModel> LeaderInfos = new ArrayList<ChatMsgModel>();
        try {
            com.alibaba.fastjson.JSONObject json = JSON.parseObject(responseStr);
            LeaderInfos = (ArrayList<ChatMsgModel>) JSON.parseArray(json.getString("LeaderInfos"), ChatMsgModel.class);
            return LeaderInfos;
        } catch (Exception e) {
        }
        return null;
    }


    public void Send(final CallBackObject callBack) {
        String url = TourConfig.getInstance().GetEnvURL("index_VtmImGetLeaderInfo");
        mHttpClient = CtripHTTPClient.getNewClient();
        mRetTag = mHttpClient.asyncPostWithTimeout(url, buildRequest(), new CtripHTTPCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                if (callBack != null)
                    callBack.CallbackFunction(false, null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody body = response.body();
                byte[] bytes = body.bytes();
                String responseString = new String(bytes, "utf-8");
                try {
                    System.out.println("VtmImGetLeaderInfoSender------>" + responseString);
                    ArrayList<ChatMsgModel> LeaderInfos = parseResponseData(responseString);
                    // When LeaderInfos is null no callback fires, so the caller hears nothing for
                    // an unparsable reply.
                    if (callBack != null && LeaderInfos != null) {
                        callBack.CallbackFunction(true, LeaderInfos);
                    }
                } catch (Exception e) {
                    // parseResponseData catches its own errors, so exceptions reaching here come
                    // from the print or the callback itself. The callback is then called again
                    // with false.
                    if (callBack != null)
                        callBack.CallbackFunction(false, null);
                    e.printStackTrace();
                }
            }
        }, 1000 * 20);
    }


    /**
     * Cancellation runs on a fresh thread. A missing client or an empty tag returns without doing
     * anything.
     */
    public void cancelSender() {
        if (mHttpClient == null || TextUtils.isEmpty(mRetTag))
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mHttpClient.cancelRequest(mRetTag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
