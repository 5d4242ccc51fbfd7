/*
 * Posts a request for the chat robot's menu questions and turns the reply into one list message.
 * It uses a single shared instance, and getInstance refills its fields from a JSON string plus
 * optional overrides, so getInstance must run before Send, since buildRequest reads those fields.
 * Destinations come either from a caller-supplied JSON array of objects or from the id list inside
 * jsonStr. On success, the "menuList" array is parsed with fastjson and wrapped by
 * parseResponseData into one MenuInfoDTO for the callback, while every failure gives false with
 * null. cancelSender cancels the last posted request, using the client and tag that Send stored.
 */
package ctrip.android.tour.sender.im;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.message.ViewType;
import ctrip.android.tour.im.model.DestinationDTO;
import ctrip.android.tour.im.model.MenuInfoDTO;
import ctrip.android.tour.sender.BaseSend;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 智能销售 多目的
 *
 */

public class QueryIMAutomaticMenuSender extends BaseSend {

    /**
     * Every getInstance call overwrites this instance's fields, so callers that interleave
     * getInstance and Send share one set of values.
     */
    private static QueryIMAutomaticMenuSender instance = null;

    private CtripHTTPClient mHttpClient;

    private String mRetTag = "";

    private List<DestinationDTO> destinationDTOList = null;


    /**
     * JSON array text of destination ids taken from jsonStr; buildRequest uses it only when
     * newDestinations is empty.
     */
    private String Destinations;

    /**
     * JSON array of objects with DestinationID and SourceType keys; when non-empty it takes
     * precedence over Destinations.
     */
    private String newDestinations;

    /**
     * A ProductLine or scene argument of 0 means the value is read from jsonStr instead.
     */
    private int ProductLine;

    private int Scene;

    private int orderID;

    private int orderStatus;

    private QueryIMAutomaticMenuSender() {
    }

    /**
     * Example: getInstance(json, 0, 3, null) with productLine 5 in json gives ProductLine 5, Scene
     * 3, and destinations from json's id list.
     */
    public static QueryIMAutomaticMenuSender getInstance(String jsonStr,int ProductLine,int scene,String DestinationInfoList) {
        if (instance == null) {
            instance = new QueryIMAutomaticMenuSender();
        }

        instance.destinationDTOList = new ArrayList<DestinationDTO>();

        JSONObject jsonObject = null;

        try {
            // If jsonStr does not parse, jsonObject stays null, and each getter below throws
            // inside its own try, so the fields fall back to "" or 0.
            jsonObject = new JSONObject(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(DestinationInfoList)) {
            // drop destinations left over from an earlier call on the shared instance
            instance.newDestinations = null;
            try {
                // getString throws on a missing key; the key "destnationIdList" is tried when this
                // one is missing or empty, and Destinations ends as "" if both fail.
                instance.Destinations = jsonObject.getString("destinationIdList");

                if (TextUtils.isEmpty(instance.Destinations)) {
                    instance.Destinations = jsonObject.getString("destnationIdList");
                }
            } catch (Exception e) {
                e.printStackTrace();
                instance.Destinations = "";
                try {
                    instance.Destinations = jsonObject.getString("destnationIdList");
                }catch (Exception exception){
                    exception.printStackTrace();
                    instance.Destinations = "";
                }
            }
        }else{
            instance.newDestinations = DestinationInfoList;
        }

        if(ProductLine == 0) {
            try {
                instance.ProductLine = jsonObject.getInt("productLine");
            } catch (Exception e) {
                e.printStackTrace();
                instance.ProductLine = 0;
            }
        }else{
            instance.ProductLine = ProductLine;
        }

        if(scene == 0) {
            try {
                instance.Scene = jsonObject.getInt("scene");
            } catch (Exception e) {
                e.printStackTrace();
                instance.Scene = 0;
            }
        }else{
            instance.Scene = scene;
        }

        try {
            // A missing or unreadable orderID leaves 0; orderStatus below follows the same rule
            // and is sent in the request.
            instance.orderID = jsonObject.getInt("orderID");
        } catch (Exception e) {
            e.printStackTrace();
            instance.orderID = 0;
        }

        try {
            instance.orderStatus = jsonObject.getInt("orderStatus");
        } catch (Exception e) {
            e.printStackTrace();
            instance.orderStatus = 0;
        }




        return instance;
    }

    private String buildRequest() {
        JSONObject request = new JSONObject();

        try {
            request.put("head", CtripHTTPClient.buildRequestHead(null));
            request.put("productLine",ProductLine);
            request.put("scene",Scene);

            JSONArray jsonArray = new JSONArray();
            // Example: [{"DestinationID":12,"SourceType":1}] becomes
            // [{"destinationID":12,"sourceType":1}]; a missing key throws, and the outer catch
            // ends the body early.
            if(!TextUtils.isEmpty(newDestinations)){
                JSONArray jsonArray1 = new JSONArray(newDestinations);
                for(int i = 0; i < jsonArray1.length(); i ++){
                    JSONObject jsonObject = jsonArray1.getJSONObject(i);
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("destinationID",jsonObject.getInt("DestinationID"));
                    jsonObject1.put("sourceType",jsonObject.getInt("SourceType"));
                    jsonArray.put(jsonObject1);
                }

            }else{

                // Each id's text is parsed as an int and paired with sourceType 2, so ["12","34"]
                // gives two entries. An empty or unparsable Destinations, or a non-numeric id,
                // throws; the outer catch then sends the body without destinations, paging or
                // orderStatus.
                JSONArray jsonArray1 = new JSONArray(Destinations);
                for(int i = 0; i < jsonArray1.length(); i ++){
                    JSONObject jsonObject1 = new JSONObject();
                    String m = jsonArray1.get(i).toString();
                    // Empty id strings are skipped rather than sent as entries.
                    if(!TextUtils.isEmpty(m)) {
                        jsonObject1.put("destinationID", Integer.valueOf(m));
                        jsonObject1.put("sourceType", 2);
                        System.out.println("m--------->" + m);
                        jsonArray.put(jsonObject1);
                    }

                }
            }
            System.out.println("destinations------------>" + jsonArray.toString());
            request.put("destinations",jsonArray);

            // Asks for the first page of at most ten questions.
            request.put("pageIndex",0);
            request.put("pageSize",10);
            request.put("orderStatus", orderStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request.toString();
    }

    /**
     * Returns null when the text is not a JSON array or the array is empty. Otherwise it returns a
     * wrapper of type ROBOT_TEXT_OTHERLIST with the current time and a fixed title, carrying the
     * parsed items as its sub-menu list.
     */
    public MenuInfoDTO parseResponseData(String responseStr) {

        List<MenuInfoDTO> result = null;

        try {
            result = (ArrayList<MenuInfoDTO>) JSON.parseArray(
                    responseStr, MenuInfoDTO.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MenuInfoDTO menuInfoDTO = null;

        if (result != null && result.size() > 0) {
            menuInfoDTO  = new MenuInfoDTO();
            menuInfoDTO.setType(ViewType.ROBOT_TEXT_OTHERLIST);
            menuInfoDTO.setTime(System.currentTimeMillis());
            menuInfoDTO.setTitle("遇到问题别慌,你想要的,下面都有~快点击下面的问题找到你想要的答案吧~(*^_^*)");
            menuInfoDTO.setSubMenuList(result);
        }

        return menuInfoDTO;
    }

    @Override
    public void Send(final CallBackObject callBack) {
        String baseURL = TourConfig.getInstance().GetEnvURL("index_QueryMenuQuestions");

        // A new client is made per Send; keeping it and its tag lets cancelSender reach only the
        // most recent request.
        mHttpClient = CtripHTTPClient.getNewClient();
        // The request times out after 20 * 1000 ms, that is 20 seconds.
        mRetTag = mHttpClient.asyncPostWithTimeout(baseURL, buildRequest(),
                new CtripHTTPCallback() {

                    @Override
                    public void onFailure(Request request, IOException e) {

                        if (callBack != null) {
                            callBack.CallbackFunction(false, null);
                        }
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        ResponseBody body = response.body();
                        byte[] bytes = body.bytes();
                        String responseString = new String(bytes, "utf-8");

                        try {
                            System.out.println("responseString---------->" + responseString);
                            JSONObject jsonObject = new JSONObject(responseString);
                            // A missing isSuccess key throws, so the catch below reports false.
                            boolean isSuccess = jsonObject.getBoolean("isSuccess");

                            if (isSuccess) {
                                String menuList = jsonObject.getString("menuList");

                                MenuInfoDTO data = parseResponseData(menuList);
                                // A successful response whose menuList is empty or unparsable
                                // gives null data, and so reports false.
                                if (callBack != null && data != null) {
                                    callBack.CallbackFunction(true, data);
                                } else {
                                    callBack.CallbackFunction(false, null);
                                }
                            } else {
                                callBack.CallbackFunction(false, null);
                            }

                        } catch (Exception e) {

                            if (callBack != null) {
                                callBack.CallbackFunction(false, null);
                            }

                            e.printStackTrace();
                        }
                    }
                }, 20 * 1000);
    }

    @Override
    public void cancelSender() {

        // Nothing is cancelled before the first Send or when no tag was returned.
        if (mHttpClient != null && !TextUtils.isEmpty(mRetTag)) {

            // The cancel call runs on its own thread rather than on the caller's.
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {

                    try {
                        mHttpClient.cancelRequest(mRetTag);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            thread.start();
        }
    }
}
