/*
 * Action-code strings for custom messages; the comment after each code gives its meaning.
 */
package ctrip.android.imkit.viewmodel;

public class CustomMessageActionCode {
    public final static String P2PCALL_CODE = "CBZ02";                      //用户点击P2P语音
    public final static String P2P_INTERRUPT_SENDER_SHOW = "NBZ03";         //系统自定义消息(点击语音或视频过程中客户中断通话，给客户发送系统自定义信息提示)
    public final static String P2P_TIMEOUT_RECEIVER_SHOW = "NBZ04";         //系统自定义消息(代表客户拨打语音或者视频,接听不成功的弹窗消息)
    public final static String ORDER_CODE = "CBZ03";                        //用户订单信息消息
    public final static String CUSTOMER_SYS_CUS_CODE = "NBZ12";                        //系统自定义消息
}
