/*
 * Fetches the user's offline messages from a gateway service and stores the raw JSON response in
 * the default shared preferences. Later queries re-parse that stored string on every call. The
 * static getters return null until sendGetOfflineMessage has stored a response with a non-empty
 * LocalMessages array. The wake-up, holiday and trigger-time getters scan the same stored list in
 * server order and return the first match. getHolidayMessage records the type and ID of the
 * message it picks, and getLastInvalidHolidayMsg uses that record to find the same message again.
 * A registered MessageUpdateCallBack learns whether the request reached the server.
 */
package ctrip.business.messagecenter;

import android.app.Activity;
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
 * CtripUserMessageManager
 * 用户消息系统管理
 * 常规通知、假期通知和唤醒消息使用同一份本地离线消息数据。
 */
public class CtripUserMessageManager {


    /**
     * These keys all live in the default shared preferences file, so renaming one leaves
     * previously stored data unreachable.
     */
    private static final String KCOMMONOFFLINEMSG = "CtripCommonOfflineMsg";          //用户本地离线消息str key
    private static final String KLASTUSERMSGID = "CtripLastUserMsgID";                         //上一次已读用户消息ID key
    private static final String KINVALIDHOLIDAYMSGTYPE = "CtripInvalidHolidayMsgType";  //用户本地假期消息type key
    private static final String KINVALIDHOLIDAYMSGID = "CtripInvalidHolidayMsgID";


    /**
     * Lazily created single instance, assigned only inside getInstance.
     */
    private static CtripUserMessageManager __userMsgManager = null;
    private CtripUserMessageDetailModel mCachedUserMsgModel = null;


    /**
     * Holds a single listener, so setting a new one replaces the old one; both HTTP callback paths
     * read it.
     */
    private MessageUpdateCallBack mCallBack = null;

    public interface MessageUpdateCallBack {
        /**
         * code is 0 when a response arrived, whether or not it parsed or was stored, and 1 when
         * the request failed with an IOException; msg is always empty in this class.
         */
        void msgDelegate(int code, String msg);


    }

    /**
     * get instance
     *
     * @return
     */
    public static CtripUserMessageManager getInstance() {

        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed the outer check from each creating an instance.
        if (__userMsgManager == null) {
            synchronized (CtripUserMessageManager.class) {
                if (__userMsgManager == null) {
                    __userMsgManager = new CtripUserMessageManager();
                }
            }
        }
        return __userMsgManager;
    }


    /**
     * set app updatecallback
     *
     * @param callBack a value of MessageUpdateCallBack
     */
    public void setAppUpdateCallBack(MessageUpdateCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * CtripUserMessageDetailModel
     * 用户通知信息Model
     */
    public static class CtripUserMessageDetailModel {
        public String msgType = "";         //类型
        public String msgNO = "";          //编号
        public int msgID = 0;            //一级消息ID
        public String msgTitle = "";        //标题
        public String msgBody = "";         //内容
        public String msgStartTime = "";    //消息起始时间
        public String msgEndTime = "";      //消息结束时间
        public String msgURL = "";         //跳转链接
    }

    /**
     * CtripOfflineMessageModel
     * 用户离线消息Model
     */
    public static class CtripOfflineMessageModel {
        public String msgID = "";         //消息id
        public String msgTitle = "";         //消息title
        public String msgContent = "";        //具体内容
        public String msgScene = "";         //消息场景
        /**
         * Filled from MsgSceneType; getWakeUpMessage selects 1 and the holiday getters select 2,
         * while any other value is kept but never chosen by type.
         */
        public int msgType = 0;          //消息类型    1:app唤醒,多条时只取第一条 2:假期
        public String msgTypeAttrs = "";    //消息属性，唤醒或者假期的一些属性
        public String startEffectiveTime = "";  //开始生效时间
        public String endEffectiveTime = "";    //结束有效时间
        /**
         * getHolidayMessage parses this as "yyyy-MM-dd HH:mm:ss"; an empty value makes every
         * getter that reads it skip the message.
         */
        public String triggerTime = "";    //触发时间
        public String batchNum = "";         //消息批次
        public String url = "";
    }


    /**
     * sendGetOfflineMessage
     * 发送离线消息请求
     */
    public void sendGetOfflineMessage() {
        // Stays empty when the test environment's envType is neither FAT nor UAT, so the request
        // then goes to the bare service path.
        String baseAPIURL = "";
        if (CtripConfig.isTestEnv()) {
            SharedPreferences sharedPreferences = BusinessController.getApplication().getSharedPreferences("ConfigSetting", Activity.MODE_PRIVATE);
            // Falls back to UAT when the setting was never written.
            String envType = sharedPreferences.getString("envType", "UAT");
            if (envType.equals("FAT")) {
                baseAPIURL = "http://gateway.fws.example/restapi/soa2/";
            } else if (envType.equals("UAT")) {
                baseAPIURL = "http://gateway.uat.example/restapi/soa2/";
            }
        } else {
            baseAPIURL = "https://api.example/restapi/soa2/";
        }
        String serviceCode = "10553/json/GetLocalMessage";
        JSONObject requestJSON = new JSONObject();
        try {
            // A JSONException here is only logged, so the request is still sent with whatever
            // fields were added before the failure.
            requestJSON.put("head", CtripHTTPClient.buildRequestHead(null));
            requestJSON.put("UID", BusinessController.getAttribute(CacheKeyEnum.user_id));
            requestJSON.put("ClientID", BusinessController.getAttribute(CacheKeyEnum.client_id));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CtripHTTPClient client = CtripHTTPClient.getNewClient();
        client.asyncPost(baseAPIURL + serviceCode, requestJSON.toString(), new CtripHTTPCallback() {
            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody body = response.body();
                // Reads the whole body as UTF-8; an IOException while reading leaves onResponse
                // before the callback is called.
                String msgStr = new String(body.bytes(), "utf-8");
                try {
                    JSONObject responseJSON = new JSONObject(msgStr);
                    ArrayList<CtripOfflineMessageModel> modelArry = new ArrayList<CtripOfflineMessageModel>();
                    JSONArray memArray = responseJSON.optJSONArray("LocalMessages");
                    // The stored data is replaced only when LocalMessages has at least one entry.
                    // An empty array skips this block, and a missing array or a non-JSON body ends
                    // in the catch below, so previously saved messages survive in all three cases.
                    if (modelArry != null && memArray.length() > 0) {
                        //清空老数据
                        clearOldData();
                        //数据持久化
                        saveNewData(msgStr);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // This is reached even when parsing failed, so code 0 does not mean new data was
                // stored.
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
     * parserResponse        离线消息返回值的解析
     *
     * @param msgStr
     * @return
     */
    private static ArrayList<CtripOfflineMessageModel> parserResponse(String msgStr) {
        // Returns null when the string is not JSON or lacks LocalMessages, because the null array
        // throws and is caught. An empty array gives an empty list, and missing keys become "" or
        // 0 through optString and optInt.
        try {
            JSONObject responseJSON = new JSONObject(msgStr);
            ArrayList<CtripOfflineMessageModel> modelArry = new ArrayList<CtripOfflineMessageModel>();
            JSONArray memArray = responseJSON.optJSONArray("LocalMessages");
            // Keeps the server's order, which every getter relies on when it returns the first
            // match.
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
                modelArry.add(model);
            }
            return modelArry;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * getLatestInvalidMessage
     * 获取第一条触发时间晚于当前时间的离线消息
     *
     * @return OfflineMessageModel
     */
    public static CtripOfflineMessageModel getLatestInvalidMessage() {
        CtripOfflineMessageModel model = null;
        String msgStr = getOldData();
        // Returns null when nothing has been stored yet.
        if (StringUtil.emptyOrNull(msgStr))
            return model;

        ArrayList<CtripOfflineMessageModel> modelArry = parserResponse(msgStr);
        if (modelArry != null) {
            String currenttime = DateUtil.getCurrentTime();
            for (CtripOfflineMessageModel tmpModel : modelArry) {
                if (StringUtil.emptyOrNull(tmpModel.triggerTime)) {
                    continue;
                }
                // Passes the stored trigger time, the current time and 5 to DateUtil as they are.
                // Returns the first message of any type whose trigger time is later than now.
                if (DateUtil.firstDateStrAfterSecondDateStr(tmpModel.triggerTime, currenttime, 5)) {
                    return tmpModel;
                }
            }
        }
        return null;
    }

    /**
     * getWakeUpMessage
     * 获取第一条唤醒类型（msgType为1）的离线消息
     *
     * @return OfflineMessageModel
     */
    public static CtripOfflineMessageModel getWakeUpMessage() {

        CtripOfflineMessageModel model = null;
        String msgStr = getOldData();
        if (StringUtil.emptyOrNull(msgStr))
            return model;

        ArrayList<CtripOfflineMessageModel> modelArry = parserResponse(msgStr);
        if (modelArry != null) {
            for (CtripOfflineMessageModel tmpModel : modelArry) {
                // Only the type is checked here, not the effective or trigger times.
                if (tmpModel.msgType == 1)
                    return tmpModel;
            }
        }

        return null;
    }

    /**
     * getHolidayMessage
     * 获取第一条触发时间未到的假期通知，并记录为已弹框
     *
     * @return OfflineMessageModel
     */
    public static CtripOfflineMessageModel getHolidayMessage() {

        CtripOfflineMessageModel model = null;
        String msgStr = getOldData();
        if (StringUtil.emptyOrNull(msgStr))
            return model;

        ArrayList<CtripOfflineMessageModel> modelArry = parserResponse(msgStr);
        if (modelArry == null)
            return null;

        long curtime = System.currentTimeMillis();
        for (CtripOfflineMessageModel tmpModel : modelArry) {
            if (tmpModel.msgType == 2) {
                String triggerTime = tmpModel.triggerTime;
                if (StringUtil.emptyOrNull(triggerTime))
                    continue;
                // Parsed in the default time zone. For example, a trigger time one hour from now
                // gives triggertime > curtime and is returned, while one an hour ago is skipped.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    long triggertime = simpleDateFormat.parse(triggerTime).getTime();
                    if (triggertime > curtime) {
                        model = tmpModel;
                        // Saved before returning so getLastInvalidHolidayMsg can find this message
                        // later; calling again while the trigger time is still ahead picks and
                        // saves the same message again.
                        saveInvalidHolidayMessage(model.msgType, model.msgID);
                        return model;
                    }
                } catch (ParseException e) {
                    // A trigger time that does not parse only skips this message.
                    e.printStackTrace();
                }
            }
        }

        return model;
    }

    /********************************************分割线 本地持久化的数据封装 **************************************************/

    /**
     * clearOldData
     * 清除老数据
     */
    private static void clearOldData() {

        SharedPreferences customPrefs = PreferenceManager.getDefaultSharedPreferences(BusinessController.getApplication());
        SharedPreferences.Editor editor = customPrefs.edit();
        // Writes an empty string rather than removing the key, and getOldData treats an empty
        // value the same as an absent one.
        editor.putString(KCOMMONOFFLINEMSG, "");
        editor.commit();

    }


    /**
     * saveNewData
     * 持久化新的数据
     *
     * @param data
     */
    private static void saveNewData(final String data) {
        SharedPreferences customPrefs = PreferenceManager.getDefaultSharedPreferences(BusinessController.getApplication());
        SharedPreferences.Editor editor = customPrefs.edit();
        editor.putString(KCOMMONOFFLINEMSG, data);
        editor.commit();
    }


    /**
     * getOldData
     *
     * @return 本地保存的离线消息，没有时为空串
     */
    private static String getOldData() {

        String ret = "";
        SharedPreferences customPrefs = PreferenceManager.getDefaultSharedPreferences(BusinessController.getApplication());
        String jsonStr = customPrefs.getString(KCOMMONOFFLINEMSG, "");
        // Null and empty both become "", so callers need only one empty check.
        if (StringUtil.emptyOrNull(jsonStr)) {
            return ret;
        }
        ret = jsonStr;
        return ret;
    }

    /**
     * getLastInvalidHolidayMsg
     * 获取上一个已经弹过框的假期通知
     *
     * @return OfflineMessageModel
     */
    public static CtripOfflineMessageModel getLastInvalidHolidayMsg() {

        CtripOfflineMessageModel model = null;
        String msgStr = getOldData();
        if (StringUtil.emptyOrNull(msgStr))
            return model;

        SharedPreferences customPrefs = PreferenceManager.getDefaultSharedPreferences(BusinessController.getApplication());
        // The defaults 0 and "" mean nothing has been recorded; because the match below also
        // requires type 2, nothing matches until getHolidayMessage has saved a message.
        int msgType = customPrefs.getInt(KINVALIDHOLIDAYMSGTYPE, 0);
        String msgID = customPrefs.getString(KINVALIDHOLIDAYMSGID, "");

        ArrayList<CtripOfflineMessageModel> modelArry = parserResponse(msgStr);
        if (modelArry != null) {
            for (CtripOfflineMessageModel tmpModel : modelArry) {
                // Returns null if a later fetch replaced the stored list with one that no longer
                // contains the recorded ID.
                if (tmpModel.msgType == 2 && tmpModel.msgType == msgType && msgID.equals(tmpModel.msgID))
                    return tmpModel;
            }
        }
        return null;

    }

    /**
     * saveInvalidHolidayMessage
     * 保存假期已经弹框的message type和ID
     *
     * @param msgType
     * @param msgID
     */
    private static void saveInvalidHolidayMessage(final int msgType, final String msgID) {

        SharedPreferences customPrefs = PreferenceManager.getDefaultSharedPreferences(BusinessController.getApplication());
        SharedPreferences.Editor editor = customPrefs.edit();
        // Both values go into one commit so the ID and type are stored together.
        editor.putString(KINVALIDHOLIDAYMSGID, msgID);
        editor.putInt(KINVALIDHOLIDAYMSGTYPE, msgType);
        editor.commit();
    }


    /**
     * getLastUserMessageID
     * 获取上一次已经读取的消息ID
     *
     * @return int
     */
    private int getLastUserMessageID() {

        SharedPreferences customPrefs = PreferenceManager.getDefaultSharedPreferences(BusinessController.getApplication());
        // Returns 0 when no ID has been saved.
        int lastMsgID = customPrefs.getInt(KLASTUSERMSGID, 0);
        return lastMsgID;
    }

    /**
     * saveLastUserMessageID
     * 保存当前消息ID
     *
     * @param msgID
     */
    private void saveLastUserMessageID(int msgID) {
        SharedPreferences customPrefs = PreferenceManager.getDefaultSharedPreferences(BusinessController.getApplication());
        SharedPreferences.Editor editor = customPrefs.edit();
        editor.putInt(KLASTUSERMSGID, msgID);
        editor.commit();
    }


    /**
     * getNewUserMessageModel
     * 获取缓存的用户消息
     *
     * @return UserMessageDetailModel
     */
    public CtripUserMessageDetailModel getNewUserMessageModel() {

        // Returns the cached field as it is, or null if it has not been set.
        return mCachedUserMsgModel;
    }
}
