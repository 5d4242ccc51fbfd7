/*
 * Adapts the HTTP callback so that subclasses receive the whole response body as a UTF-8 string in
 * onSuccess; onFailure is left for subclasses to implement.
 */
package ctrip.android.tour.sender;

import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;

import java.io.IOException;

public abstract class HttpCallBack implements CtripHTTPCallback {
    @Override
    public void onResponse(Response response) throws IOException {
        ResponseBody responseBody = response.body();
        byte[] bytes = responseBody.bytes();
        String responseString = new String(bytes, "utf-8");
        onSuccess(responseString);
    }

    public abstract void onSuccess(String response);
}
