package ctrip.sender.commonality.httpsender.system;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CtripMarketActivityManager {
    private static CtripMarketActivityManager __marketActivityManager = null;
    private static boolean isShowGift = false;

    public static CtripMarketActivityManager getInstance() {
        if(__marketActivityManager == null) {
            synchronized(CtripMarketActivityManager.class) {
                if(__marketActivityManager == null) {
                    __marketActivityManager = new CtripMarketActivityManager();
                    isShowGift = false;
                }
            }
        }
        return __marketActivityManager;
    }

    public void cleanCache(){
        isShowGift = false;
    }

    public void sendGetUserActivityInfo(){
        String url = "";
        if(CtripConfig.isTestEnv()){
            SharedPreferences config = BusinessController.getApplication().getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE);
            String envType = config.getString("envType", "UAT");
            if(envType.equals("FAT"))url = "http://gateway.fws.example/restapi/soa2/10904/GetUserActivityInfo.json";
            else if(envType.equals("UAT"))url = "http://gateway.uat.example/restapi/soa2/10904/GetUserActivityInfo.json";
        }else{
            url = "https://m.example/restapi/soa2/10904/GetUserActivityInfo.json";
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("head", CtripHTTPClient.buildRequestHead(null));
            obj.put("RequestFrom", 2);
            obj.put("ClientID", BusinessController.getAttribute(CacheKeyEnum.client_id));
            obj.put("UID", BusinessController.getAttribute(CacheKeyEnum.user_id));
            obj.put("ClientVersion", BusinessCommonParameter.VERSION);
            obj.put( "BusinessType", 1);
            obj.put( "Business", "Basic");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        CtripHTTPClient httpClient =  CtripHTTPClient.getNewClient();
        httpClient.asyncPost(url, obj.toString(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request,
                                  IOException excepion) {
                isShowGift = false;
                sendMarketReqFinishMsg();
            }

            @Override
            public void onResponse(Response response) throws IOException {

                ResponseBody responseBody = response.body();
                String respStr = new String(responseBody.bytes(), "utf-8");

                LogUtil.d("sendGetUserActivityInfo + respStr = " + respStr);
                try{
                    JSONObject jsonObject = new JSONObject(respStr);
                    if(jsonObject.optLong("Result", -1) == 0){
                        long resultCode = jsonObject.optLong("ResultCode", -1);
                        isShowGift = (resultCode == 0 || resultCode == 1);
                    }else{
                        isShowGift = false;
                    }
                }catch (Exception e){
                    isShowGift = false;
                }finally {
                    sendMarketReqFinishMsg();
                }

            }
        });
    }

    public boolean needShowGift(){
        boolean res = false;
        if(isShowGift){
            //这里还要检测区别一下用户
            String key = String.format("%s_isShowGift_", BusinessController.getAttribute(CacheKeyEnum.user_id));
            SharedPreferences sharedPreferences = CtripBaseApplication.getInstance().getApplicationContext().getSharedPreferences("MARKETINFO_REQ_FINISH", Context.MODE_PRIVATE);
            boolean isClicked = sharedPreferences.contains(key);
            if(!isClicked)res = isShowGift;
            else{
                if(isShowGift){
                    res = sharedPreferences.getBoolean(key, false);
                }
            }
        }
        return res;
    }

    public void isPromocodeClicked(){
        //当点击了按钮，那么就设置该按钮状态
        if(isShowGift) {
            isShowGift = false;
            String key = String.format("%s_isShowGift_", BusinessController.getAttribute(CacheKeyEnum.user_id));
            SharedPreferences sharedPreferences = CtripBaseApplication.getInstance().getApplicationContext()
                    .getSharedPreferences("MARKETINFO_REQ_FINISH", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, false);
            editor.commit();
        }
    }

    private void sendMarketReqFinishMsg(){
        Intent messageIntent = new Intent("MARKETINFO_REQ_FINISH");
        Application app = BusinessController.getApplication();
        if (app != null) {
            app.sendBroadcast(messageIntent);
        }
    }
}
