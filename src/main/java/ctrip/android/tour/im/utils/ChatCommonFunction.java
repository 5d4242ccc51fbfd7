/*
 * Static chat helpers that turn a map into a JSON request body and post it asynchronously, mask a
 * user id for display, and resolve a member's display name within a group. Others read and write
 * small flags and texts in SharedPreferences. The display-name lookup falls back to the masked id,
 * so encryptUID is the last step of getNickNameUserGroup. Each store method opens a named
 * preference file and writes with commit, which blocks until the write finishes. The matching
 * getters read the same file and key, defaulting to false or an empty string.
 */
package ctrip.android.tour.im.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.business.chat.CTChatClientProxy;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ChatCommonFunction {

    /**
     * Format pattern expecting a string and then two integers, in that order, for String.format.
     */
    public static String H5_DEST_SUMMARY_DETAIL ="destination/destination/index.html#summary/%s%d/%d.html";

    static private String urlStart = CtripConfig.isTestEnv() ? "http://m.test.example/" : "http://m.example/";

    public static String TAG = "chatlogtag";

    /**
     * A null map yields an empty object. An exception from put ends the loop, so keys after the
     * failing one are missing from the object that is still returned.
     */
    public static JSONObject mapToJsonObject(HashMap<String ,Object> hashMap) {
        JSONObject jsonObject = new JSONObject();
        if (hashMap != null) {
            try {
                for (String key : hashMap.keySet()) {
                    jsonObject.put(key, hashMap.get(key));
                }
            } catch (Exception e) {

            }
        }
        return jsonObject;
    }

    /**
     * UID 加密展示 ，前1/3显示真实UID，中间用*号替代，剩余部分显示真实UID
     *
     * @param UID
     * @return 处理UID
     */
    public static String encryptUID(String UID) {
        //UID为空、只有1个字符时，不加密
        if (TextUtils.isEmpty(UID) || UID.length() == 1) {
            return UID;
        }
        //UID只有两个字符时，第一个字符 + *
        else if (UID.length() == 2) {
            return UID.charAt(0) + "*";
        }
        //其他情况，根据长度进行加密处理
        int thirdEventCount = UID.length() / 3;
        StringBuilder builder = new StringBuilder();
        //起始字符个数
        builder.append(UID.subSequence(0, thirdEventCount));
        //中间*号个数
        int startLength = thirdEventCount;
        int asteriskCount = thirdEventCount + 1;
        asteriskCount = Math.min(asteriskCount, UID.length() - thirdEventCount);
        for (int i = 0; i < asteriskCount; i++) {
            builder.append('*');
        }
        //结尾字符起始位置
        startLength += asteriskCount;
        //如果起始+中间的*号=原长度，表示已没有剩余字符
        if (startLength == UID.length()) {
            return builder.toString();
        }
        builder.append(UID.subSequence(startLength, UID.length()));
        return builder.toString();
    }

    /**
     * 用异步方式发送uri中的请求
     * @param context 上下文
     * @param uri 要请求的地址
     * @param data 要传送的数据
     * @param ctripHTTPCallback 回调
     */
    public static void sendAsyncHttpPost(Context context, String uri, HashMap data, CtripHTTPCallback ctripHTTPCallback)
    {
        // A null map turns into an empty JSON body.
        final JSONObject body = mapToJsonObject(data);
        CtripHTTPClient client = CtripHTTPClient.getNewClient();
        // Returns at once; the result reaches ctripHTTPCallback later, with 10000 passed as the
        // timeout.
        client.asyncPostWithTimeout(uri, body.toString(), ctripHTTPCallback, 10000);
    }


    /**
     * @param context
     * @param UID             用户ID
     * @param groupId         群ID
     * @return 根据UID获取群内显示名称
     */
    public static String getNickNameUserGroup(Context context, String UID, String groupId) {
            // Tries the group member's nick, then the user's own nick, then the masked id.
            String nickName = "";
            try {
                CTChatGroupMember member = CTChatClientProxy.getInstance("ct_chat")
                .getGroupMember(groupId, UID);
                if (member != null) {
                    nickName = member.getNick();
                }
                if (TextUtils.isEmpty(nickName)) {
                    CTChatUserInfo CTChatUserInfo = CommonUtils.getUserInfo(UID);
                    if (CTChatUserInfo != null) {
                        nickName = CTChatUserInfo.getNick();
                    }
                }
                // A nick equal to the id, ignoring case, would show the raw id, so it is masked
                // too.
                if (TextUtils.isEmpty(nickName) || (nickName.equalsIgnoreCase(UID))) {
                    nickName = encryptUID(UID);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "getNickNameUserGroup出现了异常");
             }
            return nickName;
        }

    /**
     * 保存当前用户是否为IM用户
     * @param bIMUser
     */
    public static void saveIMUserToSP(Context context, boolean bIMUser){
        // A single boolean under key bIMUser in the IMUser file, so a new value replaces the old
        // one.
        SharedPreferences groupInfoSP = context.getSharedPreferences("IMUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor groupInfoEditor = groupInfoSP.edit();
        groupInfoEditor.putBoolean("bIMUser", bIMUser);
        groupInfoEditor.commit();
    }

    /**
     * 值：标识当前用户是否同步过数据
     * 键：uid
     * @param context
     * @param uid
     * @param bool
     */
    public static void setSyncDataByUid(Context context, String uid, boolean bool) {
        SharedPreferences syncdata = context.getSharedPreferences("IsSyncDataByUid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = syncdata.edit();
        // One entry per uid in the same file, so flags for several users coexist.
        editor.putBoolean(uid, bool);
        editor.commit();
    }

    /**
     * 获取当前用户是否同步过数据
     * @param context
     * @param uid
     * @return bool
     */
    public static boolean getIsSyncDataByUid(Context context, String uid) {
        SharedPreferences syncdata = context.getSharedPreferences("IsSyncDataByUid", Context.MODE_PRIVATE);
        return syncdata.getBoolean(uid,false);
    }

    /**
     * 本地保存群置顶公告
     */
    public static void saveBulletin(Context context,String groupid, String bulletin){

        SharedPreferences bulletinSP = context.getSharedPreferences("bulletin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = bulletinSP.edit();
        // Keyed by group id; saving again for a group replaces its text.
        editor.putString(groupid, bulletin);
        editor.commit();
    }

    /**
     * 获取本地保存的群聊置顶公告
     * @param context
     * @param groupid
     * @return
     */
    public static String getBulletin(Context context,String groupid){
        SharedPreferences bulletinSP = context.getSharedPreferences("bulletin", Context.MODE_PRIVATE);
        return bulletinSP.getString(groupid,"");
    }

    /**
     * 将群聊置顶公告关闭的状态保存到本地
     * @param context
     * @param groupid
     * @param isClosed
     */
    public static void setBulletinIsClosed(Context context, String groupid,boolean isClosed) {
        SharedPreferences isClose = context.getSharedPreferences("isClosed", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = isClose.edit();
        editor.putBoolean(groupid, isClosed);
        editor.commit();
    }

    /**
     * 根据群聊id获取群聊置顶公告的关闭状态
     * @param context
     * @param groupid
     * @return
     */
    public static boolean getBulletinIsClosed(Context context, String groupid) {
        SharedPreferences isClose = context.getSharedPreferences("isClosed", Context.MODE_PRIVATE);
        // Groups never marked report false, so their bulletin counts as open.
        return isClose.getBoolean(groupid, false);
    }
}
