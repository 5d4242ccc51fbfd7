package ctrip.android.imlib.callback;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public interface CtripHTTPCallback {
    void onFailure(Request request, IOException e);

    void onResponse(Response response) throws IOException;
}
