/*
 * Maps call-status codes from voice-call messages to display text for the caller side and the
 * receiver side, plus flags for redial and duration. getTypeFromCode turns any code string into a
 * constant, falling back to UNKNOWN. getText then picks the caller or receiver label and appends
 * the duration for types with showDuration set. getCustomType recognises only the codes 104, 107
 * and 108, whose extra wording getCustomText returns.
 */
package ctrip.android.imkit.implus;

import android.text.TextUtils;

/**
 * 语音通话消息类型
 */
public enum VoIPMessageType {

    //通话原有的statusCode相关
    CANCEL("已取消","对方已取消" ,true,false, "101", "", ""),    //取消通话

    /**
     * 中断通话
     */
    INTERRUPT("通话中断","通话中断",true, true,"102", "", ""),     //中断通话

    /**
     * FINISH, INTERRUPT and INTERRUPT_BY_OTHER_APP are the only types with showDuration true, so
     * only they add a duration in getText.
     */
    FINISH("通话时长","通话时长",true, true,"103", "", ""),   //通话时长

    RECEIVER_LOGOUT("已取消","对方已取消",true, false,"104", "", "对方曾尝试与你语音通话，但没有成功接通"),     //定制化, 被呼叫方已退出

    RECEIVER_BUSY("对方忙线中","对方已取消",true, false, "105", "", ""),          //对方忙线

    RECEIVER_REJECT("对方已拒绝","已拒绝",true, false, "106", "", ""),  //对方拒绝通话

    RECEIVER_NO_ECHO("对方未接听","对方已取消",true, false, "107", "", "对方曾尝试与你语音通话，但没有成功接通"),   //对方没有应答

    INTERRUPT_BY_OTHER_APP("通话中断","通话中断", true, true,"108", "通话被其他应用中断", "对方通话被其他应用中断"),    //通话被其他应用中断

    /**
     * UNKNOWN alone has canRedial false and no caller or receiver text.
     */
    UNKNOWN("","", false, false, "201", "", "");          //未知状态



    String callerText;

    String receiverText;

    boolean canRedial;

    boolean showDuration;

    //自定义的文案, 用于需要特殊处理的类型
    String callerCustomText;

    String receiverCustomText;

    String statusCode ;

    /**
     * The arguments are, in order: caller text, receiver text, canRedial, showDuration, status
     * code, caller custom text and receiver custom text. statusInt is stored as the string
     * statusCode.
     */
    VoIPMessageType(String callerText, String receiverText, boolean canRedial, boolean showDuration, String statusInt, String callerCustomText, String receiverCustomText) {
        this.callerText = callerText;
        this.receiverText = receiverText;
        this.canRedial = canRedial;
        this.showDuration = showDuration;
        this.statusCode = statusInt;
        this.callerCustomText = callerCustomText;
        this.receiverCustomText = receiverCustomText;
    }

    /**
     * 根据是否为呼叫方返回对应文案, 需要显示时长时拼接通话时长
     *
     * @param isSelf 是否为呼叫发起方
     * @param duration
     * @return
     */
    public String getText(boolean isSelf, String duration) {
        String base;
        if(isSelf){
            base = callerText;
        }
        else{
            base = receiverText;
        }

        // The duration is joined with one space, so FINISH with "02:15" gives the caller label
        // followed by " 02:15". A null or empty duration, or a type with showDuration false,
        // returns the label alone.
        if(showDuration && !TextUtils.isEmpty(duration)){
            return base + " " + duration;
        }
        return base;
    }

    public boolean canRedial(){
        return canRedial;
    }

    public String getStatusCode(){
        return statusCode;
    }

    public static VoIPMessageType getTypeFromCode(String code){
        // 201 is the fallback, so an unparsable code such as "abc" maps to UNKNOWN.
        // Integer.parseInt also throws NumberFormatException for null, so null maps to UNKNOWN
        // too.
        int statusCode = 201;
        try {
            statusCode = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Codes 101 to 108 each map to the constant declared with that status code, while 201 and
        // every other number give UNKNOWN.
        switch (statusCode){
            case 101:
                return VoIPMessageType.CANCEL;
            case 102:
                return VoIPMessageType.INTERRUPT;
            case 103:
                return VoIPMessageType.FINISH;
            case 104:
                return VoIPMessageType.RECEIVER_LOGOUT;
            case 105:
                return VoIPMessageType.RECEIVER_BUSY;
            case 106:
                return VoIPMessageType.RECEIVER_REJECT;
            case 107:
                return VoIPMessageType.RECEIVER_NO_ECHO;
            case 108:
                return VoIPMessageType.INTERRUPT_BY_OTHER_APP;
            case 201:
                return VoIPMessageType.UNKNOWN;
            default:
                return VoIPMessageType.UNKNOWN;
        }
    }

    /**
     * 获得自定义的类型, 如果此类型为定制类型的话返回内容, 不是的话返回UNKNOWN类型标识
     * @param code
     */
    public static VoIPMessageType getCustomType(String code){
        int statusCode = 201;
        try{
            statusCode = Integer.parseInt(code);
        } catch (NumberFormatException e){
            e.printStackTrace();
        }
        // Codes without custom wording, such as 101 or 103, map to UNKNOWN here even though
        // getTypeFromCode gives them their own constants.
        switch (statusCode){
            case 104:
                return VoIPMessageType.RECEIVER_LOGOUT;
            case 107:
                return VoIPMessageType.RECEIVER_NO_ECHO;
            case 108:
                return VoIPMessageType.INTERRUPT_BY_OTHER_APP;
            case 201:
                return VoIPMessageType.UNKNOWN;
            default:
                return VoIPMessageType.UNKNOWN;
        }
    }

    //获得定制化聊天内容
    public String getCustomText(boolean isSelf){
        // Returns the custom string for the chosen side. For example, RECEIVER_LOGOUT has an empty
        // caller side, while its receiver side holds the notice text.
        if(isSelf){
            return callerCustomText;
        }
        else {
            return receiverCustomText;
        }
    }

}
