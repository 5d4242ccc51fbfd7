/*
 * Routes in-app deep links for tour chat screens. doDataJob handles only the "tour/handleURL"
 * action: it reads the path of the Uri passed as the first parameter and starts the matching
 * activity (single chat, group chat, chat list, robot chat or a share card). It copies query
 * parameters from splitQueryUseOfficial into Intent extras. countRobotChat is the one field shared
 * across calls, guarding the two robot routes. A nested BroadcastReceiver passes selected city
 * info to a callback once.
 */
package ctrip.android.tour.bus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.tour.activity.CTChatListActivity;
import ctrip.android.tour.activity.CTGroupChatActivity;
import ctrip.android.tour.activity.CTSingleChatActivity;
import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.ui.LatestActivity;
import ctrip.android.tour.im.utils.ACache;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.android.tour.im.utils.ChatRestConfig;
import ctrip.android.tour.im.utils.abtest.TourABTestUtil;
import ctrip.android.view.h5.view.H5Container;
import ctrip.base.core.bus.BusObject;
import ctrip.business.database.CTStorage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Results from doDataJob are loosely typed: true for most early exits and some completed routes,
 * false for an unknown path, and "" for everything else.
 */
public class TourBusObject extends BusObject {

    private ACache mCache = null;
    /**
     * Goes to 1 while a robot chat launch is in progress and back to 0 after startActivity
     * returns; a robot route reached while it is nonzero finishes the calling H5Container instead
     * of launching.
     */
    private int countRobotChat = 0;

    public TourBusObject(String actionType) {
        super(actionType);
    }

    /**
     * Async data jobs do nothing here and resultListener is never called.
     */
    @Override
    public void doAsyncDataJob(Context context, String bizName, AsyncCallResultListener resultListener, Object... param) {
    }

    /**
     * Any exception thrown inside the routing, such as a non-Uri first parameter, a missing
     * params[0] or bad Base64, is caught and logged, and the method then returns "".
     */
    @Override
    public Object doDataJob(Context context, String actionType, Object... params) {
        try {
            if (TextUtils.equals(actionType, "tour/handleURL")) {
                // Runs before path matching on every handleURL call, so the chat REST config
                // follows the current TourConfig environment even for paths that end up returning
                // false.
                ChatRestConfig.changeCTChatConfig(TourConfig.getInstance().GetEnv());
                Uri uri = (Uri) params[0];

                String urlPath = uri.getPath();
                if (TextUtils.equals(urlPath, "/tour_chat")) {
                    System.out.println("tour_chat---------->" + uri.getQuery());
                    // The map holds only parameters whose name and value are both non-empty, so
                    // containsKey also means "has a non-empty value".
                    Map<String, String> map = splitQueryUseOfficial(uri);
                    Intent intent = new Intent(context, CTSingleChatActivity.class);
                    String uid = "";
                    String comefrom = "";

                    // A conversation id takes precedence over "uid"; "uid" is read only when no
                    // non-empty conversation id was given.
                    if (map.containsKey("IMSdk_ConversationId")) {//客户端也传入对话id
                        uid = map.get("IMSdk_ConversationId");
                        intent.putExtra("event_id", "event_id");
                    }

                    if (TextUtils.isEmpty(uid)) {
                        uid = map.get("uid");
                    }

                    Integer bizType = 0;
                    // A missing bizType makes parseInt(null) throw NumberFormatException; the
                    // exception is logged and bizType stays 0.
                    try {
                        bizType = Integer.parseInt(map.get("bizType"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Without a target user id no chat is opened, but the link still counts as
                    // handled.
                    if (TextUtils.isEmpty(uid)) {
                        return true;
                    }

                    // Both an absent or unparsable bizType and an explicit "0" end up as 4; for
                    // example bizType=abc gives 0, which becomes 4.
                    if (bizType == 0) {
                        bizType = 4;
                    }
                    //已经登录的话，不允许对自己单聊
                    if (ChatLoginUtil.isLogin() &&
                            uid.equalsIgnoreCase(ChatLoginUtil.getLoginUid())
                            && !map.containsKey("uidbak")) {
                        // Self-chat is rejected only when no "uidbak" is supplied; with "uidbak"
                        // the flow continues and the target is swapped further down.
                        return true;
                    }

                    if (map.containsKey("comefrom")) {
                        comefrom = map.get("comefrom");
                        intent.putExtra("comefrom", comefrom);
                    }

                    if (map.containsKey("back")) {
                        intent.putExtra("back", map.get("back"));
                    }

                    if (map.containsKey("from")) {
                        intent.putExtra("chat_from_offline_push", map.get("from"));
                    }

                    if (map.containsKey("nickname")) {
                        intent.putExtra("nickname", map.get("nickname"));
                    }

                    // The extra is an Integer and is added only when the parameter was present, so
                    // the default of 4 is never put into the Intent.
                    if (map.containsKey("bizType")) {
                        intent.putExtra("bizType", bizType);
                    }

                    // Comparison ignores case: with login uid "ABC", uid "abc" and uidbak "xyz",
                    // the chat opens with "xyz".
                    if (ChatLoginUtil.isLogin() && ChatLoginUtil.getLoginUid().toLowerCase().equals(uid.toLowerCase()) && map.containsKey("uidbak")) {
                        uid = map.get("uidbak");
                    }

                    intent.putExtra("uid", uid);

                    if (map.containsKey("homeUrl")) {
                        intent.putExtra("homeUrl", map.get("homeUrl"));
                    }

                    if (map.containsKey("isCounselor")) {
                        String isCounselor = map.get("isCounselor");
                        // Only the exact value "1" enables the counselor extras; any other
                        // non-empty value records "0", and an absent parameter adds no isCounselor
                        // extra.
                        if ("1".equals(isCounselor)) {
                            intent.putExtra("isCounselor", "1");
                            if (map.containsKey("textTitle")) {
                                intent.putExtra("textTitle", map.get("textTitle"));
                            }
                            if (map.containsKey("textDesc")) {
                                intent.putExtra("textDesc", map.get("textDesc"));
                            }
                            if (map.containsKey("style")) {
                                intent.putExtra("style", map.get("style"));
                            }
                            if (map.containsKey("urlAvatar")) {
                                intent.putExtra("urlAvatar", map.get("urlAvatar"));
                            }
                            // Any non-empty isBase64Flag value, not only "true", switches jumpUrl
                            // to Base64 decoding with DEFAULT flags, and the bytes become a String
                            // in the platform default charset.
                            if (map.containsKey("isBase64Flag")) {
                                String jumpUrl = map.get("jumpUrl");
                                if (map.containsKey("jumpUrl")) {
                                    // Invalid Base64 makes Base64.decode throw
                                    // IllegalArgumentException, so no chat activity is started and
                                    // the method returns "".
                                    String baseURl = new String(Base64.decode(jumpUrl, Base64.DEFAULT));
                                    intent.putExtra("jumpUrl", baseURl);
                                }
                            } else {
                                if (map.containsKey("jumpUrl")) {
                                    intent.putExtra("jumpUrl", map.get("jumpUrl"));
                                }
                            }

                            if (map.containsKey("banner")) {
                                String banner = map.get("banner");
                                // Only banner "2" also forwards mateListUrl, which is put as null
                                // when that parameter is absent.
                                if (banner != null && banner.equals("2")) {
                                    intent.putExtra("mateListUrl", map.get("mateListUrl"));
                                }
                                intent.putExtra("banner", map.get("banner"));
                            }
                        } else {
                            intent.putExtra("isCounselor", "0");
                        }
                    } else {
                        if (map.containsKey("banner")) {
                            String banner = map.get("banner");
                            if (banner != null && banner.equals("2")) {
                                intent.putExtra("mateListUrl", map.get("mateListUrl"));
                            }
                            intent.putExtra("banner", banner);
                        }
                    }

                    // splitQueryUseOfficial always returns a map, so the null check never decides
                    // the outcome here.
                    if (map != null && map.containsKey("gid")) {
                        intent.putExtra("gid", map.get("gid"));
                    }

                    if (map.containsKey("channelId")) {
                        intent.putExtra("channelId", map.get("channelId"));
                    }

                    context.startActivity(intent);
                } else if (TextUtils.equals(urlPath, "/tour_chat_robot")) {
                    // The counter is reset within this same call after startActivity, so every
                    // robot link that reaches this check while it is 0 launches the chat.
                    if (countRobotChat == 0) {
                        countRobotChat++;
                        Intent intent = new Intent(context, CTSingleChatActivity.class);
                        intent.putExtra("robot", "robot");
                        // The robot URI is read from shared storage and removed right away, so a
                        // stored value is passed on only once; later launches get "".
                        String robotUri = CTStorage.getInstance().get("tour", "TOUR_CHAT_ROBOT", "");
                        CTStorage.getInstance().remove("tour","TOUR_CHAT_ROBOT");
                        intent.putExtra("Uri", robotUri);
                        context.startActivity(intent);
                        countRobotChat = 0;
                    } else {
                        if (context instanceof H5Container) {
                            H5Container container = (H5Container) context;
                            container.finish();
                        }
                    }
                } else if (TextUtils.equals(urlPath, "/tour_chat_robot_v2")) {
                    // Same flow as the first robot route, but it uses its own storage key and
                    // marks the Intent with "robot2".
                    if (countRobotChat == 0) {
                        countRobotChat++;
                        Intent intent = new Intent(context, CTSingleChatActivity.class);
                        intent.putExtra("robot", "robot2");
                        String robotUri = CTStorage.getInstance().get("tour", "TOUR_CHAT_ROBOT_V2", "");
                        CTStorage.getInstance().remove("tour","TOUR_CHAT_ROBOT_V2");
                        intent.putExtra("Uri", robotUri);
                        context.startActivity(intent);
                        countRobotChat = 0;
                    } else {
                        if (context instanceof H5Container) {
                            H5Container container = (H5Container) context;
                            container.finish();
                        }
                    }
                } else if (TextUtils.equals(urlPath, "/tour_message")) {
                    // The chat list opens with no extras and the method returns "".
                    Intent intent = new Intent(context, CTChatListActivity.class);//构建Intent参数
                    context.startActivity(intent);
                } else if (TextUtils.equals(urlPath, "/tour_message_tab")) {
                    Intent intent = new Intent(context, LatestActivity.class);//构建Intent参数
                    intent.putExtra("tab", true);
                    context.startActivity(intent);
                } else if (TextUtils.equals(urlPath, "/tour_groupchat")) {
                    // Group chat gets its id from the conversation id first and falls back to
                    // "gid" only when that is empty.
                    System.out.println("tour_groupchat---------->" + uri.getQuery());
                    Map<String, String> map = splitQueryUseOfficial(uri);
                    Intent intent = new Intent(context, CTGroupChatActivity.class);
                    String gid = map.get("IMSdk_ConversationId");
                    if (TextUtils.isEmpty(gid) && map.containsKey("gid")) {
                        gid = map.get("gid");
                    }

                    // -1 marks "not given": a missing, blank or non-numeric bizType leaves -1, and
                    // the link is then handled without opening anything. The value is trimmed
                    // before parsing, so " 5 " gives 5.
                    Integer bizType = -1; /*-1表示未定义*/
                    try {
                        bizType = Integer.parseInt(map.get("bizType").trim());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (TextUtils.isEmpty(gid) || bizType == -1) {
                        return true;
                    } else {
                        // A result of "A" opens the group chat through a ctrip URL built from
                        // bizType and gid instead of the native activity; any other result falls
                        // through to CTGroupChatActivity.
                        String abCode = TourABTestUtil.getABTestResultByExpCode("160927_vag_imsh2");
                        if ("A".equals(abCode)) {
                            CtripH5Manager.openUrl(context, "ctrip://wireless/chat_groupchat?bizType=" + bizType + "&gid=" + gid, null);
                            return true;
                        }
                    }

                    intent.putExtra("gid", gid);

                    if (map.containsKey("from")) {
                        intent.putExtra("chat_from_offline_push", map.get("from"));
                    }

                    // Always true at this point, because a missing bizType already returned above.
                    if (map.containsKey("bizType")) {
                        intent.putExtra("bizType", bizType);
                    }

                    if (map.containsKey("comefrom")) {
                        intent.putExtra("comefrom", map.get("comefrom"));
                    }

                    if (map.containsKey("nickname")) {
                        intent.putExtra("nickname", map.get("nickname"));
                    }

                    context.startActivity(intent);

                    // After launching, a calling H5 page whose lowercased load URL contains the
                    // join-group path is closed. If getting that URL throws, the exception is
                    // caught after the activity has started, and the method returns "" instead of
                    // true.
                    if (context instanceof H5Container) {
                        H5Container container = (H5Container) context;

                        String url = container.h5Fragment.getLoadURL().toLowerCase();

                        System.out.println("url--------->" + url + "   " + url.contains("vacations/vtm/joingroup"));
                        if (url.contains("vacations/vtm/joingroup")) {
                            ((H5Container) context).finish();
                        }
                    }
                    return true;
                } else if (TextUtils.equals(urlPath, "/tour_general_chat")) {
                    Map<String, String> map = splitQueryUseOfficial(uri);
                    String gid = map.get("IMSdk_ConversationId");
                    String bizType = map.get("IMSdk_BizType");
                    String groupType = map.get("IMSdk_ConversationType");
                    // Conversation type "1" opens a group chat and "0" a single chat; any other
                    // value starts nothing but still returns true.
                    if ("1".equals(groupType)) {
                        Intent intent = new Intent(context, CTGroupChatActivity.class);
                        intent.putExtra("gid", gid);
                        // Integer.valueOf throws NumberFormatException when IMSdk_BizType is
                        // missing or non-numeric, so nothing starts and "" is returned.
                        intent.putExtra("bizType", Integer.valueOf(bizType));
                        context.startActivity(intent);
                    } else if ("0".equals(groupType)) {
                        Intent intent = new Intent(context, CTSingleChatActivity.class);
                        intent.putExtra("uid", gid);
                        intent.putExtra("bizType", Integer.valueOf(bizType));
                        intent.putExtra("event_id", "CtripApp");
                        context.startActivity(intent);
                    }

                    return true;
                } else if (TextUtils.equals(urlPath, "/tour_shareinfo_card")) {
                    // The card opens LatestActivity with type "personcard", and the "uid"
                    // parameter is forwarded under the extra name "idname".
                    Map<String, String> map = splitQueryUseOfficial(uri);
                    Intent intent = new Intent(context, LatestActivity.class);
                    intent.putExtra("type", "personcard");
                    if (map.containsKey("nickname")) {
                        intent.putExtra("nickname", map.get("nickname"));
                    }
                    if (map.containsKey("avatar")) {
                        intent.putExtra("avatar", map.get("avatar"));
                    }
                    if (map.containsKey("location")) {
                        intent.putExtra("location", map.get("location"));
                    }
                    if (map.containsKey("infourl")) {
                        intent.putExtra("infourl", map.get("infourl"));
                    }
                    if (map.containsKey("uid")) {
                        intent.putExtra("idname", map.get("uid"));
                    }
                    context.startActivity(intent);
                } else {
                    // Only an unrecognized path inside "tour/handleURL" yields false; other action
                    // types fall through to the "" result.
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Reached after the tour_chat, robot, message, message tab and share card routes, for any
        // action type other than "tour/handleURL", and after a caught exception.
        return "";
    }

    @Override
    public Object doURLJob(Context context, String url) {
        return null;
    }

    @Override
    public void doAsyncURLJob(Context context, String url, AsyncCallResultListener resultListener) {

    }

    /**
     * None of these values equals "tour/handleURL", so passing one to doDataJob yields "".
     */
    public static class ActionType {
        public static final String ExecCommand = "tour/ExecCommand";
        public static final String VACATION_HOME_ACTION = "tour/vacation_home";
        public static final String VACATION_DIY_ACTION = "tour/vacation_diy";
    }

    /**
     * Values come from Uri parsing and are decoded. For a repeated name only the first value is
     * kept, and empty names or values are dropped, so "?a=1&b=&a=2" gives {a=1}. An opaque Uri
     * makes getQueryParameterNames throw UnsupportedOperationException, which is caught, leaving
     * an empty map.
     */
    private Map<String, String> splitQueryUseOfficial(Uri uri) {
        Map<String, String> query_pair = new HashMap<String, String>();
        try {
            Set<String> names = uri.getQueryParameterNames();
            Iterator<String> nameIt = names.iterator();
            while (nameIt.hasNext()) {
                String name = nameIt.next();
                String value = uri.getQueryParameter(name);
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {

                    query_pair.put(name, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return query_pair;
    }

    /**
     * Raw splitting with no URL decoding: each pair is split at its first "=", empty values are
     * kept, later duplicates overwrite earlier ones, and pieces without "=" are skipped. For
     * example "a=1&b=x=y&c" gives {a=1, b=x=y}. A null query throws NullPointerException.
     */
    private Map<String, String> splitQuery(String query) {
        String key;
        String value;
        int firstIndex;

        Map<String, String> map = new HashMap<>();

        String[] params = query.split("&");
        String param;
        if (params != null && params.length > 0) {
            for (int i = 0, total = params.length; i < total; i++) {
                param = params[i];
                if ((firstIndex = param.indexOf("=")) != -1) {
                    key = param.substring(0, firstIndex);
                    value = param.substring(firstIndex + 1, param.length());
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    private CitySelectedReceiver citySelectedReceiver;

    private boolean flag;

    /**
     * Delivers the "cityinfo" extra to crnCallback once, then clears the callback so later
     * broadcasts are ignored until a new one is set. An empty cityinfo still clears the callback
     * without invoking it.
     */
    class CitySelectedReceiver extends BroadcastReceiver {
        public AsyncCallResultListener crnCallback;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (crnCallback != null) {
                String cityinfo = intent.getStringExtra("cityinfo");
                if (!TextUtils.isEmpty(cityinfo)) {
                    crnCallback.asyncCallResult("", cityinfo);
                }
                crnCallback = null;
            }
        }
    }
}
