/*
 * Asks the server for the robot's answer to one menu question, identified by menuId and the order
 * id from a JSON string, and delivers the answer as a ROBOT_TEXT_OTHER MenuInfoDTO. A single
 * shared instance is filled by getInstance, which must come before Send because buildRequest reads
 * menuId and orderID from it. A reply with isSuccess true and non-empty content reaches the
 * callback as true with that content as the title. A network failure, a false isSuccess, empty
 * content or an unparsable body still deliver a DTO, but with false and a title picked by
 * randomStr, so the caller always has a robot line to show. cancelSender cancels the last posted
 * request on a separate thread.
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

import org.json.JSONObject;

/**
 * 问题答案
 *
 */

public class QueryMenuAnswerSender extends BaseSend {

    private static QueryMenuAnswerSender instance = null;

    private CtripHTTPClient mHttpClient;

    private String mRetTag = "";

    private List<DestinationDTO> destinationDTOList = null;


    private long menuId;

    private long orderID;


    private QueryMenuAnswerSender() {
    }

    /**
     * menuId is stored as given; orderID comes from jsonStr, and both overwrite the values from
     * any earlier call.
     */
    public static QueryMenuAnswerSender getInstance(String jsonStr,long menuId) {
        if (instance == null) {
            instance = new QueryMenuAnswerSender();
        }
        instance.menuId = menuId;

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A missing or non-numeric orderID, or an unparsable jsonStr that leaves jsonObject
            // null, gives orderID 0.
            instance.orderID = jsonObject.getLong("orderID");
        } catch (Exception e) {
            e.printStackTrace();
            instance.orderID = 0;
        }

        return instance;
    }

    /**
     * The body holds only the standard head, orderID and menuId.
     */
    private String buildRequest() {
        JSONObject request = new JSONObject();

        try {
            request.put("head", CtripHTTPClient.buildRequestHead(null));
            request.put("orderID", orderID);
            request.put("menuId", menuId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request.toString();
    }

    /**
     * Builds the same list wrapper as the menu-question sender: null for an unparsable or empty
     * array, otherwise a ROBOT_TEXT_OTHERLIST item with a fixed title holding the parsed items.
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
            menuInfoDTO = new MenuInfoDTO();
            menuInfoDTO.setType(ViewType.ROBOT_TEXT_OTHERLIST);
            menuInfoDTO.setTime(System.currentTimeMillis());
            menuInfoDTO.setTitle("遇到问题别慌,你想要的,下面都有~快点击下面的问题找到你想要的答案吧~(*^_^*)");
            menuInfoDTO.setSubMenuList(result);
        }

        return menuInfoDTO;
    }

    @Override
    public void Send(final CallBackObject callBack) {
        String baseURL = TourConfig.getInstance().GetEnvURL("index_QueryMenuAnswer");

        // A new client is kept per Send so that cancelSender can target the latest request tag.
        mHttpClient = CtripHTTPClient.getNewClient();
        mRetTag = mHttpClient.asyncPostWithTimeout(baseURL, buildRequest(),
                new CtripHTTPCallback() {

                    @Override
                    public void onFailure(Request request, IOException e) {

                        if (callBack != null) {
                            // A network failure still gives the caller a displayable fallback
                            // reply, flagged false.
                            MenuInfoDTO dto = new MenuInfoDTO();
                            dto.setType(ViewType.ROBOT_TEXT_OTHER);
                            dto.setTitle(randomStr());
                            dto.setTime(System.currentTimeMillis());
                            callBack.CallbackFunction(false, dto);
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
                            boolean isSuccess = jsonObject.getBoolean("isSuccess");

                            // When isSuccess is true but content is empty, the fallback reply is
                            // sent with false.
                            if (isSuccess) {
                                // A missing content key throws and reaches the catch, which also
                                // sends a fallback reply.
                                String content = jsonObject.getString("content");
                                if(!TextUtils.isEmpty(content)){
                                    MenuInfoDTO dto = new MenuInfoDTO();
                                    dto.setType(ViewType.ROBOT_TEXT_OTHER);
                                    dto.setTitle(content);
                                    dto.setTime(System.currentTimeMillis());
                                    callBack.CallbackFunction(true, dto);
                                } else {
                                    MenuInfoDTO dto = new MenuInfoDTO();
                                    dto.setType(ViewType.ROBOT_TEXT_OTHER);
                                    dto.setTitle(randomStr());
                                    dto.setTime(System.currentTimeMillis());
                                    callBack.CallbackFunction(false, dto);
                                }

                            } else {
                                MenuInfoDTO dto = new MenuInfoDTO();
                                dto.setType(ViewType.ROBOT_TEXT_OTHER);
                                dto.setTitle(randomStr());
                                dto.setTime(System.currentTimeMillis());
                                callBack.CallbackFunction(false, dto);
                            }

                        } catch (Exception e) {

                            if (callBack != null) {
                                MenuInfoDTO dto = new MenuInfoDTO();
                                dto.setType(ViewType.ROBOT_TEXT_OTHER);
                                dto.setTitle(randomStr());
                                dto.setTime(System.currentTimeMillis());
                                callBack.CallbackFunction(false, dto);
                            }

                            e.printStackTrace();
                        }
                    }
                }, 20 * 1000);
    }

    /**
     * Math.random() is in [0, 1), so multiplying by 5 and truncating gives an index from 0 to 4,
     * one per entry; for example 0.73 * 5 = 3.65 truncates to 3, the fourth reply.
     */
    private String randomStr() {
        List<String> listStr = new ArrayList<String>();
        listStr.add("( ＊＿＊ )我作为一个机器人，居然连问题都看不懂，我不要活啦~");
        listStr.add("没懂哎，好囧~可以换个问法不");
        listStr.add("不嗨森，为什么我看不懂，主人可以换个问法么");
        listStr.add("(☆＿☆) 亲爱的，游游还看不懂呢，您可以换个问法不");
        listStr.add("风太大，闪了耳朵了耶，小主再给我描述一遍好不？");
        int index = 0;
        try {
            index = (int)(Math.random() * 5);
        } catch (Exception e) {
            index = 0;
            e.printStackTrace();
        }
        return listStr.get(index);
    }

    @Override
    public void cancelSender() {

        // Does nothing if Send has not run yet or no request tag came back.
        if (mHttpClient != null && !TextUtils.isEmpty(mRetTag)) {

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
