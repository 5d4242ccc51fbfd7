/*
 * Holds two experiment codes. isSkipDP is true only when the result for its code is "B", in any
 * case. getEnvCode returns the raw result, which defaults to "A".
 */
package ctrip.android.tour.im.utils.abtest;

public class TourABTestManager {

    // 提交Search请求携带参数envCode及给服务端接口参数
    public static final String SEARCH_REQUEST_ENVCODE = "170406_vag_nwgla";

    public static final String SEARCH_LIST_TO_DP = "170426_vaf_hkyza";

    /**
     * 是否请求dp
     * @return true:不请求  false:请求
     */
    public static boolean isSkipDP(){
        String result = TourABTestUtil.getABTestResultByExpCode(SEARCH_LIST_TO_DP);
        return "B".equalsIgnoreCase(result);
    }

    public static String getEnvCode(){
        return TourABTestUtil.getABTestResultByExpCode(SEARCH_REQUEST_ENVCODE);
    }

}
