package ctrip.android.imlib;

/**
 * 定义一些聊天常规类型
 *
 */
public class CTChatGlobalDefs {

    /*输入状态*/
    public static final int INACTIVE = 0;   //初始化状态
    public static final int TYPING = 2;     //正在输入
    public static final int PAUSED = 3;     //停止输入
    public static final int GONE = 4;   //退出输入状态

    /*消息已读状态*/
    public static final int JOININ = 1; //加入会话并开启消息回执
    /**
     * RECEIPT_READED shares the value 2 with TYPING, so input and receipt statuses must not share
     * one field.
     */
    public static final int RECEIPT_READED = 2; //已读消息回执

    /*输入状态*/
    public @interface CTChatInputStatus {}

    /*消息已读状态*/
    public @interface CTChatReceiptsStatus {}
}
