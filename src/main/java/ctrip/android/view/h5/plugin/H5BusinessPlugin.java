package ctrip.android.view.h5.plugin;

import android.app.Activity;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import ctrip.base.core.util.ContactsUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Bridge "Business_a": a page's business request {businessCode, params, callback_tagname} goes to
 * the module job for its code (80xxx: chat, else the common job); the job's answer goes back to
 * the page.
 */
public class H5BusinessPlugin extends H5Plugin {
    public static final String TAG = "Business_a";
    private static final String kChatBusinessJob = "ctrip.android.chat.H5ChatBusinessJob";

    @JavascriptInterface
    public void doBusinessJob(String param) {
        writeLog(param);
        final H5URLCommand cmd = new H5URLCommand(param);
        JSONObject args = cmd.getArgumentsDict();
        if (args == null) {
            callBackToH5(cmd.getCallbackTagName(), "(-1)参数错误", null);
            return;
        }
        String businessCode = args.optString("businessCode", "");
        H5BusinessJob job = businessCode.startsWith("80") ? chatJob() : new H5CommonBusinessJob();
        if (job == null) {
            callBackToH5(cmd.getCallbackTagName(), "(-1)不支持的业务", null);
            return;
        }
        job.doBusinessJob(businessCode, h5Fragment, args.optJSONObject("params"), new H5BusinessJob.BusinessResultListener() {
            @Override
            public void businessResult(H5BusinessJob.eBusinessResultCode resultCode, JSONObject result, String errorInfo) {
                if (resultCode == H5BusinessJob.eBusinessResultCode.BusinessResultCode_Sucess) {
                    callBackToH5(cmd.getCallbackTagName(), result);
                } else {
                    callBackToH5(cmd.getCallbackTagName(), "(-1)" + (errorInfo == null ? "" : errorInfo), result);
                }
            }
        });
    }

    /** The chat module's job (ctrip.android.chat), or null when the module is not in the app. */
    private static H5BusinessJob chatJob() {
        try {
            return (H5BusinessJob) Class.forName(kChatBusinessJob).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The picked contact as {name, phone, email}; null when the contact cannot be read.
     */
    public static JSONObject wrapContactJson(Activity activity, Uri contactUri) {
        if (activity == null || contactUri == null) {
            return null;
        }
        try {
            long[] ids = ContactsUtil.getCurrentContacterIdV2(activity, contactUri);
            String name = ContactsUtil.getContactsNameV2(activity, String.valueOf(ids[0]));
            String phone = ContactsUtil.getContactPhoneNumberV2(activity, String.valueOf(ids[0]));
            List<ContactsUtil.Email> emails = ContactsUtil.getContacterEmails(activity, ids[1]);
            JSONObject json = new JSONObject();
            json.put("name", name == null ? "" : name);
            json.put("phone", phone == null ? "" : phone);
            json.put("email", emails != null && !emails.isEmpty() ? emails.get(0).DATA : "");
            return json;
        } catch (JSONException e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
