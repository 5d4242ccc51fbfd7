/*
 * Inspects what the app is currently showing so that in-app chat pushes can be suppressed on
 * certain screens. isChatActivityRunning checks the current activity and, for ChatActivity, its
 * fragment. isNoPush maps a biz type to a category key and compares the current analytics page
 * against a JSON page list stored in shared preferences. isRunningForeground and isTopActivity
 * read the top activity of the first task that ActivityManager reports.
 */
package ctrip.android.imkit.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.imkit.ChatActivity;
import ctrip.android.imkit.fragment.BaseFragment;
import ctrip.android.imkit.fragment.ChatListFragment;
import ctrip.android.imkit.fragment.GroupChatFragment;
import ctrip.android.imkit.fragment.SingleChatFragment;
import ctrip.android.imlib.CTChatSDKConfig;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.android.imlib.utils.SharedPreferencesUtil;
import ctrip.base.logical.component.CtripBaseApplication;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageManagerUtil {
    /**
     * Biz types in this list select the "im_inner_push_hotel" category in isNoPush.
     */
    private static final List<String> hotelBizType = Arrays.asList("1003");
    /**
     * Biz types in this list select "im_inner_push_vacation". A code in neither list leaves
     * isNoPush at its default true.
     */
    private static final List<String> vacationBizType = Arrays.asList("3", "4", "100", "101", "102", "103", "104", "105", "107", "1100");

    /**
     * 判断聊天页面是否在运行
     */
    public static boolean isChatActivityRunning() {
        // For ChatActivity, true only when the current fragment is the chat list, a single chat or
        // a group chat. Any other activity is true when its class name is a substring of the
        // comma-joined name list. Matching is by substring, not by whole entry. With no current
        // activity the name stays "-", which the list does not contain, so the result is false.
        boolean isChatPage = false;
        String blackActivity = "ctrip.android.tour.im.ui.ChatActivity,ctrip.android.tour.im.ui.GroupChatActivity,ctrip.android.hotel.order.librichtexteditor.HotelChatActivity";
        CtripBaseActivityV2 activityV2 = CtripBaseApplication.getInstance().getCurrentActivity();
        if (activityV2 instanceof ChatActivity) {
            ChatActivity chatActivity = (ChatActivity) activityV2;
            BaseFragment fragment = chatActivity.getCurrentFragment();
            isChatPage = fragment instanceof ChatListFragment ||
                    fragment instanceof SingleChatFragment ||
                    fragment instanceof GroupChatFragment;
        } else {
            String className = "-";
            if (activityV2 != null) {
                className = activityV2.getClass().getName();
                LogUtils.d("Class getName:" + className);
                LogUtils.d("Class getSimpleName:" + activityV2.getClass().getSimpleName());
            }
            isChatPage = blackActivity.contains(className);
        }
        return isChatPage;
    }

    /**
     * true means suppress, and it is the default outcome. It returns true immediately outside the
     * main app, for an empty bizType, when the analytics map lacks "page", or for a bizType in
     * neither list. It also returns true for an empty setting, a JSON parse error, or no page
     * match. It returns false on the two home pages or when the page matches an entry of the right
     * category. Example: bizType "1003" and page "X" with setting
     * [{"category":"im_inner_push_hotel","pageList":[{"pagecode":"X"}]}] give false.
     */
    public static boolean isNoPush(String bizType) {
        boolean noPush = true;
        if (!CTChatSDKConfig.isMainApp()) return noPush;

        LogUtil.d("isNoPush", "bizType = " + bizType);
        if (TextUtils.isEmpty(bizType)) {
            LogUtil.d("isNoPush", "noPush = " + noPush + " & bizType is null");
            return noPush;
        }
        // 获取当前页面page关键字
        Map<String, String> map = UBTMobileAgent.getInstance().getCurrentPage();
        if (map != null && map.containsKey("page")) {
            String currentPage = map.get("page");
            LogUtil.d("isNoPush", "currentPage = " + currentPage);

            // 酒店 and 度假分开配置，直接跟服务器对
            // 在主页 不处理
            if ("home".equals(currentPage) || "myctrip_home".equals(currentPage)) {
                noPush = false;
                LogUtil.d("isNoPush", "noPush = " + noPush + " & in home or myCtrip");
                return noPush;
            }
            // 当前配置了这个bizType
            String buKey = "";
            if (hotelBizType.contains(bizType)) {
                buKey = "im_inner_push_hotel";
            } else if (vacationBizType.contains(bizType)) {
                buKey = "im_inner_push_vacation";
            }
            if (TextUtils.isEmpty(buKey)) {
                LogUtil.d("isNoPush", "noPush = " + noPush + " & buKey is null");
                return noPush;
            }
            // 获取配置
            String setting = SharedPreferencesUtil.get(CtripBaseApplication.getInstance(), "im_push_page", "");
            //  判定是否命中
            if (!TextUtils.isEmpty(setting) && !TextUtils.isEmpty(currentPage)) {
                try {
                    JSONArray array = new JSONArray(setting);
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject ob = array.optJSONObject(i);
                            // Only objects whose "category" equals the key chosen from the biz
                            // type are scanned; other categories are skipped.
                            if (ob != null && TextUtils.equals(buKey, ob.optString("category"))) {
                                JSONArray pageArray = ob.optJSONArray("pageList");
                                if (pageArray != null && pageArray.length() > 0) {
                                    for (int t = 0; t < pageArray.length(); t++) {
                                        JSONObject pageOb = pageArray.optJSONObject(t);
                                        if (pageOb != null) {
                                            String pageCode = pageOb.optString("pagecode");
                                            String pageId = pageOb.optString("pageid");
                                            // optString returns "" for a missing key. Because
                                            // currentPage is non-empty here, an entry lacking
                                            // pagecode or pageid cannot match through that field.
                                            if (currentPage.equals(pageCode) || currentPage.equals(pageId)) {
                                                noPush = false;
                                                LogUtil.d("isNoPush", "noPush = " + noPush + " & pageCode = " + currentPage);
                                                return noPush;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse error ends the scan and falls through to the default true.
                    e.printStackTrace();
                }
                LogUtil.d("isNoPush", "noPush = " + noPush + " & final");
            } else {
                LogUtil.d("isNoPush", "noPush = " + noPush + " & setting is null");
            }
        } else {
            LogUtil.d("isNoPush", "noPush = " + noPush + " & UbtMap is null");
        }
        return noPush;
    }

    /**
     * 判断app是否在前台
     */
    public static boolean isRunningForeground(Context context) {
        // Compares the package of the most recent task's top activity with this app's package
        // name. get(0) requires getRunningTasks to return at least one task.
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
//获取正在运行的包名
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName)
                && currentPackageName.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * 检测是否处于最前面
     */
    public static boolean isTopActivity(Context context, String currentActivity) {
        boolean isTop = false;
        // Substring match on the top activity's full class name. An empty currentActivity
        // therefore matches any non-empty class name and returns true.
        ComponentName cn = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;
        LogUtils.d("top Activity = " + cn.getClassName());
        String className = cn.getClassName();
        if (!TextUtils.isEmpty(className) && className.contains(currentActivity)) {
            isTop = true;
        }
        return isTop;
    }

}
