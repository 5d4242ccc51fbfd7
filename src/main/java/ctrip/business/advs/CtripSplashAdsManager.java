package ctrip.business.advs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.ctrip.android.asyncimageloader.core.ImageLoader;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import ctrip.business.controller.BusinessController;
import ctrip.business.other.model.AdURLModel;
import ctrip.foundation.util.LogUtil;

/**
 * The splash advertisement the home-page ads request stored: the current ad, fetching its picture
 * (into the image cache) or video (into files, path kept under VIDEO_FILE_LIST), and the per-day
 * show counters.
 */
public class CtripSplashAdsManager {
    /** Preferences: video URL to local file path. */
    public static final String VIDEO_FILE_LIST = "CtripSplashVideoFileList";
    /** Default preferences keys of the show counters (JSON of counts, and the day they belong to). */
    public static final String mSplashAdsShowTime = "CtripSplashAdsShowTime";
    public static final String mSplashAdsShowDate = "CtripSplashAdsShowDate";
    /** Preferences holding the current ad as JSON. */
    static final String AD_PREFS = "CtripSplashAds";
    static final String AD_KEY = "adModel";

    private static Context context() {
        return BusinessController.getApplication();
    }

    /** The stored splash ad, null when there is none. */
    public AdURLModel getAdModel() {
        String json = context().getSharedPreferences(AD_PREFS, Context.MODE_PRIVATE).getString(AD_KEY, "");
        if (json.length() == 0) {
            return null;
        }
        try {
            return JSON.parseObject(json, AdURLModel.class);
        } catch (Exception e) {
            return null;
        }
    }

    static void saveAdModel(AdURLModel model) {
        SharedPreferences.Editor editor = context().getSharedPreferences(AD_PREFS, Context.MODE_PRIVATE).edit();
        if (model == null) {
            editor.remove(AD_KEY);
        } else {
            editor.putString(AD_KEY, JSON.toJSONString(model));
        }
        editor.commit();
    }

    public static void resetShownCount() {
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .remove(mSplashAdsShowTime).remove(mSplashAdsShowDate).commit();
    }

    /** Puts the ad picture into the image cache for the next start. */
    public void loadSplashAdImage(int index, AdURLModel model) {
        if (model == null || model.imageURL == null || model.imageURL.length() == 0) {
            return;
        }
        ImageLoader.getInstance().loadImage(model.imageURL,
                (com.nostra13.universalimageloader.core.listener.ImageLoadingListener) null);
    }

    /** Downloads the ad video in the background and records its file. */
    public void loadSplashAdVideo(int index, final AdURLModel model) {
        if (model == null || model.imageURL == null || model.imageURL.length() == 0) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(context().getFilesDir(), "splash_video");
                dir.mkdirs();
                File file = new File(dir, Integer.toHexString(model.imageURL.hashCode()) + ".mp4");
                try {
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(model.imageURL).build()).execute();
                    if (!response.isSuccessful()) {
                        response.body().close();
                        return;
                    }
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    out.close();
                    in.close();
                    context().getSharedPreferences(VIDEO_FILE_LIST, Context.MODE_PRIVATE).edit()
                            .putString(model.imageURL, file.getAbsolutePath()).commit();
                } catch (Exception e) {
                    LogUtil.d("CtripSplashAdsManager", "video download failed: " + e);
                    file.delete();
                }
            }
        }, "splashVideo");
        t.setDaemon(true);
        t.start();
    }
}
