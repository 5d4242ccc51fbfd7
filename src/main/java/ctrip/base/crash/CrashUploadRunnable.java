/*
 * Uploads the text of one cached crash file to the given URL. The file is deleted only after a
 * successful HTTP response, so failed uploads stay on disk for the next CrashSender pass.
 */
package ctrip.base.crash;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CrashUploadRunnable implements Runnable {

    private static final int DEFAULT_TIMEOUT = 10000;

    private File mFile;

    private String mUrl;

    public CrashUploadRunnable(File file, String url) {
        mFile = file;
        mUrl = url;
    }


    @Override
    public void run() {
        CtripHTTPClient serviceClient = CtripHTTPClient.getNewClient();
        String logMessage = "";
        try {
            // A read failure leaves logMessage empty, and that empty body is still posted.
            logMessage = CrashUtils.streamToString(new FileInputStream(mFile));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("crash file not found");
        }
        // The post is asynchronous, so run returns before the upload ends; deletion happens later
        // in the response callback.
        serviceClient.asyncPostWithTimeout(mUrl, logMessage, new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                //TODO 暂时不处理
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    mFile.delete();
                }
            }
        }, DEFAULT_TIMEOUT);
    }
}
