/*
 * Converts chat message content objects to and from the string forms used for storage or
 * transport: a numeric type code string plus a body that is either plain text or a JSON object.
 * getCTChatMessageType and getChatMessageBodyByCTChatMessage produce the code and body for a
 * message, and toCTChatMessageBody turns such a pair back into a content object by switching on
 * the same codes. Each JSON encoder writes the keys that its matching decoder case reads, with the
 * audio URL extension rewritten in each direction. All methods are static and keep no state, and
 * JSON and parse failures are logged or swallowed, giving null, empty or partial output rather
 * than an exception.
 */
package ctrip.android.imlib.utils;

import android.text.TextUtils;

import ctrip.android.imlib.chatenum.MessageType;
import ctrip.android.imlib.chatenum.SysMessageType;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.model.CTChatCustomSysMessage;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatRemindMessage;
import ctrip.android.imlib.model.CTChatSysMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.service.CTChatMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTChatMessageUtil {

    /**
     * Builds the body by testing the content against each model class in turn, and the first
     * matching instanceof wins. Text and plain system content pass through as their raw text,
     * custom content as its raw string, and the rest are serialized to JSON. isSender only matters
     * for audio: when it is true, the audio body drops the local path and gets an .aac URL.
     * Returns null for a null message and for content that no branch matches. If an encoder
     * throws, the exception is caught and logged here and the result stays null.
     */
    public static String getChatMessageBodyByCTChatMessage(CTChatMessage message, boolean isSender) {
        String body = null;
        if (message != null) {
            try {
                CTChatMessageContent content = message.getContent();
                if (content instanceof CTChatTextMessage) {
                    body = ((CTChatTextMessage) content).getContent();
                } else if (content instanceof CTChatImageMessage) {
                    CTChatImageMessage tPicMessage = (CTChatImageMessage) content;
                    body = encodeImageText(tPicMessage.getImageUrl(), tPicMessage.getThumbUrl(), tPicMessage.getThumbPath(), tPicMessage.getImagePath(),tPicMessage.getThumbWidth(),tPicMessage.getThumbHeight());
                } else if (content instanceof CTChatCardMessage) {
                    // The fifth argument is a fixed type label. Case 2 of toCTChatMessageBody does
                    // not read the "type" key back and passes an empty string instead.
                    body = cardBody(((CTChatCardMessage) content).getImageUrl(), ((CTChatCardMessage) content).getTitle(),
                            ((CTChatCardMessage) content).getContent(), "推荐", ((CTChatCardMessage) content).getClickUrl());
                }else if(content instanceof CTChatRemindMessage){
                    body = remindBodyStruct(((CTChatRemindMessage) content).getContent(),((CTChatRemindMessage) content).getSenderNickName(),((CTChatRemindMessage) content).getRemindUserList());
                } else if (content instanceof CTChatCustomMessage) {
                    body = customBodyStruct((CTChatCustomMessage)content);
                } else if (content instanceof CTChatLocationMessage) {
                    body = locationBodyStruct((CTChatLocationMessage)content);
                } else if (content instanceof CTChatAudioMessage) {
                    if (isSender) {
                        body = voiceBodyStructSend((CTChatAudioMessage) content);
                    }else{
                        body = voiceBodyStruct((CTChatAudioMessage) content);
                    }
                } else if (content instanceof CTChatCustomSysMessage) {
                    // Custom system content is tested before plain system content, so content that
                    // matches both gets the JSON encoding rather than raw text.
                    body = customSysBodyStruct((CTChatCustomSysMessage) content);
                } else if (content instanceof CTChatSysMessage) {
                    body = ((CTChatSysMessage) content).getContent();
                }
            }catch(Exception e){
                LogUtils.e("getChatMessageBodyByCTChatMessage error; message = " + e.getMessage());
                CTChatLogWriteUtil.logExceptionMessage(e, "getChatMessageBodyByCTChatMessage");
            }
        }
        return body;
    }

    /**
     * Returns the MessageType value as a decimal string. A null message, or content with no branch
     * here, gives "". This includes plain CTChatSysMessage content. Unlike getCTChatMessageType,
     * there is no "-1" fallback.
     */
    public static String getChatMessageBTypeByCTChatMessage(CTChatMessage message) {
        String bType = "";
        if (message != null) {
            CTChatMessageContent content = message.getContent();
            if (content instanceof CTChatTextMessage) {
                bType = "" + MessageType.TEXT.getValue();
            } else if (content instanceof CTChatImageMessage) {
                bType = "" + MessageType.IMAGE.getValue();
            } else if (content instanceof CTChatCardMessage) {
                bType = "" + MessageType.MIXED.getValue();
            } else if(content instanceof CTChatRemindMessage){
                bType = ""+MessageType.REMIND.getValue();
            } else if (content instanceof CTChatCustomMessage) {
                bType = "" + MessageType.CUSTOM.getValue();
            }else if (content instanceof CTChatLocationMessage) {
                bType = "" + MessageType.LOCATION.getValue();
            }else if (content instanceof CTChatAudioMessage) {
                bType = "" + MessageType.AUDIO.getValue();
            } else if (content instanceof CTChatCustomSysMessage) {
                bType = "" + MessageType.SYS_CUSTOM.getValue();
            }
        }
        return bType;
    }

    /**
     * Picks the remote URL for media content: the full image for images, the card image, the map
     * thumbnail for a location, and the download URL for audio. Other types and a null message
     * give "".
     */
    public static String getChatMessageUrlByCTChatMessage(CTChatMessage message) {
        String url = "";
        if (message != null) {
            CTChatMessageContent content = message.getContent();
            if (content instanceof CTChatImageMessage) {
                url = ((CTChatImageMessage) content).getImageUrl();
            } else if (content instanceof CTChatCardMessage) {
                url = ((CTChatCardMessage) content).getImageUrl();
            } else if (content instanceof CTChatLocationMessage) {
                url = ((CTChatLocationMessage) content).getThumburl();
            } else if (content instanceof CTChatAudioMessage) {
                url = ((CTChatAudioMessage) content).getUrl();
            }
        }
        return url;
    }

    /**
     * Serializes a card with btype MIXED. The message's image URL is stored under "avatar" and its
     * click URL under "url", and case 2 of toCTChatMessageBody reverses this mapping. On
     * JSONException, the keys put before the failure stay in the returned JSON.
     */
    private static String cardBody(String url,String title,String desc,String type,String linkURL)
    {
        JSONObject jsonObject=new JSONObject();
        try
        {
            jsonObject.put("btype", MessageType.MIXED.getValue());
            jsonObject.put("title", title);
            jsonObject.put("desc", desc);
            jsonObject.put("avatar", url);
            jsonObject.put("url", linkURL);
            jsonObject.put("type",type);
        }
        catch (JSONException e)
        {
            LogUtils.e("cardBody error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "cardBody");
        }
        return jsonObject.toString();
    }


    /**
     * width and height are the thumbnail size, and the decoder falls back to 240 for either one
     * when its key is absent. The keys url, thumbUrl, thumbPath and imagePath are the ones case 1
     * of toCTChatMessageBody reads back.
     */
    public static String encodeImageText(String url, String thumbnailUrl, String thumbPath, String imagePath, int width, int height)
    {
        JSONObject postJson = new JSONObject();
        try
        {
            postJson.put("btype", MessageType.IMAGE.getValue());
            postJson.put("url", url);
            postJson.put("thumbPath", thumbPath);
            postJson.put("imagePath", imagePath);
            postJson.put("thumbUrl", thumbnailUrl);
            postJson.put("width", width);
            postJson.put("height", height);
        }
        catch (JSONException e)
        {
            LogUtils.e("encodeImageText error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "encodeImageText");
        }
        return postJson.toString();
    }

    /**
     * uid must be the text of a JSON array, because it is parsed and embedded as a real array, and
     * the decoder turns it back into text with JSONArray.toString. If it is not valid array text,
     * the JSONException is caught after btype and body are already set, so the returned JSON holds
     * only those two keys and lacks uid and from.
     */
    private static String remindBodyStruct(String body,String from,String uid){
        JSONObject remindObject = new JSONObject();
        try {
            remindObject.put("btype", MessageType.REMIND.getValue());
            remindObject.put("body",body);
            JSONArray userIDArray = new JSONArray(uid);
            remindObject.put("uid",userIDArray);
            remindObject.put("from",from);
        }catch ( JSONException e){
            LogUtils.e("remindBodyStruct error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "remindBodyStruct");
        }
        return remindObject.toString();
    }

    /**
     * Location JSON has title and ext at the top level, with the coordinates and place details
     * nested under "location". The decoder produces no content for a body without that nested
     * object. No btype key is written, unlike the image, card and remind bodies.
     */
    private static String locationBodyStruct(CTChatLocationMessage location){
        JSONObject locationObject = new JSONObject();
        try {
            locationObject.put("title", location.getTitle());
            locationObject.put("ext", location.getExt());
            JSONObject locationSubObject = new JSONObject();
            locationSubObject.put("lng", location.getLng());// 经度
            locationSubObject.put("lat", location.getLat());// 纬度
            locationSubObject.put("thumburl", location.getThumburl());// 地图缩略图链接
            locationSubObject.put("address", location.getAddress());// 地址信息
            locationSubObject.put("poiname", location.getPoiname());
            locationSubObject.put("city", location.getCity());
            locationSubObject.put("country", location.getCountry());
            locationObject.put("location", locationSubObject);
        }catch (JSONException e){
            LogUtils.e("locationBodyStruct error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "locationBodyStruct");
        }
        return locationObject.toString();
    }

    /**
     * Custom content is sent verbatim, and case 7 of the decoder wraps the body unchanged, so the
     * string round-trips as is. Null content gives "".
     */
    private static String customBodyStruct(CTChatCustomMessage custom){
        return custom != null ? custom.getContent() : "";
    }

    /**
     * Encodes title, ext, isPresent and action. On JSONException it returns "" and only logs
     * through LogUtils, without the CTChatLogWriteUtil call the other encoders make. The decoder
     * accepts ext either as a nested JSON object or as a string.
     */
    private static String customSysBodyStruct(CTChatCustomSysMessage custom){
        String ret = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("title", custom.getTitle());
            jsonObject.put("ext", custom.getExt());

            jsonObject.put("isPresent", custom.isPresent());
            jsonObject.put("action", custom.getAction());
            ret = jsonObject.toString();
        } catch (JSONException e) {
            LogUtils.e("throw exception; message = " + e.getMessage());
        }
        return ret;
    }



    /**
     * Audio layout used when isSender is false: title and ext at the top, and the file details
     * under "audio", including the local path, with the URL left unchanged.
     */
    public static String voiceBodyStruct(CTChatAudioMessage audio){
        JSONObject audioObject = new JSONObject();
        try {
            audioObject.put("title", audio.getTitle());
            audioObject.put("ext", audio.getExt());
            JSONObject audioSubObject = new JSONObject();
            audioSubObject.put("filename", audio.getFileName());
            audioSubObject.put("path", audio.getPath());// 本地文件路径
            audioSubObject.put("url", audio.getUrl());// 网络下载路径
            audioSubObject.put("duration", audio.getDuration());// 录音时长
            audioSubObject.put("size", audio.getSize());// 文件大小
            audioSubObject.put("secret", audio.getSecret());
            audioObject.put("audio", audioSubObject);
        } catch (JSONException e) {
            LogUtils.e("voiceBodyStruct error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "voiceBodyStruct");
        }
        return audioObject.toString();
    }

    /**
     * Same layout as voiceBodyStruct but without the local "path", and with the URL extension
     * replaced by .aac, e.g. "x/v.amr" becomes "x/v.aac". The decoder replaces the extension with
     * .amr again, so with isSender true the URL does not come back unchanged after an encode and
     * decode.
     */
    private static String voiceBodyStructSend(CTChatAudioMessage audio){
        JSONObject audioObject = new JSONObject();
        try {
            audioObject.put("title", audio.getTitle());
            audioObject.put("ext", audio.getExt());
            JSONObject audioSubObject = new JSONObject();
            audioSubObject.put("filename", audio.getFileName());
            audioSubObject.put("url", newAudioUrl(audio.getUrl(), ".aac"));// 网络下载路径
            audioSubObject.put("duration", audio.getDuration());// 录音时长
            audioSubObject.put("size", audio.getSize());// 文件大小
            audioSubObject.put("secret", audio.getSecret());
            audioObject.put("audio", audioSubObject);
        } catch (JSONException e) {
            LogUtils.e("voiceBodyStructSend error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "voiceBodyStructSend");
        }
        return audioObject.toString();
    }

    /**
     * Inverse of the encoders: bType is parsed as an integer and selects how body is read. A null
     * or non-numeric bType throws NumberFormatException inside the outer try, which is caught and
     * logged, and the result stays null. A case that finds a required nested key missing
     * ("location" or "audio") also leaves the result null.
     */
    public static CTChatMessageContent toCTChatMessageBody(String body, String bType) {

        CTChatMessageContent chatMessageBody = null;

        try {
            int bTypeValue = Integer.valueOf(bType);

            switch (bTypeValue) {
                case 0: {
                    chatMessageBody = CTChatTextMessage.obtain(body);
                    break;
                }
                case 1: {
                    JSONObject json = new JSONObject(body);
                    CTChatImageMessage chatImageMessage = new CTChatImageMessage();
                    chatImageMessage.setImageUrl(json.optString("url", ""));
                    chatImageMessage.setThumbUrl(json.optString("thumbUrl", ""));
                    chatImageMessage.setThumbPath(json.optString("thumbPath", "") );
                    chatImageMessage.setImagePath(json.optString("imagePath", ""));//本地原图存储路径
                    // Missing thumbnail dimensions default to 240 by 240.
                    chatImageMessage.setThumbWidth(json.optInt("width", 240));
                    chatImageMessage.setThumbHeight(json.optInt("height", 240));
                    chatMessageBody = chatImageMessage;
                    break;
                }
                case 2: {
                    JSONObject json = new JSONObject(body);
                    // The argument order is title, desc, then avatar (the image URL), then url
                    // (the click URL), then an empty type.
                    chatMessageBody = CTChatCardMessage.obtain(json.optString("title", ""),
                            json.optString("desc", ""),
                            json.optString("avatar", ""),
                            json.optString("url", ""), "");
                    break;
                }
                case 9: {
                    JSONObject json = new JSONObject(body);
                    // getJSONArray throws when "uid" is missing or not an array, so such a body
                    // ends in the outer catch with no remind content.
                    JSONArray jsonArray = json.getJSONArray("uid");
                    String uSet = null;
                    if(jsonArray != null){
                        uSet = jsonArray.toString();
                    }
                    chatMessageBody = CTChatRemindMessage.obtain(json.optString("body",""),json.optString("from",""),uSet);
                    break;
                }
                case 6: {
                    JSONObject tLocationObject = new JSONObject(body);
                    if (tLocationObject != null && tLocationObject.has("location")) {
                        JSONObject locationSubObject = tLocationObject.getJSONObject("location");
                        if (locationSubObject != null) {
                            // Coordinates default to 0.0 when absent. Only these four fields go
                            // through obtain, and the rest are set afterwards.
                            CTChatLocationMessage message = CTChatLocationMessage.obtain(locationSubObject.optDouble("lng", 0.0f), locationSubObject.optDouble("lat", 0.0f), locationSubObject.optString("address", ""), locationSubObject.optString("country", ""));
                            message.setExt(tLocationObject.optString("ext", ""));
                            message.setTitle(tLocationObject.optString("title", ""));
                            message.setThumburl(locationSubObject.optString("thumburl", ""));
                            message.setPoiname(locationSubObject.optString("poiname", ""));
                            message.setCity(locationSubObject.optString("city", ""));
                            chatMessageBody = message;
                        }
                    }
                    break;
                }
                case 7:
                    chatMessageBody = CTChatCustomMessage.obtain(body);
                    break;
                case 4:{
                    JSONObject tAudioObject = new JSONObject(body);
                    if (tAudioObject != null && tAudioObject.has("audio") ) {
                        JSONObject audioSubObject = tAudioObject.getJSONObject("audio");
                        if ( audioSubObject != null ) {
                            // Path, duration and secret come from the nested object, while title
                            // and ext come from the top level, matching voiceBodyStruct.
                            CTChatAudioMessage audio = CTChatAudioMessage.obtain(tAudioObject.optString("title", "" ), audioSubObject.optString("path", ""), audioSubObject.optInt("duration", 0), audioSubObject.optString("secret",""), tAudioObject.optString("ext",""));
                            // optString("url") gives "" when the key is absent, and newAudioUrl
                            // returns that unchanged. Otherwise the extension becomes .amr, e.g.
                            // "x/v.aac" becomes "x/v.amr".
                            audio.setUrl(newAudioUrl(audioSubObject.optString("url"), ".amr"));
                            audio.setSize(audioSubObject.optLong("size",0L));
                            audio.setFileName(audioSubObject.optString("filename",""));
                            chatMessageBody = audio;
                        }
                    }
                    break;
                }
                case 1001: {
                    // Codes 1001 to 1008 (except 1007) and 1021 to 1023 carry the raw body as text
                    // and differ only in the SysMessageType attached.
                    chatMessageBody = CTChatSysMessage.obtain(body, SysMessageType.SYS_MUC_INVITE);
                    break;
                }
                case 1002: {
                    chatMessageBody = CTChatSysMessage.obtain(body, SysMessageType.SYS_MUC_QUIT);
                    break;
                }
                case 1003: {
                    chatMessageBody = CTChatSysMessage.obtain(body, SysMessageType.SYS_MUC_KICK);
                    break;
                }
                case 1004: {
                    chatMessageBody = CTChatSysMessage.obtain(body, SysMessageType.SYS_GROUP_INFO_CONFIG);
                    break;
                }
                case 1005: {
                    chatMessageBody = CTChatSysMessage.obtain(body, SysMessageType.SYS_GROUP_MEMBER_MODIFY);
                    break;
                }
                case 1006: {
                    chatMessageBody = CTChatSysMessage.obtain(body, SysMessageType.SYS_MUC_DIMISS);
                    break;
                }
                case 1007: {

                    // This case has its own try, so a malformed body is swallowed without the
                    // outer logging and the result stays null.
                    try {
                        JSONObject json = new JSONObject(body);
                        if (json != null) {
                            String extString = "";
                            // ext may arrive as a nested object or as a string. An object is
                            // flattened to its JSON text so the content always holds a string.
                            JSONObject extJson = json.optJSONObject("ext");
                            if (extJson != null) {
                                extString = extJson.toString();
                            } else {
                                extString = json.optString("ext", "");
                            }
                            chatMessageBody = CTChatCustomSysMessage.obtain(json.optString("title", ""), json.optString("action", ""), extString, json.optBoolean("isPresent", false));
                        }
                    } catch (Exception e) {
                    }
                    break;
                }
                case 1008: {
                    chatMessageBody = CTChatSysMessage.obtain(body, SysMessageType.SYS_OFFSITE_LOGIN);
                    break;
                }
                case 1023: {
                    chatMessageBody = CTChatSysMessage.obtain(body, SysMessageType.SYS_VOIP);
                    break;
                }
                case 1021: {
                    chatMessageBody = CTChatSysMessage.obtain(body, SysMessageType.SYS_MAM_READ);
                    break;
                }
                case 1022: {
                    chatMessageBody = CTChatSysMessage.obtain(body, SysMessageType.SYS_MUC_READ);
                    break;
                }
                // Unknown codes and -1 end here. -1 is what getCTChatMessageType yields for
                // unrecognized content.
                case -1:
                default: {
                    toCTChatErrorMessage("消息内容不能够显示");
                    break;
                }
            }
        } catch (Exception e) {
            toCTChatErrorMessage("消息内容不能够显示");
            CTChatLogWriteUtil.logExceptionMessage(e, "toCTChatMessageBody");
        }
        return chatMessageBody;
    }

    /**
     * Wraps the given notice text in a text message content.
     */
    private static CTChatMessageContent toCTChatErrorMessage(String body) {

        CTChatMessageContent chatMessageBody;
        chatMessageBody = CTChatTextMessage.obtain(body);

        return chatMessageBody;
    }

    /**
     * Produces the code string that toCTChatMessageBody switches on. The literal codes here equal
     * its case labels, so this result together with getChatMessageBodyByCTChatMessage's body feeds
     * back into it. Returns "-1" for a null message, null content or an unrecognized class.
     */
    public static String getCTChatMessageType(CTChatMessage message) {

        String msgType = "-1";

        if (message != null) {
            CTChatMessageContent content = message.getContent();

            if (content != null) {

                // Custom system content is checked before plain system content and maps straight
                // to 1007.
                if (content instanceof CTChatCustomSysMessage) {
                    msgType = "1007";
                } else if (content instanceof CTChatSysMessage) {
                    // System content whose type is not one of the listed codes keeps the
                    // SYS_DEFAULT value as its code. getType() is called without a null check, so
                    // it must return a value here.
                    msgType = "" + SysMessageType.SYS_DEFAULT.getValue();

                    int sysType = ((CTChatSysMessage)content).getType().getValue();

                    switch (sysType) {
                        case 1001:
                            msgType = "1001";
                            break;
                        case 1002:
                            msgType = "1002";
                            break;
                        case 1003:
                            msgType = "1003";
                            break;
                        case 1004:
                            msgType = "1004";
                            break;
                        case 1005:
                            msgType = "1005";
                            break;
                        case 1006:
                            msgType = "1006";
                            break;
                        case 1007:
                            msgType = "1007";
                            break;
                        case 1008:
                            msgType = "1008";
                            break;
                        case 1022:
                            msgType = "1022";
                            break;
                        case 1021:
                            msgType = "1021";
                            break;
                        case 1023:
                            msgType = "1023";
                            break;
                        default:
                            break;
                    }
                } else if (content instanceof CTChatTextMessage) {
                    msgType = "0";
                } else if (content instanceof CTChatImageMessage) {
                    msgType = "1";
                } else if (content instanceof CTChatCardMessage) {
                    msgType = "2";
                } else if (content instanceof CTChatAudioMessage) {
                    msgType = "4";
                } else if (content instanceof CTChatLocationMessage) {
                    msgType = "6";
                } else if (content instanceof CTChatCustomMessage) {
                    msgType = "7";
                } else if (content instanceof CTChatRemindMessage) {
                    msgType = "9";
                } else {
                    msgType = "-1";
                }
            }
        }

        return msgType;
    }

    /**
     * Returns a readable label for logging, with "NULL" and "CONTENT_NULL" for a missing message
     * or content. Here the system check comes before the custom system check, so content matching
     * both is labeled SYS_MESSAGE.
     */
    public static String getCTChatMessageTypeLog(CTChatMessage message){

        String messageType = "";

        if (message == null) {
            messageType = "NULL";
        } else {
            CTChatMessageContent content = message.getContent();
            if (content == null) {
                messageType = "CONTENT_NULL";
            } else if (content instanceof CTChatSysMessage) {
                messageType = "SYS_MESSAGE";
            } else if (content instanceof CTChatCustomSysMessage) {
                messageType = "CUSTOM_SYS_MESSAGE";
            } else if (content instanceof CTChatTextMessage) {
                messageType = "TEXT";
            } else if (content instanceof CTChatImageMessage) {
                messageType = "IMAGE";
            } else if (content instanceof CTChatRemindMessage) {
                messageType = "REMIND";
            } else if (content instanceof CTChatCardMessage) {
                messageType = "MIXED";
            } else if (content instanceof CTChatLocationMessage) {
                messageType = "LOCATION";
            }  else if (content instanceof CTChatCustomMessage) {
                messageType = "CUSTOM";
            } else {
                messageType = "UNKNOW";
            }
        }

        return messageType;
    }

    /**
     * Replaces everything from the last dot in the string onward with newSubfix, which carries its
     * own dot. Null or empty input and strings with no dot come back unchanged. A dot at index 0
     * is also left alone, because the index must be greater than zero. The search covers the whole
     * string, not just the final path segment.
     */
    private static String newAudioUrl(String oldUrl, String newSubfix ){

        if (!TextUtils.isEmpty(oldUrl)) {
           int subfixIndex = oldUrl.lastIndexOf(".");
           if ( subfixIndex > 0) {
               oldUrl = oldUrl.substring(0, subfixIndex) + newSubfix;
           }
        }

        return oldUrl;
    }

}
