/*
 * Asks a question-answering robot service for replies to a user's chat question and turns them
 * into a MenuInfoDTO that the chat list can display. Callers first call getInstance to load the
 * question, the transfer count and the scene data into the one shared instance, then call Send.
 * Send builds the JSON body with buildRequest, posts it asynchronously and hands the result to
 * CallBackObject. One answer becomes a text bubble, several become a pick list. When the transfer
 * count reaches 3, a "转人工服务" option is added. Network errors, empty results and parse errors all
 * report false with a random apology line from randomStr.
 */
package ctrip.android.tour.sender.im;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.message.ViewType;
import ctrip.android.tour.im.model.MenuInfoDTO;
import ctrip.android.tour.im.model.VisaRobotModel;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.android.tour.im.utils.CommonUtils;
import ctrip.android.tour.sender.BaseSend;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VisaRobotSender extends BaseSend {
    /**
     * There is one shared instance, and every getInstance call overwrites all six fields on it, so
     * the next Send and its response handler see the values from the latest call.
     */
    private static VisaRobotSender instance = null;
    private String question; // 问题
    /**
     * The response handler compares this with 3 when the reply arrives, not when Send is called,
     * so a getInstance call made in between changes which layout is chosen.
     */
    private int coutVisa; // 转人工次数
    private String UriStr; // ruil地址
    private int ProductLine;
    private int scene;
    private String robot;

    private VisaRobotSender() { }

    /**
     * The null check creates the instance once; after that each call only replaces the stored
     * parameters and returns the same object.
     */
    public static VisaRobotSender getInstance(String question, int coutVisa, String UriStr, String robot,
                                              int ProductLine, int scene) {
        if (instance == null) {
            if (instance == null) {
                instance = new VisaRobotSender();
            }
        }
        instance.question = question;
        instance.coutVisa = coutVisa;
        instance.UriStr = UriStr;
        instance.ProductLine = ProductLine;
        instance.scene = scene;
        instance.robot = robot;

        return instance;
    }

    /**
     * Builds the POST body from the standard request head, the page source and product line, the
     * question, the login uid and the client id.
     */
    private String buildRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("head", CtripHTTPClient.buildRequestHead(null));
            // Only the exact value "robot2" takes the scene and ProductLine passed to getInstance;
            // any other robot value, null or empty reads "scene" and "productLine" out of UriStr
            // through CommonUtils.getJsonInt.
            if (!TextUtils.isEmpty(robot) && robot.equals("robot2")) {
                jsonObject.put("pageSource", this.scene);
                jsonObject.put("productLine", this.ProductLine);
            } else {
                jsonObject.put("pageSource", CommonUtils.getJsonInt(this.UriStr, "scene"));
                jsonObject.put("productLine", CommonUtils.getJsonInt(this.UriStr, "productLine"));
            }


            jsonObject.put("question", this.question);
            jsonObject.put("uid", ChatLoginUtil.getLoginUid());
            jsonObject.put("cid", BusinessController.getAttribute(CacheKeyEnum.client_id));

        } catch (JSONException e) {
            // If a put fails, the later keys are skipped and the partly filled object is still
            // serialized and sent.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * buildRequest runs now, when Send is called, so the request carries the current field values;
     * the reply is handled later in the callback, and 20 * 1000 = 20000 is passed as the timeout.
     */
    public void Send(final CallBackObject callBack) {

        String webServiceUrl = TourConfig.getInstance().GetEnvURL("index_question");
        CtripHTTPClient mHttpClient = CtripHTTPClient.getNewClient();
        mHttpClient.asyncPostWithTimeout(webServiceUrl, buildRequest(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callBack != null) {
                    MenuInfoDTO menuInfoDTO = new MenuInfoDTO();
                    menuInfoDTO.setType(ViewType.ROBOT_TEXT_OTHER);
                    menuInfoDTO.setTitle(randomStr());
                    menuInfoDTO.setTime(System.currentTimeMillis());
                    callBack.CallbackFunction(false, menuInfoDTO);

                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody responseBody = response.body();
                byte[] bytes = responseBody.bytes();
                // The whole body is read into memory and decoded as UTF-8 before JSON parsing.
                String jsonString = new String(bytes, "utf-8");
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // getString throws when "result" is absent, which drops to the catch block
                    // below and reports the same fallback as a network failure.
                    String RecommendedContent = jsonObject.getString("result");
                    if (!TextUtils.isEmpty(RecommendedContent)) {

                        // "result" holds a JSON array in text form, which fastjson maps to
                        // VisaRobotModel entries.
                        List<VisaRobotModel> visaRobotModelList = JSON.parseArray(RecommendedContent, VisaRobotModel.class);
                        if (visaRobotModelList != null && visaRobotModelList.size() > 0) {
                            MenuInfoDTO menuInfoDTO = null;
                            int size = visaRobotModelList.size();
                            // A single answer keeps its text as the title and its aid; the count
                            // decides whether it shows as plain text or gets the transfer option.
                            if (size == 1) {// 只有一个答案
                                menuInfoDTO = new MenuInfoDTO();
                                menuInfoDTO.setTitle(visaRobotModelList.get(0).getAnswer());
                                menuInfoDTO.setTime(System.currentTimeMillis());
                                menuInfoDTO.setAid(visaRobotModelList.get(0).getAid());
                                // For example, coutVisa 2 gives plain ROBOT_TEXT_OTHER, while
                                // coutVisa 3 switches to the list type with one sub-item.
                                if (coutVisa < 3) {// 正常对话
                                    menuInfoDTO.setType(ViewType.ROBOT_TEXT_OTHER);
                                } else {// 异常对话
                                    menuInfoDTO.setType(ViewType.ROBOT_TEXT_OTHERLIST);
                                    menuInfoDTO.setArtificialFlag(2);

                                    List<MenuInfoDTO> menuInfoDTOList = new ArrayList<MenuInfoDTO>();
                                    MenuInfoDTO radioMenuInfo = new MenuInfoDTO();
                                    radioMenuInfo.setQuestion("转人工服务");
                                    radioMenuInfo.setJudgeVisaPeopleService(true);
                                    radioMenuInfo.setTime(System.currentTimeMillis());
                                    radioMenuInfo.setArtificialFlag(1);
                                    radioMenuInfo.setYouFlag(false);
                                    // The transfer option is marked by artificial flag 1, the
                                    // service flag set to true and the fixed aid "10001"; answer
                                    // options use flag 2.
                                    radioMenuInfo.setAid("10001");
                                    menuInfoDTOList.add(radioMenuInfo);
                                    menuInfoDTO.setSubMenuList(menuInfoDTOList);
                                }

                            } else if (size > 1) {
                                // 多选
                                menuInfoDTO = new MenuInfoDTO();
                                // With several answers, the first answer is the title and the item
                                // shows as a list whose options are built below.
                                menuInfoDTO.setType(ViewType.ROBOT_TEXT_OTHERLIST);
                                menuInfoDTO.setTitle(visaRobotModelList.get(0).getAnswer());
                                menuInfoDTO.setTime(System.currentTimeMillis());
                                menuInfoDTO.setAid(visaRobotModelList.get(0).getAid());
                                menuInfoDTO.setArtificialFlag(2);
                                menuInfoDTO.setYouFlag(true);

                                List<MenuInfoDTO> menuInfoDTOList = new ArrayList<MenuInfoDTO>();

                                // With 2 or 3 answers, every entry, including the first one
                                // already shown as the title, becomes an option. Size 3 gives
                                // options for indexes 0, 1 and 2.
                                if (size <= 3) {// 如果答案最多3个，包含预期答案
                                    for (VisaRobotModel visaRobotModel : visaRobotModelList) {
                                        MenuInfoDTO radioMenuInfo = new MenuInfoDTO();
                                        radioMenuInfo.setAnswer(visaRobotModel.getAnswer());
                                        radioMenuInfo.setQuestion(visaRobotModel.getStdQuestion());
                                        radioMenuInfo.setMenuLevel(2);
                                        radioMenuInfo.setAid(visaRobotModel.getAid());
                                        radioMenuInfo.setArtificialFlag(2);
                                        menuInfoDTOList.add(radioMenuInfo);
                                    }
                                } else {// 大于三个，不包含预期答案
                                    // With more than 3 answers, the first is left out because it
                                    // is already the title. Size 5 gives options for indexes 1 to
                                    // 4, four in all.
                                    for (int i = 1; i < size; i++) {
                                        MenuInfoDTO radioMenuInfo = new MenuInfoDTO();
                                        radioMenuInfo.setAnswer(visaRobotModelList.get(i).getAnswer());
                                        radioMenuInfo.setQuestion(visaRobotModelList.get(i).getStdQuestion());
                                        radioMenuInfo.setAid(visaRobotModelList.get(i).getAid());
                                        radioMenuInfo.setMenuLevel(2);
                                        radioMenuInfo.setArtificialFlag(2);
                                        menuInfoDTOList.add(radioMenuInfo);
                                    }
                                }

                                // Added after the answer options, so the transfer entry is always
                                // last in the list.
                                if (coutVisa >= 3) {// 大于等于3次加“转人工服务”选项
                                    MenuInfoDTO radioMenuInfo = new MenuInfoDTO();
                                    radioMenuInfo.setQuestion("转人工服务");
                                    radioMenuInfo.setJudgeVisaPeopleService(true);
                                    radioMenuInfo.setTime(System.currentTimeMillis());
                                    radioMenuInfo.setArtificialFlag(1);
                                    radioMenuInfo.setAid("10001");
                                    menuInfoDTOList.add(radioMenuInfo);
                                }
                                menuInfoDTO.setSubMenuList(menuInfoDTOList);
                            }
                            // menuInfoDTO is non-null here for any non-empty list, so success is
                            // reported whenever at least one answer was parsed.
                            if (callBack != null && menuInfoDTO != null)
                                callBack.CallbackFunction(true, menuInfoDTO);
                            else {
                                callBack.CallbackFunction(false, null);
                            }
                        } else {
                            // An empty or unparsable array is reported as false with an apology
                            // bubble, like a network failure.
                            if (callBack != null) {
                                MenuInfoDTO menuInfoDTO = new MenuInfoDTO();
                                menuInfoDTO.setType(ViewType.ROBOT_TEXT_OTHER);
                                menuInfoDTO.setTitle(randomStr());
                                menuInfoDTO.setTime(System.currentTimeMillis());
                                callBack.CallbackFunction(false, menuInfoDTO);

                            }
                        }
                    } else {
                        // An empty "result" string is handled the same way.
                        if (callBack != null) {
                            MenuInfoDTO menuInfoDTO = new MenuInfoDTO();
                            menuInfoDTO.setType(ViewType.ROBOT_TEXT_OTHER);
                            menuInfoDTO.setTitle(randomStr());
                            menuInfoDTO.setTime(System.currentTimeMillis());
                            callBack.CallbackFunction(false, menuInfoDTO);

                        }
                    }
                } catch (Exception e) {
                    // This catches a malformed body, a missing "result" key or a failed array
                    // mapping, logs it and falls back to an apology bubble.
                    LogUtil.e("TAG", "解析失败---------->" + e.toString());
                    if (callBack != null) {
                        MenuInfoDTO menuInfoDTO = new MenuInfoDTO();
                        menuInfoDTO.setType(ViewType.ROBOT_TEXT_OTHER);
                        menuInfoDTO.setTitle(randomStr());
                        menuInfoDTO.setTime(System.currentTimeMillis());
                        callBack.CallbackFunction(false, menuInfoDTO);

                    }
                }

            }
        }, 20 * 1000);

    }

    /**
     * In a test build, this reads "envType" from the "ConfigSetting" preferences, defaulting to
     * "UAT". "FAT" and "UAT" each map to their own endpoint, and any other value, or a non-test
     * build, gets the default endpoint.
     */
    private String getVasaPath() {
        if (CtripConfig.isTestEnv()) {
            String envType = BusinessController.getApplication().getSharedPreferences("ConfigSetting", 0)
                    .getString("envType", "UAT");

            if (envType.equals("FAT")) {
                return "http://10.2.87.46:8080/api/bjjson/question";
            } else if (envType.equals("UAT")) {
                return "http://10.2.53.172:8080/api/bjjson/question";
            }
        }
        return "http://qabot.example/api/bjjson/question";
    }

    /**
     * 随机返回一条提示消息
     */
    private String randomStr() {
        String string = "";
        List<String> listStr = new ArrayList<String>();
        listStr.add("( ＊＿＊ )我作为一个机器人，居然连问题都看不懂，我不要活啦~");
        listStr.add("没懂哎，好囧~可以换个问法不");
        listStr.add("不嗨森，为什么我看不懂，主人可以换个问法么");
        listStr.add("(☆＿☆) 亲爱的，游游还看不懂呢，您可以换个问法不");
        listStr.add("风太大，闪了耳朵了耶，小主再给我描述一遍好不？");
        int i = 0;
        try {
            // Math.random() is in [0, 1), so the index runs from 0 to 4 and matches the five
            // entries; for example, 0.73 * 5 = 3.65 truncates to 3, the fourth message.
            i = (int) (Math.random() * 5);
        } catch (Exception e) {
            i = 0;
            e.printStackTrace();
        }
        string = listStr.get(i);

        return string;
    }
}
