/*
 * Lists the integer codes that tell chat list rows apart by content and by whether the current
 * user or someone else sent them. Codes 0 to 18 form one gap-free block, and a separate robot
 * block starts at 50.
 */
package ctrip.android.tour.im.message;

/**
 * 聊天界面item类型
 */
public class ViewType {
    public static final int TYPE_TIME = 0;// 发送时间
    public static final int TYPE_EVENT = 1;// 聊天事件 游离在聊天框之外
    public static final int TYPE_SYSTEM = 2;// 系统status(游离框外的)
    public static final int TYPE_TEXT_SELF = 3;// 文本（自己发送）
    public static final int TYPE_TEXT_OTHER = 4;// 文本（他人发送）
    public static final int TYPE_IMAGE_SELF = 5;// 图片（自己发送）
    public static final int TYPE_IMAGE_OTHER = 6;// 图片（他人发送）
    public static final int TYPE_MIXED_SELF = 7;// 图文（自己发送）
    public static final int TYPE_MIXED_OTHER = 8;// 图文（他人发送）
    public static final int TYPE_REMIND_SELF = 9;// 组 xxx邀请oooo 加入了群聊
    public static final int TYPE_REMIND_OTHER = 10;// 组 开始聊天
    public static final int TYPE_LOCATION_SELF = 11;// 地理位置（自己发送）
    public static final int TYPE_LOCATION_OTHER = 12;// 地理位置（他人发送）
    public static final int TYPE_CUSTOM_SELF = 13;// 自定（自己发送）
    public static final int TYPE_CUSTOM_OTHER = 14;// 自定（他人发送）
    public static final int TYPE_CUSTOM_SYS = 15;// 系统自定
    public static final int TYPE_AUDIO_OTHER = 16;//语音（他人发送）
    public static final int TYPE_AUDIO_SELF = 17;//语音（自己发送）
    public static final int TYPE_MSG_GOODS = 18;//商品卡片
    /**
     * Equals one more than the highest regular code (18), so it counts the values 0 to 18; adding
     * a regular type means raising it too.
     */
    public static final int TYPE_COUNT = 19;

    /**
     * Robot codes start at 50, apart from the 0 to 18 block, so TYPE_COUNT does not count them.
     */
    public static final int ROBOT_TIME = 50;
    public static final int ROBOT_TEXT_SELF = 51;// 机器人文本（自己发送）
    public static final int ROBOT_TEXT_OTHER = 52;// 机器人文本（他人发送）
    public static final int ROBOT_TEXT_OTHERLIST = 53;// 机器人文本list（他人发送）
}
