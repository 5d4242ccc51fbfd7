/*
 * Parses a user-info JSON reply into a result status with either a user or an error message, and
 * turns that user into a CTChatUserInfo for the chat library. Callers decode first, check
 * isSuccessful, then call getUser and bindUserInfo; isValidUser tells whether the uid is
 * non-empty.
 */
package ctrip.android.tour.im.model;

import android.text.TextUtils;

import ctrip.android.imlib.chatenum.GenderType;
import ctrip.android.imlib.model.CTChatUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonModel {
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;
    public static final String USER_INFO_URL_JSON = "GetUserInfoByUid.json";

    public static final String REQUEST_UID = "uid";

    /**
     * ResultStatus values; only 0 counts as success in isSuccessful and decode.
     */
    public static final int RESULT_NO_ERROR = 0;
    public static final int RESULT_SYS_ERROR = -1;
    public static final int RESULT_AUTH_ERROR = -2;
    public static final int RESULT_BIZ_ERROR = -3;

    private int resultStatus;
    private String resultMessage;

    private CommonUser commonUser;

    // 返回数据是否正常
    public boolean isSuccessful() {
        return resultStatus == RESULT_NO_ERROR;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public CommonUser getUser() {
        return commonUser;
    }

    /**
     * decode服务器端口返回的JSON
     */
    public static CommonModel decode(String json) {
        // Returns null whenever parsing throws JSONException, e.g. for text that is not a JSON
        // object or a reply missing ResultStatus.
        CommonModel result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.getInt("ResultStatus");

            result = new CommonModel();
            result.resultStatus = status;

            // Success replies must carry uid or the whole decode yields null, while the other
            // fields fall back to "" or 0. Any non-zero status keeps only ResultMessage and leaves
            // the user null.
            if (status == RESULT_NO_ERROR) {
                CommonUser user = new CommonUser();
                user.uid = jsonObject.getString("uid");
                user.name = jsonObject.optString("NickName");
                user.sex = jsonObject.optInt("Sex");
                user.avatar = jsonObject.optString("HeadPhotoSize100");
                result.commonUser = user;
            } else {
                result.resultMessage = jsonObject.optString("ResultMessage");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * 用户信息类
     */
    public static class CommonUser {

        String uid;
        String name;
        String avatar;
        int sex;

        /**
         * 返回一个有效的CTChatUserInfo对象
         */
        public CTChatUserInfo bindUserInfo(int mBizType) {
            CTChatUserInfo userInfo = new CTChatUserInfo();

            // Any sex other than 1, including the 0 default when Sex was absent, maps to female.
            if (this.sex == CommonModel.SEX_MALE) {
                userInfo.setGender(GenderType.MALE);
            } else {
                userInfo.setGender(GenderType.FEMALE);
            }
            userInfo.setNick(this.name);
            userInfo.setPortraitUrl(this.avatar);
            userInfo.setBizType(String.valueOf(mBizType));

            return userInfo;
        }

        /**
         * 判断用户信息是否有效
         */
        public boolean isValidUser() {
            // decode requires the uid key but accepts an empty value, which this rejects.
            return !TextUtils.isEmpty(this.uid);
        }
    }


}
