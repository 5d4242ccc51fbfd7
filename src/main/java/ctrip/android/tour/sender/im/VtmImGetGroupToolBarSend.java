/*
 * Asks the server for a group's toolbar entries and hands them to a CallBackObject as a list of
 * ToolBarDTO. getInstance stores the group id on a shared singleton. Send builds the JSON body
 * from that id, posts it asynchronously and keeps the client and returned tag so cancelSender can
 * cancel the request later. Success is reported only when the ToolBar field yields at least one
 * parsed entry, and a transport failure reports false with null.
 */
package ctrip.android.tour.sender.im;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.model.ToolBarDTO;
import ctrip.android.tour.sender.BaseSend;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取群工具栏
 */
public class VtmImGetGroupToolBarSend extends BaseSend {

    /**
     * One shared instance. Each getInstance call replaces gid, so the id sent is the one set by
     * the most recent getInstance before Send.
     */
    private static VtmImGetGroupToolBarSend instance = null;
    private CtripHTTPClient mHttpClient;
    private String mRetTag;

    private String gid;

    private VtmImGetGroupToolBarSend() {
    }

    public static VtmImGetGroupToolBarSend getInstance(String gid) {
        if (instance == null) {
            instance = new VtmImGetGroupToolBarSend();
        }
        instance.gid = gid;
        return instance;
    }


    /**
     * The body is {"head": ..., "IMGroupId": gid}. A JSONException while filling it is swallowed
     * and whatever was put so far is sent.
     */
    private String buildRequest() {
        JSONObject request = new JSONObject();
        try {
            request.put("head", CtripHTTPClient.buildRequestHead(null));
            request.put("IMGroupId", gid);
        } catch (JSONException e1) {
        }
        return request.toString();
    }


    public void Send(final CallBackObject callBack) {
        String url = TourConfig.getInstance().GetEnvURL("index_VtmImGetGroupToolBar");

        mHttpClient = CtripHTTPClient.getNewClient();
        // The returned tag is kept in mRetTag for cancelSender. Each Send creates a new client and
        // overwrites both fields, so only the latest request can be cancelled.
        mRetTag = mHttpClient.asyncPostWithTimeout(url, buildRequest(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callBack != null) {
                    callBack.CallbackFunction(false, null);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody body = response.body();
                byte[] bytes = body.bytes();
                String responseString = new String(bytes, "utf-8");
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String ToolBarDTOs = jsonObject.getString("ToolBar");
                    // An empty string or "[]" means no toolbar. In that case no callback is made
                    // at all, and the same holds for an empty or null parse result or any
                    // exception below.
                    if (!TextUtils.isEmpty(ToolBarDTOs) && !ToolBarDTOs.equals("[]")) {
                        ArrayList<ToolBarDTO> toolBarDTOs = parseResponseData(ToolBarDTOs);
                        if (toolBarDTOs != null && toolBarDTOs.size() > 0) {
                            if (callBack != null) {
                                callBack.CallbackFunction(true, toolBarDTOs);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e("TAG", "解析失败---------->" + e.toString());
                }
            }
        }, 1000 * 20);
    }


    /**
     * Returns null rather than an empty list when fastjson throws, so callers must check for null.
     * The initial empty list is replaced by the parse result.
     */
    public ArrayList<ToolBarDTO> parseResponseData(String responseStr) {
        ArrayList<ToolBarDTO> toolBarDTOs = new ArrayList<ToolBarDTO>();
        try {
            toolBarDTOs = (ArrayList<ToolBarDTO>) JSON.parseArray(responseStr, ToolBarDTO.class);
            return toolBarDTOs;
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Does nothing until Send has stored a client and tag. The cancel runs on a new thread, and
     * its exceptions are only printed.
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
