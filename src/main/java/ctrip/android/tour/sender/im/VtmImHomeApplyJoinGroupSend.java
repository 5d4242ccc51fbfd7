/*
 * Asks the server to add a user to a group and reports the Status flag from the reply. The
 * constructor writes UID and Gid into static fields. buildRequest reads them together with
 * IsSharedGroup set to true and OrderId set to 0, and Send posts the body asynchronously. A
 * transport failure reports false. On a reply the callback gets the parsed Status, or false when
 * it can't be read.
 */
package ctrip.android.tour.sender.im;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.sender.BaseSend;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入群聊
 */
public class VtmImHomeApplyJoinGroupSend extends BaseSend {
    private static VtmImHomeApplyJoinGroupSend instance = null;
    /**
     * These fields are static, so constructing any instance replaces the values for all instances.
     * A Send reads whatever the latest constructor stored.
     */
    private static String UID;
    private static String Gid;

    private static String TAG = "lmartin";

    public VtmImHomeApplyJoinGroupSend(String UID, String Gid) {
        VtmImHomeApplyJoinGroupSend.UID = UID;
        VtmImHomeApplyJoinGroupSend.Gid = Gid;
    }


    private String buildRequest() {
        JSONObject request = new JSONObject();
        try {
            request.put("head", CtripHTTPClient.buildRequestHead(null));
            request.put("UID", UID);
            request.put("Gid", Gid);
            // IsSharedGroup and OrderId are sent with these same values on every request, whatever
            // the caller passes.
            request.put("IsSharedGroup", true);
            request.put("OrderId", 0);
        } catch (JSONException e1) {
        }
        return request.toString();
    }


    public void Send(final CallBackObject callBack) {
        String url = TourConfig.getInstance().GetEnvURL("index_ApplyJoinGroup");
        CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
        // buildRequest runs twice, once for the printout and once for the post. Both read the same
        // static fields, so the two bodies match unless another construction happens in between.
        System.out.println("buildRequest()---------->" + buildRequest());
        httpClient.asyncPostWithTimeout(url, buildRequest(), new CtripHTTPCallback() {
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
                System.out.println("responseString---------->" + responseString);
                // Starts false so that a parse error falls through to a false callback.
                boolean Status = false;
                try {
                    JSONObject json = new JSONObject(responseString);
                    // Status becomes the result flag. A parse failure or a missing Status is
                    // printed and reported as false.
                    Status = json.getBoolean("Status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callBack != null)
                    callBack.CallbackFunction(Status, null);

            }
        }, 1000 * 20);

    }


}
