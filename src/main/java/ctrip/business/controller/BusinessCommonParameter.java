package ctrip.business.controller;

/**
 * App-wide request parameters: the app version and system code sent in every request head, the channel
 * (source id) set at start-up, and the gray-release build number.
 */
public class BusinessCommonParameter {
    /** App version as sent to the server (R.raw.common_config VERSION when that is read). */
    public static String VERSION = "701";
    /** System code of this platform (R.raw.common_config SYSTEMCODE). */
    public static String SYSTEMCODE = "32";
    /** Channel id; start-up sets it from the user setting, the APK channel file or "8892". */
    public static String SOURCEID = "8892";
    public static int SOURCEID_INT = 8892;
    public static String SID = "";
    public static String AllianceID = "";
    /** Build number of a gray release (the app's version code). */
    public static int APP_GRAY_RELEASE_NUM = 0;
}
