/*
 * Wraps the chat library's REST endpoints as static, fire-and-callback helpers. Most methods build
 * a JSON body, usually with a request head from CtripHttpClient.buildRequestHead, and post it
 * asynchronously to a URL from ChatRestConfig; the response callback checks ResponseStatus.Ack
 * against "Success", writes the parsed data into the local database stores, and reports through
 * CTChatResultCallBack. Most callbacks also record timing through
 * CTChatLogWriteUtil.logApiPerformance, passing 1 for success and 0 for failure. File uploads go
 * through CtripFileUploader instead of a JSON post, lastAdviceMsgId is shared state that
 * suppresses repeated read receipts, and the last two methods cache in SharedPreferences whether
 * the user has any local conversation.
 */
package ctrip.android.imlib.network.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.callback.CtripHTTPCallback;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.exception.CTChatMessageException;
import ctrip.android.imlib.framework.chatdb.entity.GroupInfo;
import ctrip.android.imlib.framework.chatdb.store.CTChatConversationDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatGroupInfoDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatGroupMemberDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatMessageDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatThreadDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatUserInfoDbStore;
import ctrip.android.imlib.manager.CtripFileUploader;
import ctrip.android.imlib.manager.GroupManager;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.network.CtripHttpClient;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.CTChatLogWriteUtil;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.android.imlib.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * im 接口调用
 */
public class CTChatRequestAPI {

    /**
     * Upload channel passed to CtripFileUploader for chat images; CHANNEL_MEDIA below is the
     * channel used for voice files.
     */
    private static final String CHANNEL_IMAGE = "im";
    private static final String CHANNEL_MEDIA = "imedia";
    /**
     * Expected Ack value. Most callbacks compare it case-insensitively, but updateGroupMemberNick,
     * muteConversation, deleteMessage and getChatList use exact-case equals, so a reply of
     * "success" only passes in the former.
     */
    private static final String SUCCESS = "Success";
    /**
     * Id of the last message whose read receipt the server acknowledged with Success. It is a
     * single static value shared by all conversations, so a receipt is skipped only when the
     * latest message id equals it, regardless of partner.
     */
    private static String lastAdviceMsgId = null;
    private static boolean REQUEST_GROUPINFO_DOING = false;

    /**
     * Posts an image info request whose FileBytes value is spliced in as raw text; param is
     * inserted without quoting or escaping, so the caller must pass something that is already a
     * valid JSON value.
     */
    public static void requestImageInfo(String httpPostURL,
                                        String param,
                                        CtripHTTPCallback ctripHTTPCallback) {
        HashMap<String, Object> requestParams = new HashMap<>();
        // Fixed request sizes: a 100 by 100 thumbnail and MaxBytes of 100, the same for every
        // call.
        requestParams.put("ThumbWidth", 100);
        requestParams.put("ThumbHeight", 100);
        requestParams.put("MaxBytes", 100);
        requestParams.put("head", CtripHttpClient.buildRequestHead(null));

        JSONObject json = CtripHttpClient.mapToJsonObject(requestParams);

        String temp = json.toString();

        // Cuts the closing brace from the serialized object and appends the extra field, e.g.
        // {"MaxBytes":100} with param "abc" in quotes becomes {"MaxBytes":100,"FileBytes":"abc"}.
        // This relies on the object being non-empty, which the four keys above guarantee.
        String jsonPostString = temp.substring(0, temp.length() - 1) + ",\"FileBytes\":" + param
                + "}";

        CtripHttpClient.asyncPostJson(httpPostURL, jsonPostString, ctripHTTPCallback);
    }

    //图片文件列表上传
    public static void uploadImageFileList(List<String> pics, CtripFileUploader.UploadFileListCallBack callBack) {
        // A new uploader per call, so the URL set below applies only to this batch of images.
        CtripFileUploader ctripFileUploader = new CtripFileUploader();
        ArrayList<CtripFileUploader.ImageUploadOption> imageUploadOptions = new ArrayList<>();

        CtripFileUploader.ImageUploadOption options;
        // One upload option per path, in list order; an empty list produces an empty option list
        // that is still handed to the uploader.
        for (String path : pics) {
            options = new CtripFileUploader.ImageUploadOption();
            options.channel = CHANNEL_IMAGE;
            // Per-image size cap of 200 KB, i.e. 204800 bytes.
            options.maxSize = 200 * 1024;
            options.isPublic = true;
            options.needExif = false;
            options.filePath = path;
            imageUploadOptions.add(options);
        }

        CtripFileUploader.ExtraConfig config = new CtripFileUploader.ExtraConfig();
        // Files in the batch are uploaded one after another rather than in parallel.
        config.isConcurrent = false;

        // Images use the new image upload URL; voice files below use a separate voice URL and
        // channel.
        ctripFileUploader.setUrl(ChatRestConfig.getNewImageUploadUrl());

        ctripFileUploader.uploadImageFileList(imageUploadOptions, config, callBack);
    }

    //音频文件上传
    public static void uploadVoiceFileList(List<String> files, CtripFileUploader.UploadFileListCallBack callBack) {
        CtripFileUploader ctripFileUploader = new CtripFileUploader();
        ArrayList<CtripFileUploader.FileUploadOption> commonUploadOptions = new ArrayList<>();

        CtripFileUploader.FileUploadOption options;

        // Each audio path becomes one option marked with the audio multipart media type; unlike
        // images there is no size cap or EXIF setting.
        for (String path : files) {
            options = new CtripFileUploader.FileUploadOption();
            options.channel = CHANNEL_MEDIA;
            options.isPublic = true;
            options.filePath = path;
            options.mediaType = CtripHttpClient.MULTIPART_DATA_AUDIO;
            commonUploadOptions.add(options);
        }

        CtripFileUploader.ExtraConfig config = new CtripFileUploader.ExtraConfig();
        config.isConcurrent = false;

        ctripFileUploader.setUrl(ChatRestConfig.getVoiceUploadUrl());
        ctripFileUploader.uploadAudioFileList(commonUploadOptions, config, callBack);
    }

    /**
     * 广播已读状态；needRetry 为 true 时失败后重试一次
     */
    public static void updateMessageReceiptStatus(ConversationType conversationType,
                                                  final String partnerJid,
                                                  final boolean needRetry,
                                                  final CTChatResultCallBack callBack) {

        // The receipt always targets the newest stored message of the conversation, not a specific
        // message chosen by the caller.
        CTChatMessage message = CTChatMessageDbStore.instance().latestMessageForConversation(partnerJid);
        String tempMsgId = null;
        if (message != null) {
            tempMsgId = message.getMessageId();
        }

        final String msgId = tempMsgId;
        // Returns without calling the callback when there is no message, its id is empty, or the
        // same id was already acknowledged (compared ignoring case). A caller waiting on the
        // callback gets nothing in these cases.
        if (TextUtils.isEmpty(msgId) || msgId.equalsIgnoreCase(lastAdviceMsgId)) {
            return;
        }

        String url = ChatRestConfig.getAdviceOfReadUrl();

        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("head", CtripHttpClient.buildRequestHead(null));
        requestParams.put("partnerJid", partnerJid);
        requestParams.put("msgId", msgId);

        // Only chat and group_chat add a "type" field; any other conversation type posts the
        // request without one.
        if (conversationType == ConversationType.chat) {
            requestParams.put("type", "chat");
        } else if (conversationType == ConversationType.group_chat) {
            requestParams.put("type", "groupchat");
        }

        JSONObject json = CtripHttpClient.mapToJsonObject(requestParams);

        // Monitor payload shared by both callbacks: it starts with the request body and later
        // gains the result state, retry flag or raw response before being logged as
        // o_message_read_response.
        final Map<String, String> notifyMap = new HashMap<>();
        notifyMap.put("request", json.toString());
        final long beginTime = System.currentTimeMillis();
        CtripHttpClient.asyncPostJson(url, json.toString(), new CtripHTTPCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                CTChatLogWriteUtil.logApiPerformance("putAdviceOfReadByMsgId", beginTime, 0);
                notifyMap.put("resultState", "Fail");
                notifyMap.put("needRetry", "" + needRetry);

                CtripActionLogUtil.logMonitor("o_message_read_response", 0.0, notifyMap);

                // A failed attempt with needRetry set calls the method again with needRetry false,
                // so there are at most two posts. The retry re-reads the latest message, so it may
                // send a newer id, or return early with no callback if that id has already been
                // acknowledged.
                if (needRetry) {
                    updateMessageReceiptStatus(conversationType, partnerJid, false, callBack);
                } else {
                    if (callBack != null) {
                        callBack.onResult(
                                CTChatResultCallBack.ErrorCode.FAILED,
                                null,
                                new CTChatMessageException("updateMessageReceiptStatus onFailure:"
                                        + e.getMessage()));

                    }
                }

            }

            @Override
            public void onResponse(Response response) throws IOException {
                CTChatLogWriteUtil.logApiPerformance("putAdviceOfReadByMsgId", beginTime, 1);
                // Body is read as UTF-8 before parsing; an IOException here propagates out of
                // onResponse before the monitor log runs.
                byte[] bTemp = response.body().bytes();
                String json = new String(bTemp, "utf-8");

                String ackString = "";
                try {
                    // Throws if ResponseStatus or Ack is missing; the empty catch then leaves
                    // ackString as "" and no callback is made.
                    ackString = new JSONObject(json).optJSONObject("ResponseStatus").getString("Ack");

                    // Only a Success ack records the id and reaches the callback; any other ack
                    // falls through to the monitor log without notifying the caller.
                    if (SUCCESS.equalsIgnoreCase(ackString)) {
                        lastAdviceMsgId = msgId;
                        if (callBack != null) {
                            callBack.onResult(
                                    CTChatResultCallBack.ErrorCode.SUCCESS, null, null);
                        }
                    }

                } catch (Exception ex) {

                } finally {
                    // The finally block always logs the outcome, with the ack read so far ("" if
                    // parsing failed) and the raw response text.
                    notifyMap.put("resultState", ackString);
                    notifyMap.put("response", json);

                    CtripActionLogUtil.logMonitor("o_message_read_response", 0.0, notifyMap);
                }
            }
        });
    }

    /*获取群组信息*/
    public static void getGroupSettingInfo(final String groupId,
                                           int memberNum,
                                           final CTChatResultCallBack callBack) {
        // An empty group id is reported synchronously as EXCEPTION, before any network call.
        if (TextUtils.isEmpty(groupId)) {
            if (callBack != null) {
                callBack.onResult(CTChatResultCallBack.ErrorCode.EXCEPTION, null, null);
            }
            return;
        }
        String url = ChatRestConfig.getGroupSettingInfoURL();

        String jsonParams = "";

        try {
            JSONObject json = new JSONObject();
            json.put("head", CtripHttpClient.buildRequestHead(null));
            json.put("partnerId", groupId);
            json.put("chatType", "groupchat");
            // memberNum is sent as the "size" field alongside the group id and a fixed groupchat
            // chat type.
            json.put("size", memberNum);
            jsonParams = json.toString();
        } catch (Exception e1) {
            if (callBack != null) {
                callBack.onResult(CTChatResultCallBack.ErrorCode.EXCEPTION, null, null);
            }
            return;
        }

        CtripHttpClient.asyncPostJson(url, jsonParams, new CtripHTTPCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                CTChatLogWriteUtil.logApiPerformance("getGroupSettingInfo", 0L, 0);
                if (callBack != null) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                }

            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    byte[] bTemp = response.body().bytes();
                    String groupSettingInfo = new String(bTemp, "utf-8");
                    JSONObject resultJsonObject = new JSONObject(groupSettingInfo);

                    JSONObject responseStatus = resultJsonObject
                            .optJSONObject("ResponseStatus");

                    // getString throws when Ack is missing, and a missing ResponseStatus gives a
                    // NullPointerException; both land in the outer catch and are reported as
                    // FAILED.
                    String ackString = responseStatus.getString("Ack");

                    if (SUCCESS.equalsIgnoreCase(ackString)) {
                        CTChatLogWriteUtil.logApiPerformance("getGroupSettingInfo", 0L, 1);

                        JSONObject groupInfoObj = resultJsonObject
                                .optJSONObject("groupInfo");
                        JSONObject partnerSettingObj = resultJsonObject
                                .optJSONObject("partnerSetting");
                        JSONArray groupMembersArray = resultJsonObject
                                .optJSONArray("groupMembers");

                        //group info
                        GroupInfo groupInfo = CTChatGroupInfoDbStore.instance().getGroupInfoByGroupId(groupId);
                        if (groupInfo == null) {
                            groupInfo = new GroupInfo();
                        }
                        groupInfo.setConversationID(groupId);
                        groupInfo.setGroupName(groupInfoObj.optString("name"));

                        // The group type defaults to "0" when gtype is absent or empty.
                        if (!TextUtils.isEmpty(groupInfoObj.optString("gtype"))) {
                            groupInfo.setGroupType(groupInfoObj.getString("gtype"));
                        } else {
                            groupInfo.setGroupType("0");
                        }

                        groupInfo.setMemberCount(groupInfoObj.optInt("memberNum"));
                        groupInfo.setGroupAvatar(groupInfoObj.optString("avatar"));
                        groupInfo.setSummary(groupInfoObj.optString("summary"));
                        groupInfo.setBulletin(groupInfoObj.optString("bulletinText"));
                        groupInfo.setBulletinTitle(groupInfoObj.optString("bulletinTitle"));

                        //extend
                        JSONObject extObject = groupInfoObj.optJSONObject("extPropertys");

                        String butype = groupInfoObj.optString("buType");
                        if (!TextUtils.isEmpty(butype)) {
                            extObject.put("butype", butype);
                        }

                        extObject.put("msg_block", groupInfoObj.optString("isPush"));

                        groupInfo.setExtend(extObject.toString());

                        // isPush is also stored as 1 or 0; optBoolean accepts a boolean or the
                        // strings "true"/"false" and otherwise falls back to false.
                        groupInfo.setIsPush(groupInfoObj.optBoolean("isPush", false) ? 1 : 0);

                        CTChatGroupInfoDbStore.instance().insertGroupInfoWithEntity(groupInfo);

                        //partner group member
                        CTChatGroupMember mySelf = CTChatGroupMemberDbStore.instance().
                                getGrogupMember(groupId, CommonUtil.getUserId().toLowerCase());
                        if (mySelf == null) {
                            mySelf = new CTChatGroupMember();
                            mySelf.setGroupId(groupId);
                            mySelf.setUserId(CommonUtil.getUserId().toLowerCase());
                        }

                        mySelf.setNick(partnerSettingObj.optString("nickName"));

                        mySelf.setMsgBlock(partnerSettingObj.optInt("isBlock"));

                        CTChatGroupMemberDbStore.instance().insertGroupMember(mySelf);

                        // group member list
                        ArrayList<CTChatGroupMember> membersArray = new ArrayList<>();
                        // Each listed member is loaded or created, overwritten with the server
                        // fields, saved and collected for the callback. Member ids are used as
                        // sent by the server, without lowercasing.
                        int memberCout = groupMembersArray.length();
                        for (int i = 0; i < memberCout; i++) {
                            JSONObject memberObj = groupMembersArray.getJSONObject(i);
                            String uid = memberObj.optString("userJid");
                            CTChatGroupMember member = CTChatGroupMemberDbStore.instance().getGrogupMember(groupId, uid);
                            if (member == null) {
                                member = new CTChatGroupMember();
                            }

                            member.setUserId(uid);
                            member.setGroupId(groupId);
                            member.setPortraitUrl(memberObj.optString("avatar"));
                            member.setUserRole(memberObj.optInt("role"));
                            member.setUserJoinTime(memberObj.optString("createAt"));
                            member.setNick(memberObj.optString("nickName"));
                            member.setUserWeight(memberObj.optInt("sortNo"));

                            // Every member present in the server list is marked with kick state 1.
                            member.setKickState(1);

                            CTChatGroupMemberDbStore.instance().insertGroupMember(member);
                            membersArray.add(member);
                        }

                        //回调
                        HashMap callBackMap = new HashMap<String, Object>();
                        callBackMap.put("groupInfo", groupInfo);
                        callBackMap.put("membersArray", membersArray);
                        if (callBack != null) {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, callBackMap, null);
                        }

                    } else {
                        if (callBack != null) {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                        }

                        CTChatLogWriteUtil.logApiPerformance("getGroupSettingInfo", 0L, 0);
                    }

                    // Runs after both the success and the non-success branch, but not after an
                    // exception.
                    CTChatLogWriteUtil.logSynchronizetime(0L, "getGroupSettingInfo");

                } catch (Exception e) {
                    LogUtils.e("getGroupSettingInfo error; message = " + e.getMessage());
                    if (callBack != null) {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                    }
                }
            }
        });

    }

    /**
     * Fetches one page of group members and saves it; pages are numbered from 1.
     */
    public static void getGroupMembersSOA(final String groupId,
                                          final int pageIndex,
                                          final int pageSize,
                                          final CTChatResultCallBack callBack) {

        // Invalid arguments return silently without a callback. A pageSize of 0 passes this check
        // and is sent as is.
        if (TextUtils.isEmpty(groupId) || pageIndex < 1 || pageSize < 0) {
            return;
        }

        // Captured per call, so each chained page measures and logs only its own request.
        final long beginGetGroupMembers = System.currentTimeMillis();

        String url = ChatRestConfig.getGroupMembersUrl();

        String jsonParams = "";
        try {
            JSONObject json = new JSONObject();
            json.put("head", CtripHttpClient.buildRequestHead(null));
            json.put("groupJid", groupId);

            // Paging parameters go in a nested "paging" object next to the group id.
            JSONObject paging = new JSONObject();
            paging.put("pageIndex", pageIndex);
            paging.put("pageSize", pageSize);

            json.put("paging", paging);

            jsonParams = json.toString();

        } catch (Exception e1) {}

        CtripHttpClient.asyncPostJson(url, jsonParams, new CtripHTTPCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                LogUtils.d("getGroupMembersSOA--onFailure--");
                CTChatLogWriteUtil.logApiPerformance("GetGroupMembers", beginGetGroupMembers, 0);
                if (callBack != null) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    byte[] bTemp = response.body().bytes();
                    String groupMemberInfo = new String(bTemp, "utf-8");
                    JSONObject resultJsonObject = new JSONObject(
                            groupMemberInfo);
                    String ackString = resultJsonObject.optJSONObject(
                            "ResponseStatus").getString("Ack");
                    if (SUCCESS.equalsIgnoreCase(ackString)) {
                        CTChatLogWriteUtil.logApiPerformance("GetGroupMembers", beginGetGroupMembers, 1);

                        // A missing pageResult throws and ends in the catch as FAILED; a missing
                        // pageCount reads as 0.
                        JSONObject pageResult = resultJsonObject.optJSONObject("pageResult");
                        int pageCount = pageResult.optInt("pageCount", 0);

                        pageResult.optInt("totalCount", 0);

                        JSONArray members = resultJsonObject.optJSONArray("members");

                        // Members of this page are saved before the next page is requested, so
                        // earlier pages stay stored even if a later page fails.
                        GroupManager.saveGroupMemberAndUserInfo(CommonUtil.getContext(), members, groupId);

                        // Pages are chained one at a time: each success requests pageIndex+1 until
                        // the server's pageCount is reached. Every page after the first asks for
                        // the pageSize the first call used.
                        if (pageCount > 1 && pageIndex < pageCount) {
                            getGroupMembersSOA(groupId, pageIndex + 1, pageSize, callBack);
                        }
                        // The caller hears SUCCESS only once, from the last page. Example with
                        // pageCount 3: page 1 requests page 2 with no callback, page 2 requests
                        // page 3, and page 3 satisfies 3 >= 3 and reports. With a pageCount of 0
                        // or 1, page 1 reports at once. A failing page reports FAILED from that
                        // page and stops the chain.
                        if (pageIndex >= pageCount) {
                            if (callBack != null) {
                                callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, null, null);
                            }
                        }
                    } else {

                        if (callBack != null) {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                        }
                        CTChatLogWriteUtil.logApiPerformance("GetGroupMembers", beginGetGroupMembers, 0);
                    }

                    // Synchronization time is logged for every parsed reply, success or not.
                    CTChatLogWriteUtil.logSynchronizetime(beginGetGroupMembers, "groupMembers");

                } catch (Exception e) {
                    LogUtils.e("getGroupMembersSOA error; message = " + e.getMessage());
                    if (callBack != null) {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                    }
                }
            }
        });

    }

    /**
     * 获取聊天对象或群组信息
     *
     * @param conversationType 会话类型（单聊-chat 群聊-groupchat）
     * @param partnerJid   会话对象ID
     * @param callBack   回调
     */
    public static void requestPartnerInfo(String conversationType, final String partnerJid,
                                          final CTChatResultCallBack<Object> callBack) {
        // A null type or empty partner id returns without calling the callback.
        if (conversationType == null || TextUtils.isEmpty(partnerJid)) {
            return;
        }
        String url = ChatRestConfig.getUserInfoUrl();
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("head", CtripHttpClient.buildRequestHead(null));
        // The type string is sent verbatim; the response handler below treats only "groupchat"
        // (any case) as a group and every other value as a single chat.
        requestParams.put("type", conversationType);
        requestParams.put("partnerJid", partnerJid);
        JSONObject object = CtripHttpClient.mapToJsonObject(requestParams);
        final long beginTime = System.currentTimeMillis();
        CtripHttpClient.asyncPostJson(url, object.toString(), new CtripHTTPCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                CTChatLogWriteUtil.logApiPerformance("GetPartnerInfo", beginTime, 0);
                if (callBack != null) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("requestPartnerInfo-onFailure-") );
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                byte[] bTemp = response.body().bytes();
                String json = new String(bTemp, "utf-8");
                try {
                    JSONObject resultJsonObject = new JSONObject(json);
                    JSONObject responseStatus = resultJsonObject.optJSONObject("ResponseStatus");
                    // getString throws if Ack is missing and a missing ResponseStatus throws too;
                    // both end in the catch as EXCEPTION.
                    String ack = responseStatus.getString("Ack");
                    if (resultJsonObject == null || !SUCCESS.equalsIgnoreCase(ack)) {
                        if (callBack != null) {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("requestPartnerInfo-onFailure-") );
                        }
                        CTChatLogWriteUtil.logApiPerformance("GetPartnerInfo", beginTime, 0);
                        return;
                    }

                    CTChatLogWriteUtil.logApiPerformance("GetPartnerInfo", beginTime, 1);

                    // Empty defaults let the updates below keep the stored avatar and name
                    // whenever the server omits or blanks them.
                    String avatar = resultJsonObject.optString("avatar", "");
                    String nick = resultJsonObject.optString("name", "");
                    // isBlock defaults to true when the response has no isBlock field.
                    boolean isBlock = resultJsonObject.optBoolean("isBlock", true);
                    // Only an existing conversation is updated; no conversation row is created
                    // here.
                    CTConversationInfo conversationInfo = CTChatConversationDbStore.instance().conversationForId(partnerJid);
                    if (conversationInfo != null) {
                        if (!TextUtils.isEmpty(avatar)) {
                            conversationInfo.setAvatarUrl(avatar);
                        }

                        if (!TextUtils.isEmpty(nick)) {
                            conversationInfo.setTitle(nick);
                        }

                        conversationInfo.setIsBlock(isBlock);
                        CTChatConversationDbStore.instance().insertConversation(conversationInfo);
                    }

                    //group
                    if ("groupchat".equalsIgnoreCase(conversationType)) {
                        // For groups only the name and avatar are refreshed, on the stored row or
                        // on a new GroupInfo when none exists yet.
                        GroupInfo groupInfo = CTChatGroupInfoDbStore.instance().getGroupInfoByGroupId(partnerJid);
                        if (groupInfo == null) {
                            groupInfo = new GroupInfo();
                        }

                        if (!TextUtils.isEmpty(nick)) {
                            groupInfo.setGroupName(nick);
                        }

                        if (!TextUtils.isEmpty(avatar)) {
                            groupInfo.setGroupAvatar(avatar);
                        }

                        CTChatGroupInfoDbStore.instance().insertGroupInfoWithEntity(groupInfo);
                    }
                    // single
                    else {
                        // For single chats a user row is created with the partner id when missing,
                        // then given the non-empty nick and avatar.
                        CTChatUserInfo chatUserInfo = CTChatUserInfoDbStore.instance().userForID(partnerJid);
                        if (chatUserInfo == null) {
                            chatUserInfo = new CTChatUserInfo();
                            chatUserInfo.setUserID(partnerJid);
                        }

                        if (!TextUtils.isEmpty(nick)) {
                            chatUserInfo.setNick(nick);
                        }

                        if (!TextUtils.isEmpty(avatar)) {
                            chatUserInfo.setPortraitUrl(avatar);
                        }

                        CTChatUserInfoDbStore.instance().insertUserInfo(chatUserInfo);
                    }

                    // The result depends on whether a local conversation existed: without one the
                    // caller gets FAILED even though group or user info was saved. The exception
                    // argument is non-null even on SUCCESS, so callers must read the error code
                    // rather than test that argument.
                    if (conversationInfo != null) {
                        if (callBack != null) {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, conversationInfo, new CTChatMessageException("requestPartnerInfo-Success-") );
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("requestPartnerInfo-onFailure-") );
                        }
                    }
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.EXCEPTION, null, new CTChatMessageException("requestPartnerInfo-exception-") );
                    }
                }
            }
        });

    }

    /**
     * 更改群成员昵称
     *
     * @param groupId   群ID
     * @param userId   要修改的群成员用户ID
     * @param nickName   新昵称
     * @param callBack   回调
     */
    public static void updateGroupMemberNick(final String groupId, String userId,
                                             final String nickName, final CTChatResultCallBack callBack) {
        // Posts the new nickname with the group id and reports only the server's answer; no local
        // member row is changed here.
        String url = ChatRestConfig.getSetMyNickNameInGroupUrl();
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("head", CtripHttpClient.buildRequestHead(null));
        requestParams.put("gid", groupId);
        requestParams.put("nick", nickName);

        JSONObject object = CtripHttpClient.mapToJsonObject(requestParams);
        String params = "";
        if (object != null) {
            params = object.toString();
        }
        CtripHttpClient.asyncPostJson(url, params, new CtripHTTPCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                if (callBack != null) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, e);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                byte[] bTemp = response.body().bytes();
                String result = new String(bTemp, "utf-8");
                try {
                    JSONObject json = new JSONObject(result);
                    // Success needs a ResponseStatus whose Ack equals "Success" exactly; a missing
                    // Ack defaults to "Fail" and is reported as FAILED.
                    if (json.optJSONObject("ResponseStatus") != null && json.optJSONObject("ResponseStatus").optString("Ack", "Fail").equals(
                            SUCCESS)) {
                        if (callBack != null) {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, null, null);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                        }
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, e);
                    }

                }
            }
        });

    }

    /**
     * 退群
     *
     * @param gid   群ID 群jid
     * @param callBack   回调
     */
    public static void quitGroup(String gid, final CTChatResultCallBack callBack) {
        // The group id goes into the URL rather than the body, and the body carries no request
        // head.
        String url = ChatRestConfig.getRestKickURL(gid);
        String myUserId = CommonUtil.getUserId();

        HashMap<String, Object> request = new HashMap<>();
        // The current user is both the kicker and the only member removed, which is how quitting
        // is expressed; the id is lowercased in both places.
        request.put("kicker", myUserId.toLowerCase());

        JSONArray jsonArrayParam = new JSONArray();
        try {
            jsonArrayParam.put(0, myUserId.toLowerCase());
        } catch (Exception e1) {}

        request.put("members", jsonArrayParam);

        JSONObject jsonObject = CtripHttpClient.mapToJsonObject(request);
        final long beginTime = System.currentTimeMillis();

        CtripHttpClient.asyncPostJson(url, jsonObject.toString(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                CTChatLogWriteUtil.logApiPerformance("kick", beginTime, 0);
                // callBack is used here without a null check, so callers of quitGroup must always
                // pass one.
                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is closed unread; success is decided by the HTTP status alone, not by
                // an Ack field.
                response.body().close();
                if (response.isSuccessful()) {
                    CTChatLogWriteUtil.logApiPerformance("kick", beginTime, 1);
                    callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, null, null);
                } else {
                    CTChatLogWriteUtil.logApiPerformance("kick", beginTime, 0);
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                }
            }
        });
    }

    /**
     * 群开启免打扰
     *
     * @param groupId   群ID
     * @param mute   是否开启免打扰
     * @param callBack   回调
     */
    public static void muteGroup(String groupId, boolean mute,
                                 final CTChatResultCallBack callBack) {
        // Delegates with the "groupchat" type string; mutePrivate below uses "chat".
        muteConversation(groupId, "groupchat", mute, callBack);
    }

    /**
     * 单聊开启免打扰
     *
     * @param partnerId   聊天对象
     * @param mute   是否开启免打扰
     * @param callBack   回调
     */
    public static void mutePrivate(String partnerId, boolean mute,
                                   final CTChatResultCallBack callBack) {
        muteConversation(partnerId, "chat", mute, callBack);
    }

    /**
     * 免打扰 (单聊/群聊)
     *
     * @param conversationId   聊天对象ID
     * @param conversationType   会话类型
     * @param isBlock   是否开启免打扰
     * @param callBack   回调
     */
    private static void muteConversation(String conversationId, String conversationType, boolean isBlock,
                                         final CTChatResultCallBack callBack) {
        String url = ChatRestConfig.getMuteConversationStatusUrl();
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("head", CtripHttpClient.buildRequestHead(null));
        requestParams.put("partnerId", conversationId);
        requestParams.put("chatType", conversationType);
        requestParams.put("isBlock", isBlock);

        JSONObject object = CtripHttpClient.mapToJsonObject(requestParams);
        String params = "";
        if (object != null) {
            params = object.toString();
        }
        CtripHttpClient.asyncPostJson(url, params, new CtripHTTPCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                if (callBack != null) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, e);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                byte[] bTemp = response.body().bytes();
                String result = new String(bTemp, "utf-8");
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    // Same exact-case Ack rule as updateGroupMemberNick; no local conversation
                    // state is updated here.
                    if (json.optJSONObject("ResponseStatus") != null && json.optJSONObject("ResponseStatus")
                            .optString("Ack", "Fail").equals(SUCCESS)) {
                        if (callBack != null) {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, null, null);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, e);
                    }
                }
            }
        });

    }

    /**
     *   创建线程
     *
     * @param thread   threadInfo对象
     * @param callBack   回调
     */
    public static void createMessageThread(final CTChatThreadInfo thread,
                                           final CTChatResultCallBack<CTChatThreadInfo> callBack) {
        String url = ChatRestConfig.getCreateThreadUrl();

        String jsonParams = "";
        try {
            JSONObject json = new JSONObject();
            json.put("head", CtripHttpClient.buildRequestHead(null));

            JSONObject threadInfoJson = new JSONObject();
            threadInfoJson.put("threadId", thread.getThreadId());
            threadInfoJson.put("subject", thread.getSubject());
            threadInfoJson.put("nativeLink", thread.getNativeLink());
            threadInfoJson.put("h5Link", thread.getH5Link());
            // The server field name is spelled "hybirdLink"; requestMessageThreadInfo reads the
            // same key back.
            threadInfoJson.put("hybirdLink", thread.getHybridLink());
            threadInfoJson.put("extPropertys", new JSONObject(thread.getExtend()));

            json.put("thread", threadInfoJson);

            jsonParams = json.toString();

        } catch (Exception e1) {}
        final long beginTime = System.currentTimeMillis();
        CtripHttpClient.asyncPostJson(url, jsonParams, new CtripHTTPCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                // callBack is used without a null check on every path of this method, so a
                // non-null callback is required.
                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, thread, new CTChatMessageException("createMessageThread failure:" + (e != null ? e.getMessage() : "")));
                CTChatLogWriteUtil.logApiPerformance("CreateThread", beginTime, 0);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    byte[] bTemp = response.body().bytes();
                    String jsonStr = new String(bTemp, "utf-8");
                    // An empty response body ends with no callback and no performance log.
                    if (!TextUtils.isEmpty(jsonStr)) {

                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // Success is judged by a top-level threadId in the reply, not by
                        // ResponseStatus.
                        if (jsonObject.has("threadId")) {
                            CTChatLogWriteUtil.logApiPerformance("CreateThread", beginTime, 1);
                            String threadId = jsonObject.getString("threadId");
                            // The server's id replaces whatever id the thread was created with;
                            // the callback runs before the database insert, so a listener that
                            // reads the thread store immediately may not find it yet.
                            thread.setThreadId(threadId);
                            callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, thread, null);
                            CTChatThreadDbStore.instance().insertThread(thread);
                        } else {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, thread, new CTChatMessageException("createMessageThread failure:" + jsonStr));
                            CTChatLogWriteUtil.logApiPerformance("CreateThread", beginTime, 0);
                        }
                    }
                } catch (Exception e) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, thread, new CTChatMessageException(e.getMessage()));
                    CTChatLogWriteUtil.logApiPerformance("CreateThread", beginTime, 0);
                }
            }
        });

    }

    /**
     *   获取线程详细信息
     *
     * @param threadId   线程Id
     * @param callBack   回调
     */
    public static void requestMessageThreadInfo(final String threadId,
                                                final CTChatResultCallBack<CTChatThreadInfo> callBack) {
        String url = ChatRestConfig.getThreadInfoUrl();

        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("head", CtripHttpClient.buildRequestHead(null));
        requestParams.put("threadId", threadId);

        JSONObject object = CtripHttpClient.mapToJsonObject(requestParams);

        final long beginTime = System.currentTimeMillis();
        CtripHttpClient.asyncPostJson(url, object.toString(), new CtripHTTPCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                CTChatLogWriteUtil.logApiPerformance("GetThread", beginTime, 0);
                // callBack is used without a null check here as well, so it must not be null.
                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("createMessageThread failure:" + (e != null ? e.getMessage() : "")));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    // Logged as a success as soon as any HTTP response arrives, before the body is
                    // checked.
                    CTChatLogWriteUtil.logApiPerformance("GetThread", beginTime, 1);
                    byte[] bTemp = response.body().bytes();
                    String jsonStr = new String(bTemp, "utf-8");
                    if (!TextUtils.isEmpty(jsonStr)) {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // A reply without a "thread" object is FAILED with the raw text attached;
                        // an empty body reaches no callback.
                        if (jsonObject.has("thread")) {
                            JSONObject threadObject = jsonObject.optJSONObject("thread");
                            CTChatThreadInfo thread = new CTChatThreadInfo();
                            thread.setThreadId(threadId);
                            thread.setSubject(threadObject.optString("subject", ""));
                            thread.setNativeLink(threadObject.optString("nativeLink", ""));
                            thread.setH5Link(threadObject.optString("h5Link", ""));
                            thread.setHybridLink(threadObject.optString("hybirdLink", ""));
                            // optString returns the toString of whatever the field holds, so an
                            // extPropertys object is stored as its JSON text, the format
                            // createMessageThread expects.
                            thread.setExtend(threadObject.optString("extPropertys", ""));

                            // The callback again runs before the thread is saved to the store.
                            callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, thread, null);
                            CTChatThreadDbStore.instance().insertThread(thread);

                        } else {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("createMessageThread failure:" + jsonStr));
                        }
                    }
                } catch (Exception e) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException(e.getMessage()));
                }
            }
        });
    }

    //删除消息
    public static void deleteMessage(final String msgId, String conversationType) {
        String url = ChatRestConfig.getDeleteMessageUrl();

        HashMap<String, Object> requestParams = new HashMap<>();

        requestParams.put("head", CtripHttpClient.buildRequestHead(null));
        requestParams.put("msgId", msgId);
        requestParams.put("type", conversationType);

        JSONObject object = CtripHttpClient.mapToJsonObject(requestParams);
        final long beginTime = System.currentTimeMillis();
        CtripHttpClient.asyncPostJson(url, object.toString(), new CtripHTTPCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                CTChatLogWriteUtil.logApiPerformance("deleteMessage", beginTime, 0);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    byte[] bTemp = response.body().bytes();
                    String jsonStr = new String(bTemp, "utf-8");
                    if (!TextUtils.isEmpty(jsonStr)) {

                        JSONObject resultJsonObject = new JSONObject(jsonStr);
                        String ackString = resultJsonObject.optJSONObject(
                                "ResponseStatus").getString("Ack");
                        // Exact-case Ack comparison; a missing ResponseStatus or Ack throws and is
                        // logged in the catch.
                        if (SUCCESS.equals(ackString)) {
                            LogUtils.d("delete message " +
                                    msgId + " successful");

                            CTChatLogWriteUtil.logApiPerformance("deleteMessage", beginTime, 1);
                        } else {
                            LogUtils.d("delete message " +
                                    msgId + " failed");

                            CTChatLogWriteUtil.logApiPerformance("deleteMessage", beginTime, 0);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e("deleteMessage error; " +
                            "message = " + e.getMessage());

                    CTChatLogWriteUtil.logApiPerformance("deleteMessage", beginTime, 0);
                }
            }
        });
    }

    //会话列表接口
    public static void getChatList(final CTChatResultCallBack callBack) {
        String url = ChatRestConfig.getChatListUrl();
        HashMap<String, Object> requestParams = new HashMap<>();
        // The body is an empty JSON object, with no request head.
        JSONObject object = CtripHttpClient.mapToJsonObject(requestParams);
        final long beginTime = System.currentTimeMillis();
        CtripHttpClient.asyncPostJson(url, object.toString(), new CtripHTTPCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                CTChatLogWriteUtil.logApiPerformance("getMessageCenterInfo", beginTime, 0);
                if (callBack != null) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, e);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    byte[] bTemp = response.body().bytes();
                    String jsonStr = new String(bTemp, "utf-8");
                    // An empty response body reaches no callback.
                    if (!TextUtils.isEmpty(jsonStr)) {

                        JSONObject resultJsonObject = new JSONObject(jsonStr);
                        String ackString = resultJsonObject.optJSONObject("ResponseStatus").getString("Ack");
                        if (SUCCESS.equals(ackString)) {
                            LogUtils.d("getMessageCenterInfo successful");
                            CTChatLogWriteUtil.logApiPerformance("getMessageCenterInfo", beginTime, 1);
                            List<CTConversationInfo> chatList = new ArrayList<>();
                            JSONArray jsonArray = resultJsonObject.optJSONArray("chatArray");
                            // A missing or empty chatArray still reports SUCCESS, with an empty
                            // list.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    CTConversationInfo groupMessageModel = new CTConversationInfo();
                                    JSONObject ob = jsonArray.optJSONObject(i);
                                    // Null entries are skipped; each model carries only type,
                                    // avatar, name and the isBlock flag, and nothing is written to
                                    // the database.
                                    if (ob != null) {
                                        groupMessageModel.setType("chat");
                                        groupMessageModel.setType(ob.optString("type"));
                                        groupMessageModel.setAvatarUrl(ob.optString("avatar"));
                                        groupMessageModel.setTitle(ob.optString("name"));
                                        groupMessageModel.setIsBlock(ob.optBoolean("isBlock"));
                                        chatList.add(groupMessageModel);
                                    }
                                }
                                if (callBack != null) {
                                    callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, chatList, null);
                                }
                            } else {
                                if (callBack != null) {
                                    callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, chatList, null);
                                }
                            }
                        } else {
                            if (callBack != null) {
                                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null
                                        , new Exception("responseStatus error"));
                            }

                            LogUtils.d("getMessageCenterInfo failed");
                            CTChatLogWriteUtil.logApiPerformance("getMessageCenterInfo", beginTime, 0);
                        }
                    }

                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, e);
                    }

                    LogUtils.e("getMessageCenterInfo error; " +
                            "message = " + e.getMessage());
                    CTChatLogWriteUtil.logApiPerformance("getMessageCenterInfo", beginTime, 0);
                }

            }
        });

    }

    /**
     * Posts the conversation's last activity time, id and partner id under the field names
     * PostTime, MsgID and MsgServiceID, with no request head; the reply is not inspected.
     */
    public static void setMessageCenterAccessState(CTConversationInfo info) {
        String url = ChatRestConfig.setMessageCenterAccessState();
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("PostTime", info.getLastActivityTime());
        requestParams.put("MsgID", info.getId());
        requestParams.put("MsgServiceID", info.getPartnerId());

        JSONObject object = CtripHttpClient.mapToJsonObject(requestParams);
        CtripHttpClient.asyncPostJson(url, object.toString(), new CtripHTTPCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                LogUtils.d("setMessageCenterAccessState onFailure");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                LogUtils.d("setMessageCenterAccessState response");
                // Closes the unread body so the response is released.
                response.body().close();
            }
        });
    }

    /*判断是否是IM用户*/
    public static void judgeAndCacheIMUser(Context context) {
        // A user counts as an IM user when any conversation is stored locally; only then is a
        // connection attempt started.
        if (CTChatConversationDbStore.instance().hasConversation()) {
            saveIMUserToSP(context, true);
            CTChatClient.mayBeInitConnnect(null);
        } else {
            saveIMUserToSP(context, false);
        }
    }

    /*将判断的HasConversation写入SP*/
    public static void saveIMUserToSP(Context context, boolean bIMUser) {
        LogUtils.d("enter saveIMUserToSP method; " +
                "bIMUser = " + bIMUser);
        // Stored in the private "IMUser" preferences under the key "bIMUser".
        SharedPreferences groupInfoSP = context.getSharedPreferences("IMUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor groupInfoEditor = groupInfoSP.edit();
        groupInfoEditor.putBoolean("bIMUser", bIMUser);
        // commit writes synchronously on the calling thread and returns once the value is
        // persisted.
        groupInfoEditor.commit();
    }

}
