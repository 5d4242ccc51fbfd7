/*
 * Shared constants for the chat screens: intent and bundle keys, activity request codes and item
 * type codes. It also holds a few mutable static fields that act as process-wide state, read and
 * written from elsewhere.
 */
package ctrip.android.tour.im.utils;

/**
 * 常量定义类
 */
public final class CTConstants {

    public static final int SELECT_REMIND_REQ = 1000;
    /**
     * Request and result codes 1000 to 1003, here and below, are distinct, so an onActivityResult
     * handler can tell which screen returned.
     */
    public static final int SELECT_REMIND_RES = 1001;//选择提醒人消息请求码
    public static final String SELECT_REMIND_ID = "SELECT_REMIND_ID";
    public static final String SELECT_TEXT_CONTENT = "SELECT_TEXT_CONTENT";
    public static final String SELECT_TEXT_BODY = "SELECT_TEXT_BODY";//用于从AT列表回填文本框
    public static final String THREAD_INFO_SUBJECT = "";
    public static final String GROUP_CHAT_TYPE = "GROUP_CHAT_TYPE";
    public static final String CHAT_BIZ_CODE = "TL01";
    /**
     * Uppercased once at class load, so any membership check against this list has to compare an
     * uppercased id.
     */
    public static final String CHAT_TEST_UIDS = "1000000001,e00000001,testusera,M00000001,testuserb,e00000002,10000000000,1000000002,M00000002,M00000003,M00000004,M00000005,M00000006,E00000001,M00000007,M00000008,M00000009,M00000010,M00000011,M00000012,M00000013,M00000011,M00000012,M00000013,M00000011,M00000014".toUpperCase();
    public static final String CHAT_MESSAGE_SHARE = "chat_message_share";
    public static final String BANNER = "banner";
    public static final String STYLE = "style";
    public static final String TEXT_TITLE = "textTitle";
    public static final String TEXT_DESC = "textDesc";
    public static final String URL_AVATAR = "urlAvatar";
    public static final String IS_COUNSELOR = "isCounselor";
    /**
     * Both keys hold the same string, so they address the same extra or parameter.
     */
    public static final String SCHEMA_BIZ_TYPE = "bizType";
    public static final String SCHEMA_G_BIZ_TYPE = "bizType";
    public static final String SCHEMA_HOME_URL = "homeUrl";
    public static final String CHAT_GID = "gid";
    public static final String SCHEMA_UID = "uid";
    public static final String UIDBAK = "uidbak";
    public static final String NICKNAME = "nickname";
    public static final String CHANNELID = "channelId";
    public static final String COMEFROM = "comefrom";
    public static final String MATELISTURL = "mateListUrl";
    public static final String JUMP_URL = "jumpUrl";

    /**
     * Mutable static fields like this one are shared by every caller in the process and keep their
     * value until reassigned.
     */
    public static String CopyString = "";

    public static final String PRICEFLAG = "@#price#@";
    public static boolean judgeUserLeader = false;

    /**
     * Starts equal to CHAT_BIZ_CODE but can be overwritten at run time.
     */
    public static String ChannelCode = CHAT_BIZ_CODE;
    public static final String CHAT_FROM_LATEST = "chat_from_latest";
    public static final String CHAT_FROM_OFFLINE_PUSH = "chat_from_offline_push";
    public static final String REMIND_OLDTEXT = "remind_oldtext";
    public final static int REQUEST_CODE_CAMERA = 100;
    /**
     * Four consecutive distinct codes, so a switch can branch on them.
     */
    public final static int ROBOT_TIME = 50;
    public final static int ROBOT_TEXT_SELF = 51;
    public final static int ROBOT_TEXT_OTHER = 52;
    public final static int ROBOT_TEXT_OTHERLIST = 53;

    /**
     * 群管理页面跳转到群介绍、群成员页面时候的跳转Code
     */
    public static final int GROUP_DETAIL_ACTIVITY = 1002;
    public static final int GROUP_SPARE_ACTIVITY = 1003;

    private static final int MAX_IMAGE_UPLOAD_COUNT = 3;

    /**
     * 不应该实例化此类，所以用private方式修饰
     */
    private CTConstants() {

    }

    /**
     * Groups nickname codes; NICKNAME_EDIT is 1.
     */
    public static class NickName {
        public static final int NICKNAME_EDIT = 1;
    }
}
