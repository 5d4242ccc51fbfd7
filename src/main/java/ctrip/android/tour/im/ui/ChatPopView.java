/*
 * Shows a small drop-down popup with a user avatar that animates in and, one second after each
 * show call, animates out and dismisses itself. The constructor inflates the layout and starts an
 * asynchronous user-info request for GroupChatActivity.remindUID. The response callback posts the
 * avatar URL to imageHandler, which loads the image. The same handler gets the delayed dismiss, so
 * message code 0 means load an avatar and code 1 means hide the popup.
 */
package ctrip.android.tour.im.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.tour.R;
import ctrip.android.tour.im.model.CommonModel;
import ctrip.android.tour.im.utils.ChatCommonFunction;
import ctrip.android.tour.im.utils.ChatLogUtil;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.business.controller.CtripConfig;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 聊天浮层
 *
 */
public class ChatPopView extends PopupWindow {

    private Animation animation;
    private Animation animationdisappear;
    private View contentView;
    private View avatar;
    /**
     * The window wraps its content and is focusable and outside-touchable, so it takes touch input
     * and closes on a tap outside it.
     */
    public ChatPopView(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.cttour_chat_chat_floatview, null);
        avatar = contentView.findViewById(R.id.chat_float_pop_avatar);
        setContentView(contentView);

        // 设置弹窗宽高
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // 刷新状态
        update();

        animation = AnimationUtils.loadAnimation(context, R.anim.cttour_chat_chat_pop_appear);
        animationdisappear = AnimationUtils.loadAnimation(context, R.anim.cttour_chat_chat_pop_disappear);
        // The avatar request starts during construction, so the image may arrive before or after
        // the popup is shown.
        setImageViewForURL((ImageView) avatar, GroupChatActivity.remindUID);
    }

    /**
     * The popup is shown and animated only when it is not already showing, but a dismiss is always
     * scheduled one second later. Two calls therefore queue two dismiss messages.
     */
    public void showPopUpWindow(View parent) {
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, 0, 0);
            contentView.startAnimation(animation);
        }
        Message msg = new Message();
        msg.what = 1;
        imageHandler.sendMessageDelayed(msg, 1 * 1000);
    }

    /**
     * dismiss runs in onAnimationEnd, so the window stays on screen until the disappear animation
     * has finished.
     */
    public void dismissPopUpWindow() {

        animationdisappear.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        contentView.startAnimation(animationdisappear);
    }

    /**
     * onResponse posts here rather than touching the ImageView itself, so image display and the
     * delayed dismiss both run on this handler's thread.
     */
    private Handler imageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    String url = msg.getData().getString("url");
                    ImageView imageView = (ImageView) msg.obj;

                    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                    // The same user icon is used as the stub, for an empty URL and on failure.
                    // RGB_565 stores two bytes per pixel.
                    builder.showStubImage(R.drawable.cttour_chat_icon_user).showImageForEmptyUri(R.drawable.cttour_chat_icon_user)
                            .showImageOnFail(R.drawable.cttour_chat_icon_user).cacheInMemory(true).cacheOnDisc(true)
                            .bitmapConfig(Bitmap.Config.RGB_565).build();
                    ImageLoader.getInstance().displayImage(url, imageView, builder.build());
                    break;
                case 1:
                    dismissPopUpWindow();
                    break;
            }

        }
    };

    /**
     * The user id is sent as a JSON body {"uid": uid} to the user-info endpoint. A network failure
     * only writes a failure log event, leaving the stub icon.
     */
    private void setImageViewForURL(final ImageView imageView, final String uid) {
        CtripHTTPClient client = CtripHTTPClient.getNewClient();
        HashMap<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("uid", uid);
        JSONObject json = ChatCommonFunction.mapToJsonObject(requestParams);
        String url = CtripConfig.USER_INFO_URL_PREFIX + "GetUserInfoByUid.json";
        client.asyncPost(url, json.toString(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                ChatLogUtil.writeLog("o_chat_userinfofailure", "type:normal|userid:" + uid);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    // The success event is logged before the body is parsed, so a later exception
                    // logs a failure event as well.
                    ChatLogUtil.writeLog("o_chat_userinfosuccess", "type:normal|userid:" + uid);
                    byte[] bTemp = response.body().bytes();
                    String json = new String(bTemp, "utf-8");
                    CommonModel model = CommonModel.decode(json);
                    if (null != model && model.isSuccessful()) {
                        CommonModel.CommonUser user = model.getUser();
                        if (null != user && user.isValidUser()) {
                            // The portrait comes from the first bound user info. Only a non-empty
                            // URL is posted to the handler, so a user without a portrait keeps the
                            // stub image.
                            String avatar = user.bindUserInfo(0).getPortraitUrl();
                            if (!TextUtils.isEmpty(avatar)) {
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = imageView;
                                Bundle mBundle = new Bundle();
                                mBundle.putString("url", avatar);
                                msg.setData(mBundle);
                                imageHandler.sendMessage(msg);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ChatLogUtil.writeLog("o_chat_userinfofailure", "type:normal|userid:" + uid);
                }

            }
        });

    }
}
