/*
 * Wraps several chat REST endpoints as static helpers that each run the same way: build a JSON
 * body whose "head" comes from CtripHttpClient.buildRequestHead(null), post it with
 * CtripHttpClient.asyncPostJson, then parse the reply inside a CtripHTTPCallback and report
 * through a CTChatResultCallBack. A transport failure goes to onFailure; a reply goes to
 * onResponse, which reads the body as UTF-8 JSON and turns it into model objects. Most endpoints
 * count a reply as a success only when ResponseStatus.Ack equals "Success"; submitNickName and
 * getGoogleStaticMap use their own fields instead. The class keeps no state of its own.
 * getNearbyPOI also reads and writes paging values held statically on LocationChooseActivity, so
 * the result of one search feeds the request for the next page.
 */
package ctrip.android.imkit.service;

import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.imkit.location.LocationChooseActivity;
import ctrip.android.imkit.location.POIInfo;
import ctrip.android.imkit.viewmodel.CarTipModel;
import ctrip.android.imkit.viewmodel.ChatOPStatusModel;
import ctrip.android.imkit.widget.ChatNickSettingLayout;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.callback.CtripHTTPCallback;
import ctrip.android.imlib.network.CtripHttpClient;
import ctrip.android.imlib.network.request.ChatRestConfig;
import ctrip.base.logical.util.map.CtripLatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMKitServiceManager {

    /**
     * Asks for the status of every partner and reports a list of ChatOPStatusModel with
     * ErrorCode.FINISHED, not SUCCESS, so callers must test for FINISHED here.
     */
    public static void getAllOPStatus(final CTChatResultCallBack callBack) {
        String url = ChatRestConfig.getAllOPStatusURL();
        HashMap<String, Object> params = new HashMap<>();
        params.put("head", CtripHttpClient.buildRequestHead(null));
        // The map goes through mapToJsonObject; if that yields null, json stays empty and the post
        // is still sent with an empty body.
        JSONObject jsonObject = CtripHttpClient.mapToJsonObject(params);
        String json = "";
        if (jsonObject != null) {
            json = jsonObject.toString();
        }
        CtripHttpClient.asyncPostJson(url, json, new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException ex) {
                // Every callback use in this class is null-checked, so callBack may be null and
                // the request then runs only for its side effects.
                if (callBack != null) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, ex);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // An IOException while reading the body escapes onResponse, because the try below
                // only catches JSONException, so callBack is not told in that case.
                byte[] bTemp = response.body().bytes();
                String result = new String(bTemp, "utf-8");
                try {
                    JSONObject bott = new JSONObject(result);
                    JSONObject ress = bott.optJSONObject("ResponseStatus");
                    // A missing ResponseStatus object or a missing Ack field both become "Fail",
                    // so only an explicit "Success" gets through.
                    String code = ress == null ? "Fail" : ress.optString("Ack", "Fail");
                    if (code.equals("Success")) {
                        JSONArray array = bott.optJSONArray("opRedStatusInfos");
                        // An empty or missing opRedStatusInfos array is not treated as an empty
                        // success; it falls through to the FAILED report below.
                        if (array != null && array.length() > 0) {
                            List<ChatOPStatusModel> list = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                // Entries that are not JSON objects are skipped, so the list can
                                // be shorter than the array.
                                JSONObject ob = array.optJSONObject(i);
                                if (ob != null) {
                                    ChatOPStatusModel m = new ChatOPStatusModel();
                                    // The partner ID comes from the "gid" field and the status
                                    // from "opRedStatus"; a missing field becomes an empty string.
                                    m.setPartnerID(ob.optString("gid"));
                                    m.setStatus(ob.optString("opRedStatus"));
                                    list.add(m);
                                }
                            }
                            if (callBack != null) {
                                callBack.onResult(CTChatResultCallBack.ErrorCode.FINISHED, list, null);
                            }
                            // This return stops the FAILED report below from also firing after a
                            // success.
                            return;
                        }
                    }
                    if (callBack != null) {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new Exception("array null"));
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
     * 获取推荐昵称
     * @param limitSize 每次获取多少个
     */
    public static void getRecNickName(int limitSize, final CTChatResultCallBack<ArrayList<String>> callBack) {
        String url = ChatRestConfig.getRecNickNameURL();
        JSONObject ob = new JSONObject();
        String json = "";
        try {
            ob.put("head", CtripHttpClient.buildRequestHead(null));
            // Passes limitSize to the server unchanged; nothing here checks that it is positive.
            ob.put("size", limitSize);
            // If building the body throws, json stays empty and the post is still sent.
            json = ob.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CtripHttpClient.asyncPostJson(url, json, new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException ex) {
                if (callBack != null) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, ex);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                byte[] bTemp = response.body().bytes();
                String result = new String(bTemp, "utf-8");
                try {
                    JSONObject bott = new JSONObject(result);
                    JSONObject ress = bott.optJSONObject("ResponseStatus");
                    String code = ress == null ? "Fail" : ress.optString("Ack", "Fail");
                    if (code.equals("Success")) {
                        JSONArray array = bott.optJSONArray("nickNameList");
                        // As in getAllOPStatus, an empty nickNameList reports FAILED rather than
                        // an empty success.
                        if (array != null && array.length() > 0) {
                            ArrayList<String> list = new ArrayList<String>();
                            for (int i = 0; i < array.length(); i++) {
                                String name = array.optString(i);
                                // Blank names are dropped. If every entry is blank, the list comes
                                // back empty but is still reported as SUCCESS, because only the
                                // array length was checked.
                                if (!TextUtils.isEmpty(name)) {
                                    list.add(name);
                                }
                            }
                            if (callBack != null) {
                                callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, list, null);
                            }
                            return;
                        }
                    }
                    if (callBack != null) {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new Exception("array null"));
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
     * 提交昵称
     */
    public static void submitNickName(final String nick, final CTChatResultCallBack<ChatNickSettingLayout.SubmitResult> callBack) {
        String url = ChatRestConfig.getSubmitNickURL();
        JSONObject ob = new JSONObject();
        String json = "";
        try {
            ob.put("head", CtripHttpClient.buildRequestHead(null));
            // The nick is put into the body as given.
            ob.put("nickName", nick);
            json = ob.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CtripHttpClient.asyncPostJson(url, json, new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException ex) {
                if (callBack != null) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, ex);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                byte[] bTemp = response.body().bytes();
                String result = new String(bTemp, "utf-8");
                try {
                    // ResponseStatus is not checked here: any reply that parses as JSON is
                    // reported as SUCCESS, and the caller has to judge the outcome from resultCode
                    // and resultMsg.
                    JSONObject bott = new JSONObject(result);
                    ChatNickSettingLayout.SubmitResult subResult = new ChatNickSettingLayout.SubmitResult();
                    // A missing reasonCode becomes -1 and a missing msg becomes an empty string.
                    subResult.resultCode = bott.optInt("reasonCode", -1);
                    subResult.resultMsg = bott.optString("msg");
                    if (callBack != null) {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, subResult, null);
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
     * Fetches the car tips and reports them sorted. Unlike the nickname and status calls, a
     * successful reply with no tips gives SUCCESS with an empty list.
     */
    public static void getCarTips(final CTChatResultCallBack<List<CarTipModel>> callBack) {
        String url = ChatRestConfig.getCarTipUrl();
        JSONObject ob = new JSONObject();
        String json = "";
        try {
            ob.put("head", CtripHttpClient.buildRequestHead(null));
            json = ob.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CtripHttpClient.asyncPostJson(url, json, new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException ex) {

                if (callBack != null) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, ex);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                byte[] bTemp = response.body().bytes();
                String result = new String(bTemp, "utf-8");
                try {
                    JSONObject bott = new JSONObject(result);
                    JSONObject ress = bott.optJSONObject("ResponseStatus");
                    String code = ress == null ? "Fail" : ress.optString("Ack", "Fail");
                    if (code.equals("Success")) {
                        JSONArray array = bott.optJSONArray("winfos");
                        // The list is created before the array check, so a missing or empty winfos
                        // still produces a non-null, empty result.
                        List<CarTipModel> list = new ArrayList<CarTipModel>();
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject ob = array.optJSONObject(i);
                                if (ob != null) {
                                    CarTipModel car = new CarTipModel();
                                    // A missing Sequence becomes -1.
                                    car.sequence = ob.optInt("Sequence", -1);
                                    car.tip = ob.optString("wordTag");
                                    car.detail = ob.optString("wordInfo");
                                    list.add(car);
                                }
                            }
                        }
                        if (list != null && list.size() > 1) {
                            // Sorting relies on CarTipModel's natural ordering; lists of zero or
                            // one item are left as they are.
                            Collections.sort(list);
                        }
                        if (callBack != null) {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, list, null);
                        }
                    } else {
                        if (callBack != null) {
                            // A non-"Success" Ack reports FAILED with a null exception, so callers
                            // cannot rely on the third argument being set.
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
     * Starts a nearby place search and returns whatever asyncPostJson returns. It returns null at
     * once, without ever calling callBack, when latLng is null or its type is neither COMMON nor
     * GPS.
     */
    public static String getNearbyPOI(final CtripLatLng latLng, String keyword, String defaultCity, final String defaultName, final String defaultAddress, final CTChatResultCallBack<List<POIInfo>> callBack) {
        if (latLng == null || (latLng.mCTLatLngType != CtripLatLng.CTLatLngType.COMMON && latLng.mCTLatLngType != CtripLatLng.CTLatLngType.GPS)) return null;
        String url = ChatRestConfig.getNearbyPOIUrl();
        JSONObject ob = new JSONObject();
        String json = "";
        try {
            ob.put("head", CtripHttpClient.buildRequestHead(null));
            ob.put("latitude", latLng.latitude);
            ob.put("longitude", latLng.longitude);
            ob.put("cityName", defaultCity);
            // The coordinate type is sent as a code: GPS becomes 2 and COMMON becomes 1. Other
            // types were rejected above.
            ob.put("type", (latLng.mCTLatLngType == CtripLatLng.CTLatLngType.GPS ? 2 : 1));
            // The radius is a fixed 4000, whatever the keyword or city.
            ob.put("radius", 4000);
            ob.put("keyword", keyword);
            // The page number and page token are read from LocationChooseActivity's static fields,
            // which setServiceTag updates after each successful reply, so repeat calls move
            // through the result pages.
            ob.put("baiduPageNo", LocationChooseActivity.BAIDU_PAGE_NO);
            ob.put("gooleNextPageToken", LocationChooseActivity.GOOGLE_TOKEN);
            ob.put("language", "zh-CN");
            ob.put("buName", "basebiz");
            json = ob.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return CtripHttpClient.asyncPostJson(url, json, new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException ex) {
                if (callBack != null) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, ex);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                byte[] bTemp = response.body().bytes();
                String result = new String(bTemp, "utf-8");
                try {
                    JSONObject bott = new JSONObject(result);
                    JSONObject ress = bott.optJSONObject("ResponseStatus");
                    String code = ress == null ? "Fail" : ress.optString("Ack", "Fail");
                    if (code.equals("Success")) {
                        List<POIInfo> infos = new ArrayList<>();

                        // 当前位置
                        POIInfo current = new POIInfo();
                        // The current-location entry is tagged with the caller's coordinate type,
                        // the same as the nearby entries below.
                        current.from = latLng.mCTLatLngType;
                        // If either defaultName or defaultAddress is blank, both are ignored and
                        // the server's currentAddress is used. That path sets vicinity but not
                        // subTitle, and a missing lat or lon comes back as NaN from optDouble.
                        if (TextUtils.isEmpty(defaultName) || TextUtils.isEmpty(defaultAddress)) {
                            JSONObject oo = bott.optJSONObject("currentAddress");
                            if (oo != null) {
                                current.latitude = oo.optDouble("lat");
                                current.longitude = oo.optDouble("lon");
                                current.placeID = oo.optString("placeId");
                                current.title = oo.optString("formattedAddress");
                                current.vicinity = oo.optString("vicinity");
                            }
                        } else {
                            current.latitude = latLng.latitude;
                            current.longitude = latLng.longitude;
                            current.title = defaultName;
                            current.subTitle = defaultAddress;
                        }
                        // The current location goes at index 0 only when it has a title, for
                        // example a non-empty formattedAddress from the server. Otherwise the list
                        // holds only nearby places.
                        if (!TextUtils.isEmpty(current.title)) {
                            infos.add(current);
                        }

                        // 附近列表
                        JSONArray array = bott.optJSONArray("poiList");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject ob = array.optJSONObject(i);
                                if (ob != null) {
                                    POIInfo po = new POIInfo();
                                    po.latitude = ob.optDouble("lat");
                                    po.longitude = ob.optDouble("lon");
                                    po.placeID = ob.optString("placeId");
                                    po.title = ob.optString("name");
                                    po.subTitle = ob.optString("formattedAddress");
                                    po.url = ob.optString("url");
                                    po.vicinity = ob.optString("vicinity");
                                    // Each nearby place carries the request's coordinate type, so
                                    // it can be told apart later the same way as the current
                                    // entry.
                                    po.from = latLng.mCTLatLngType;
                                    infos.add(po);
                                }
                            }
                        }

                        // 设置搜索下一页的判定条件
                        boolean baiduNextPage = bott.optBoolean("haveNextPage");
                        // If the server sends baiduPageNo 1, the next request asks for page 2. A
                        // missing field reads as 0, so the next page becomes 1.
                        int nextPageNumber = bott.optInt("baiduPageNo") + 1;
                        String googleToken = bott.optString("googleNextPageToken");
                        // The two terms are evaluated separately: for COMMON, more pages exist
                        // when haveNextPage is true; for GPS, they exist when the returned token
                        // is non-empty. For example, a GPS reply with haveNextPage true but no
                        // token means no further page.
                        boolean hasNext = (baiduNextPage && latLng.mCTLatLngType == CtripLatLng.CTLatLngType.COMMON)
                                || !TextUtils.isEmpty(googleToken) && latLng.mCTLatLngType == CtripLatLng.CTLatLngType.GPS;
                        // The paging state is stored before callBack runs, so a handler that asks
                        // for the next page at once already sees the new values.
                        LocationChooseActivity.setServiceTag(keyword, nextPageNumber, googleToken, hasNext);

                        if (callBack != null) {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, infos, null);
                        }
                    } else {
                        if (callBack != null) {
                            // A non-"Success" Ack reports FAILED with a null exception, and the
                            // paging state stays as it was.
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
     * 获取谷歌静态图片
     */
    public static void getGoogleStaticMap(double lat, double lng, final CTChatResultCallBack<String> callBack) {
        // Asks the backend to sign a static map path and reports the URL to load. Every failure
        // path still passes defaultUrl as the result, so a caller can show the map even when
        // FAILED is reported.
        String url = ChatRestConfig.getGoogleStaticMapUrl();
        JSONObject ob = new JSONObject();
        String json = "";
        // The coordinates go into the path twice, as the center and as the marker position. For
        // example, lat 31.2 and lng 121.4 give center=31.2,121.4 and a marker at 31.2,121.4. They
        // are concatenated with Java's default double formatting and not encoded.
        String su = "/maps/api/staticmap?size=400x240&maptype=roadmap&center=" + lat + "," + lng + "&zoom=16&format=png&markers=icon:http://static.example/platform/h5/service/map_address3.png|" + lat + "," + lng + "&language=zh-CN";
        // The fallback is the same path on the map host without a signature, and it is final so
        // the callbacks below can use it.
        final String defaultUrl = "https://maps.google.com" + su;
        try {
            ob.put("head", CtripHttpClient.buildRequestHead(null));
            ob.put("type", "staticmap");
            // The "type" and "channel" values are fixed, and only staticUrl changes between calls.
            ob.put("channel", "BASEBIZ_B");
            ob.put("staticUrl", su);
            json = ob.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CtripHttpClient.asyncPostJson(url, json, new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException ex) {
                if (callBack != null) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, defaultUrl, ex);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                byte[] bTemp = response.body().bytes();
                String result = new String(bTemp, "utf-8");
                try {
                    JSONObject bott = new JSONObject(result);
                    // Success is judged by the statusCode field in the body. A missing statusCode
                    // reads as 0 and so counts as a failure.
                    int statusCode = bott.optInt("statusCode");
                    if (statusCode == 200) {
                        String url = bott.optString("signatureUrl");
                        // A 200 reply without a signatureUrl still reports SUCCESS, but with the
                        // fallback URL.
                        url = TextUtils.isEmpty(url) ? defaultUrl : url;
                        if (callBack != null) {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, url, null);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, defaultUrl, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, defaultUrl, e);
                    }
                }
            }
        });
    }
}
