package ctrip.business.security;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.ImageView;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CtripConfig;
import ctrip.business.comm.CommConfig;

/**
 * Fetches a new captcha picture (the task argument is the timeout in ms) and shows it in the image
 * view; getCaptchaID gives the id that must be sent with the typed code.
 */
public class IdentifyImgTaskManager extends AsyncTask<Integer, Void, Bitmap> {
    private final ImageView imageView;
    private String captchaID = "";

    public IdentifyImgTaskManager(ImageView imageView) {
        this.imageView = imageView;
    }

    public String getCaptchaID() {
        return captchaID;
    }

    private static String imageUrl() {
        if (CtripConfig.isTestEnv()) {
            String env = BusinessController.getApplication().getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE)
                    .getString("envType", "UAT");
            return "FAT".equals(env) ? "http://10.2.6.91:9800/image" : "http://10.2.24.152:9800/image";
        }
        return "https://m.travelapp.example/restapi/searchapi/appcaptcha/image";
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        int timeout = params != null && params.length > 0 && params[0] != null ? params[0] : 10000;
        try {
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
            client.setReadTimeout(timeout, TimeUnit.MILLISECONDS);
            JSONObject body = new JSONObject();
            CommConfig.ICommConfigSource source = CommConfig.getInstance().getCommConfigSource();
            body.put("clientId", source == null ? "" : source.getClientID());
            Request request = new Request.Builder().url(imageUrl())
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString())).build();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.body().close();
                return null;
            }
            JSONObject json = new JSONObject(response.body().string());
            captchaID = json.optString("captchaId", "");
            byte[] image = Base64.decode(json.optString("image", ""), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(image, 0, image.length);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
