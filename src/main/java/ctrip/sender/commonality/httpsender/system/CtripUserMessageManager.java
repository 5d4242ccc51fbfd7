/*
 * Fetches offline card messages from a remote service, stores the raw JSON response in the default
 * shared preferences, and answers later queries by parsing that stored string again.
 * sendGetOfflineMessage posts the user and client IDs asynchronously. When the reply holds a
 * non-empty LocalMessages array, it replaces the stored string. It then notifies the registered
 * callback with status 0, or with status 1 on a network failure. The static getters each read the
 * stored string, turn it into models through parserResponse and pick one card by type or trigger
 * time. The holiday getter also records the picked card's type and ID so that
 * getLastInvalidHolidayMsg can find the same card again. A lazily created singleton holds the
 * callback.
 */
package ctrip.sender.commonality.httpsender.system;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.StringUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人消息管理器
 * 
 */
public class CtripUserMessageManager {

    /**
     * 离线消息模型体
     */
    public static class CtripOfflineMessageModel {

        public String msgID = "";           // 卡片ID
        public String msgTitle = "";        // 卡片标题
        public String msgContent = "";      // 卡片内容
        public String msgScene = "";        // 卡片场景
        public int msgType = 0;             // 消息类型（1.APP唤醒类、2.节假日类）
        public String msgTypeAttrs = "";    // 触发场景需要的特殊属性值 注：可能为空
        public String startEffectiveTime = "";  // 用于控制生效范围（开始时间）
        public String endEffectiveTime = "";    // 用于控制生效范围（结束时间）
        /**
         * getHolidayMessage parses this as "yyyy-MM-dd HH:mm:ss", and the trigger-time lookups
         * skip a card whose value is empty.
         */
        public String triggerTime = "";     // 卡片触发时间
        public String batchNum = "";        // 批次号
        public String url = "";             // 点击卡片跳转的URL
        
    }

    /**
     * 用户消息模型体
     */
    public static class CtripUserMessageDetailModel {
        
        public String msgType = "";
        public String msgNO = "";
        public int msgID = 0;
        public String msgTitle = "";
        public String msgBody = "";
        public String msgStartTime = "";
        public String msgEndTime = "";
        public String msgURL = "";
        
    }

    /**
     * 通用消息更新状态回调
     */
    public interface MessageUpdateCallBack {
        /**
         * The shown code passes status 0 once a response has arrived, even when its body could not
         * be parsed, and 1 on a network failure; in both cases message is an empty string.
         */
        void msgDelegate(int status, String message);
    }
    
    /**
     * Holds the whole response text rather than parsed models, so every getter reparses it; an
     * empty string means nothing is cached.
     */
    private static final String KCOMMONOFFLINEMSG = "CtripCommonOfflineMsg"; //请求返回的存放键名
    /**
     * This key and the next are written together by saveInvalidHolidayMessage and read together by
     * getLastInvalidHolidayMsg.
     */
    private static final String KINVALIDHOLIDAYMSGID = "CtripInvalidHolidayMsgID"; //当前无效节假日卡的ID
    private static final String KINVALIDHOLIDAYMSGTYPE = "CtripInvalidHolidayMsgType"; //当前无效节假日卡的类型
    private static final String KLASTUSERMSGID = "CtripLastUserMsgID";          //上一次的用户消息ID
    private static CtripUserMessageManager __userMsgManager = null;
    
    private CtripUserMessageDetailModel mCachedUserMsgModel = null;
    private MessageUpdateCallBack mCallBack = null;
    
    
    /**
     * 获取单例实例
     * @return
     */
    public static CtripUserMessageManager getInstance() {
        if (__userMsgManager == null) {
            synchronized (CtripUserMessageManager.class) {
                // The second check inside the lock stops a thread that waited on the lock from
                // creating another instance after the first thread has made one.
                if (__userMsgManager == null) {
                    __userMsgManager = new CtripUserMessageManager();
                }
            }
        }
        return __userMsgManager;
    }
    
    /**
     * 设置消息更新状态回调
     * @param callBack
     */
    public void setAppUpdateCallBack(MessageUpdateCallBack callBack) {
        // Only one callback is held, so each call replaces the previous one; passing null turns
        // notifications off.
        mCallBack = callBack;
    }
    
    /**
     * 请求多场景下的卡片消息，成功后保存返回数据
     */
    public void sendGetOfflineMessage() {
        String baseUrl = "";
        // In the test environment the host comes from envType in the "ConfigSetting" preferences,
        // which defaults to UAT; a value other than FAT or UAT leaves baseUrl empty.
        if (CtripConfig.isTestEnv()) {
            SharedPreferences sharedPreferences = BusinessController.getApplication().getSharedPreferences(
                    "ConfigSetting", 0);
            String envType = sharedPreferences.getString("envType", "UAT");
            if (envType.equals("FAT")) {
                baseUrl = "http://gateway.fws.internal.example/restapi/soa2/";
            } else if (envType.equals("UAT")) {
                baseUrl = "http://gateway.uat.internal.example/restapi/soa2/";
            }
        } else {
            baseUrl = "https://m.travel.example/restapi/soa2/";
        }
        String methodPath = "10553/json/GetLocalMessage";
        final JSONObject json = new JSONObject();
        // A failed put is only logged, so the request is still sent, possibly without some fields.
        try {
            json.put("head", CtripHTTPClient.buildRequestHead(null));
            json.put("UID", BusinessController.getAttribute(CacheKeyEnum.user_id));
            json.put("ClientID", BusinessController.getAttribute(CacheKeyEnum.client_id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
        httpClient.asyncPost(baseUrl + methodPath, json.toString(), new CtripHTTPCallback() {
            
            @Override
            public void onResponse(Response response) throws IOException {
                final ResponseBody body = response.body();
                // The whole body is read into memory and decoded as UTF-8 before parsing.
                byte[] bytes = body.bytes();
                String respStr = new String(bytes, "utf-8");
                try {
                    JSONObject respJson = new JSONObject(respStr);
                    ArrayList<CtripOfflineMessageModel> modelArray = new ArrayList<CtripOfflineMessageModel>();
                    JSONArray memArray = respJson.optJSONArray("LocalMessages");
                        // Only a non-empty array replaces the cache; an empty or missing array or
                        // an unparsable body keeps the previously stored data. Both writes commit
                        // synchronously, so the new text is stored before the callback fires.
                        if (memArray != null && memArray.length() > 0) {
                        clearOldData();
                        saveNewData(respStr);
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after any parse outcome, so status 0 does not mean the cache changed.
                if (mCallBack != null) {
                    mCallBack.msgDelegate(0, "");
                }
            }
            
            @Override
            public void onFailure(Request request, IOException e) {
                if (mCallBack != null) {
                    mCallBack.msgDelegate(1, "");
                }
            }
        });
    }
    
    /**
     * 解析待处理的JSON数据
     * @param respStr
     * @return
     */
    private static ArrayList<CtripOfflineMessageModel> parserResponse(String respStr) {
        // Returns null on any exception, including a response without LocalMessages, where
        // memArray is null and the loop throws. For example,
        // {"LocalMessages":[{"MsgID":"a","MsgSceneType":2}]} yields one model with msgID "a",
        // msgType 2, and every other string field set to "" by optString.
        ArrayList<CtripOfflineMessageModel> list = null;
        try {
            JSONObject respJson = new JSONObject(respStr);
            list = new ArrayList<CtripUserMessageManager.CtripOfflineMessageModel>();
            JSONArray memArray = respJson.optJSONArray("LocalMessages");
            for (int i = 0; i < memArray.length(); i++) {
                JSONObject msgModel = memArray.getJSONObject(i);
                CtripOfflineMessageModel model = new CtripOfflineMessageModel();
                model.msgID = msgModel.optString("MsgID");
                model.msgTitle = msgModel.optString("MsgTitle");
                model.msgContent = msgModel.optString("MsgContent");
                model.msgScene = msgModel.optString("MsgScene");
                model.msgType = msgModel.optInt("MsgSceneType");
                model.msgTypeAttrs = msgModel.optString("MsgSceneAttribute");
                model.startEffectiveTime = msgModel.optString("StartEffectiveTime");
                model.endEffectiveTime = msgModel.optString("EndEffectiveTime");
                model.triggerTime = msgModel.optString("TriggerTime");
                model.batchNum = msgModel.optString("BatchNum");
                model.url = msgModel.optString("Url");
                list.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }
    
    /**
     * 获取上一次请求后最新的卡片消息（触发时间晚于当前时间的第一张）
     * @return
     */
    public static CtripOfflineMessageModel getLatestInvalidMessage(){
        CtripOfflineMessageModel model = null;
        String oldData = getOldData();
        if(StringUtil.emptyOrNull(oldData)){
        
        }else {
            ArrayList<CtripOfflineMessageModel> modelArrays = parserResponse(oldData);
            if (modelArrays != null) {
                // The loop returns the first card in stored order whose trigger time DateUtil
                // reports as after the current time. It is not the earliest such card: with
                // triggers past, later, sooner in that order, it returns the "later" card.
                String currenttime = DateUtil.getCurrentTime();
                for (CtripOfflineMessageModel msgModel : modelArrays) { 
                    if (StringUtil.emptyOrNull(msgModel.triggerTime)) {
                        
                    }else {
                        // The constant 5 is passed to DateUtil as it stands.
                        if (DateUtil.firstDateStrAfterSecondDateStr(msgModel.triggerTime, currenttime, 5)) {
                          return msgModel;
                        }
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * 获取APP唤醒卡片信息
     * @return
     */
    public static CtripOfflineMessageModel getWakeUpMessage() {
        CtripOfflineMessageModel retModel = null;
        String oldData = getOldData();
        if (StringUtil.emptyOrNull(oldData)) {
            
        } else {
          ArrayList<CtripOfflineMessageModel> modelArrays = parserResponse(oldData);
          if (modelArrays != null) {
              for (CtripOfflineMessageModel msgModel : modelArrays) {
                  // Picks the first type-1 card in stored order with no check on time; it returns
                  // null when the cache is empty, unparsable or holds no such card.
                  if (msgModel.msgType == 1) { //类型1为App唤醒类
                      retModel = msgModel;
                      break;
                  }
              }
          }
        }
        return retModel;
    }
    
    /**
     * 根据节假日卡片的显示时间过滤，获取节假日卡片信息
     * @return
     */
    public static CtripOfflineMessageModel getHolidayMessage(){
        CtripOfflineMessageModel retModel = null;
        String oldData = getOldData();
        if (StringUtil.emptyOrNull(oldData)) {
            
        } else {
          ArrayList<CtripOfflineMessageModel> modelArrays = parserResponse(oldData);
          if (modelArrays != null) {
              // The current time and the parsed trigger time are compared as epoch milliseconds.
              long curtime = System.currentTimeMillis();
              for (CtripOfflineMessageModel msgModel : modelArrays) {
                  if (msgModel.msgType == 2) { //类型2为节假日类，取到后记录其类型和ID
                      String triggerTime = msgModel.triggerTime;
                      if (StringUtil.emptyOrNull(triggerTime)) {
                      }else {
                          // The parse uses the default time zone; a value that does not fit the
                          // pattern throws ParseException, which is only logged, and the card is
                          // skipped.
                          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                          try {
                              long triggertime = sdf.parse(triggerTime).getTime();
                              // A holiday card set to trigger two hours from now is returned and
                              // recorded; one whose time has passed is skipped, and the loop moves
                              // on to the next card.
                              if (triggertime > curtime) {
                                  retModel = msgModel;
                                  // Every call that finds a card overwrites the recorded type and
                                  // ID, so getLastInvalidHolidayMsg follows the most recent
                                  // successful call.
                                  saveInvalidHolidayMessage(retModel.msgType, retModel.msgID);
                                  break;
                              }
                          } catch (ParseException e) {
                              e.printStackTrace();
                          }
                      }
                  }
              }
          }
        }
        return retModel;
    }
    
    /**
     * 删请求获取到的离线消息保存表
     */
    private static void clearOldData() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BusinessController.getApplication());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writing "" rather than removing the key leaves getOldData treating it as no data.
        editor.putString(KCOMMONOFFLINEMSG, "");
        editor.commit();
    }
    
    /**
     * 保存请求获取到的离线消息保存表
     * @param data
     */
    private static void saveNewData(String data) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BusinessController.getApplication());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KCOMMONOFFLINEMSG, data);
        editor.commit();
    }
    
    /**
     * 获取离线消息表中的数据
     * @return
     */
    private static String getOldData() {
        String ret = "";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BusinessController.getApplication());
        // A missing key and a stored empty string both come back as "".
        String jsonStr = sharedPreferences.getString(KCOMMONOFFLINEMSG, "");
        if (StringUtil.emptyOrNull(jsonStr)) {
        }else {
            ret = jsonStr;
        }
        return ret;
    }
    
    /**
     * 获取最后一次无效的节假日消息信息
     * @return
     */
    public static CtripOfflineMessageModel getLastInvalidHolidayMsg() {
        CtripOfflineMessageModel retModel = null;
        String oldData = getOldData();
        if (StringUtil.emptyOrNull(oldData)) {
    
        } else {

            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(BusinessController.getApplication());
            // Defaults are 0 and "" when nothing has been recorded; since a match also needs type
            // 2, the default type never matches.
            int msgType = sharedPreferences.getInt(KINVALIDHOLIDAYMSGTYPE, 0);
            String msgID = sharedPreferences.getString(KINVALIDHOLIDAYMSGID, "");

            ArrayList<CtripOfflineMessageModel> modelArrays = parserResponse(oldData);

            if (modelArrays != null) {

                for (CtripOfflineMessageModel msgModel : modelArrays) {
                    // A card matches only when it is a holiday card, the recorded type is also 2,
                    // and its ID equals the recorded one.
                    if (msgModel.msgType == 2 && msgModel.msgType == msgType && msgID.equals(msgModel.msgID)) {
                        retModel = msgModel;
                        break;
                    }
                }
            }
        
        }
        return retModel;
    }
    
    /**
     * 保存最后一次无效的节假日消息类型和ID
     * @param msgType
     * @param msgID
     */
    private static void saveInvalidHolidayMessage(int msgType,String msgID){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BusinessController.getApplication());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KINVALIDHOLIDAYMSGID, msgID);
        editor.putInt(KINVALIDHOLIDAYMSGTYPE, msgType);
        editor.commit();
    }
    
    /**
     * 从Preference里获取上次的用户消息ID
     * @return
     */
    private int getLastUserMessageID() {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(BusinessController.getApplication());
        // Returns 0 when no ID has been stored.
        return sharedPreferences.getInt(KLASTUSERMSGID, 0);
    }
    
    /**
     * 保存上次的用户消息ID
     * @param msgID
     */
    private void saveLastUserMessageID(int msgID) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BusinessController.getApplication());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KLASTUSERMSGID, msgID);
        editor.commit();
    }
    
    public CtripUserMessageDetailModel getNewUserMessageModel() {
        // Returns the field as it is currently held, which is null unless something has assigned
        // it.
        return mCachedUserMsgModel;
    }
    
}
