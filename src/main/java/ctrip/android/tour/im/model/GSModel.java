/*
 * Turns a JSON reply about chat users into a result status, an error message and a list of
 * merchants. The static decode builds each instance and is the only code shown that sets its
 * fields. Callers check isSuccessful first: on success the merchant list is filled and the message
 * stays null, otherwise the message is set and the list stays null.
 */
package ctrip.android.tour.im.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 掌上管家聊天服务端模型
 *
 */
public class GSModel {
    public static final String USER_INFO_URL_JSON = "GetNativeMerchantListByUidList.json";
    public static final String REQUEST_UID_LIST = "uidList";

    public static final int RESULT_NO_ERROR = 0;
    public static final int RESULT_SYS_ERROR = -1;
    public static final int RESULT_AUTH_ERROR = -2;
    public static final int RESULT_BIZ_ERROR = -3;

    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;

    private int resultStatus;
    private String resultMessage;
    private List<Merchant> merchantList;

    public boolean isSuccessful() {
        return resultStatus == RESULT_NO_ERROR;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public List<Merchant> getMerchantList() {
        return merchantList;
    }

    /**
     * Any JSONException is printed and makes the method return null, with no partial result. This
     * happens on malformed text, a missing ResultStatus, a missing NativeMerchantList on success,
     * or any item without uid or NativeMerchantId.
     */
    public static GSModel decode(String data) {
        try {
            JSONObject root = new JSONObject(data);
            int status = root.getInt("ResultStatus");
            GSModel gsModel = new GSModel();
            gsModel.resultStatus = status;
            if (status == RESULT_NO_ERROR) {
                // The list is created before the loop, so a successful reply with an empty array
                // gives an empty list rather than null.
                gsModel.merchantList = new ArrayList<Merchant>();
                JSONArray nativeArray = root.getJSONArray("NativeMerchantList");
                if (nativeArray != null) {
                    for (int i = 0; i < nativeArray.length(); i++) {
                        JSONObject item = nativeArray.getJSONObject(i);
                        Merchant user = new Merchant();
                        user.uid = item.getString("uid");
                        user.mid = item.getInt("NativeMerchantId");
                        // Optional fields fall back to defaults when absent: optString gives an
                        // empty string and optInt gives 0, which matches neither SEX_MALE nor
                        // SEX_FEMALE.
                        user.name = item.optString("Name");
                        user.sex = item.optInt("Sex");
                        user.avatar = item.optString("HeadsPhotoImageUrl");
                        user.homepage = item.optString("JumpUrl");
                        gsModel.merchantList.add(user);
                    }
                }
            } else {
                // The message is read only when the status is non-zero, so for status 0
                // getResultMessage returns null.
                gsModel.resultMessage = root.optString("ResultMessage");
            }
            return gsModel;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 掌上管家IM用户
     */
    public static class Merchant {
        /**
         * These package-private fields are filled only by decode in the code shown and have no
         * getters here.
         */
        String uid;
        int mid;
        String name;
        int sex;
        String avatar;
        String homepage;
    }
}
