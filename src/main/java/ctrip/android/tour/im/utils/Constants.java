/*
 * Holds fixed string and flag values shared by the chat module; the class cannot be instantiated.
 */
package ctrip.android.tour.im.utils;

public final class Constants {
    private Constants() {
    }
    public static final String CHAT_BIZ_CODE = "TL01";
    /**
     * Upper-cased once at class load, so any id checked against this comma-separated list must be
     * upper-cased too.
     */
    public static final String CHAT_TEST_UIDS = "1000000001,e10000001,testusera,M10000001,testuserb,e10000002,10000000000,1000000002,M10000002,M10000003,M10000004,M10000005,M10000006,E10000003,M10000007,M10000008,M10000009,M10000010,M10000011,M10000012,M10000013,M10000011,M10000012,M10000013,M10000011,M10000014".toUpperCase();

    public static class NickName {
        public static final int NICKNAME_EDIT = 0x01;
    }
}
