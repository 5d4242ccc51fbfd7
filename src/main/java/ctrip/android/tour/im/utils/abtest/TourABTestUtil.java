/*
 * Resolves an experiment version for an experiment code. If the cached white-list flag is "true",
 * the answer is "B" whatever the experiment says. Otherwise CtripABTestingManager supplies the
 * version, with the default ("A" in the one-argument overload) used when it has none.
 */
package ctrip.android.tour.im.utils.abtest;

import android.text.TextUtils;

import ctrip.android.tour.im.utils.ACache;
import ctrip.base.abtest.CtripABTestingManager;
import ctrip.base.logical.component.CtripBaseApplication;

public class TourABTestUtil {

    public static String getABTestResultByExpCode(String expCode) {
        final String DEFAULT_VERSION = "A";
        return getABTestResultByExpCode(expCode, DEFAULT_VERSION);
    }

    public static String getABTestResultByExpCode(String expCode, String defaultABResult) {
        return fetchCachedWhiteListStatus() ? "B" : getABTest(expCode,defaultABResult);
    }

    private static Boolean fetchCachedWhiteListStatus() {
        //先读取缓存，判断当前用户是否在白名单里面，如果在白名单里面，则不需要去查ab值
        ACache aCache = ACache.get(CtripBaseApplication.getInstance());
        // The flag is written by WhiteListSender's success handler under the same key.
        String isAB = aCache.getAsString(WhiteListSender.IS_IN_WHITE_LIST);
        boolean isInWhiteList;
        // While the key is empty, each call starts a new white-list request and answers as not
        // white-listed.
        if (null == isAB || 0 >= isAB.length()) {
            //缓存中没有值：异步请求白名单接口，本次按不在白名单处理
            isInWhiteList = false;
            // The null callback is never used by WhiteListSender.Send, so the result reaches later
            // calls only through the cache.
            new WhiteListSender(aCache).Send((WhiteListSender.CallBackObject_<Boolean>) null);
        } else {
            // Any cached text other than "true" counts as not white-listed.
            isInWhiteList = "true".equals(isAB) ? true : false;
        }
        return isInWhiteList;
    }

    private static String getABTest(String expCode,String defalutABResult) {
        String abCode = defalutABResult;
        // A null or empty expCode skips the lookup and returns the default.
        if (!TextUtils.isEmpty(expCode)) {
            CtripABTestingManager.CtripABTestResultModel mod = CtripABTestingManager.getInstance().getABTestResultModelByExpCode(expCode,null);
            // A null model, or one whose state is false, keeps the default.
            if (mod != null && mod.state) {
                abCode = mod.expVersion;
            }
        }
        return abCode;
    }

}
