/*
 * Resolves an experiment version string. A cached white-list flag forces "B" for every experiment;
 * otherwise the value comes from CtripABTestingManager, falling back to the caller's default when
 * the code is empty or no active result exists. When the flag is not cached, the check starts an
 * asynchronous WhiteListSender request and returns false. Calls made before the response is stored
 * therefore use the normal experiment result.
 */
package ctrip.link.ctlocal.util.ab;

import android.text.TextUtils;

import ctrip.base.abtest.CtripABTestingManager;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.link.ctlocal.util.ACache;

public class ABTestUtil {

    //默认 A
    public static String getABTestResultByExpCode(String ExpHelperCode) {
        return getABTestResultByExpCode(ExpHelperCode, "A");
    }

    /**
     * 白名单用户返回 B，否则返回实验结果，无结果时返回默认值
     */
    public static String getABTestResultByExpCode(String ExpHelperCode, String defalutABResult) {
        if(fetchCachedWhiteListStatus()){
            return "B";
        } else {
            return getABTest(ExpHelperCode, defalutABResult);
        }
    }

    private static String getABTest(String code) {
        return getABTest(code, "A");
    }

    private static String getABTest(String code, String defalutABResult) {//defalut A
        if (!TextUtils.isEmpty(code)) {
            String result = defalutABResult;
            CtripABTestingManager.CtripABTestResultModel model = CtripABTestingManager.getInstance().getABTestResultModelByExpCode(code, null);
            // The model's expVersion is used only when state is true; a null model or one with
            // state false keeps the default.
            if (null != model && model.state) {
                result = model.expVersion;
            }
            return result;
        }
        return defalutABResult;
    }

    private static Boolean fetchCachedWhiteListStatus() {
        ACache aCache = ACache.get(CtripBaseApplication.getInstance());
        String isAB = aCache.getAsString(WhiteListSender.IS_IN_WHITE_LIST);

        Boolean isABBoolean = false;
        // A missing or empty entry means no answer is cached, so a new request is sent on each
        // such check until one is stored; any cached value other than "true" counts as false.
        if (isAB == null || isAB.length() <= 0) {
            new WhiteListSender(aCache).Send(null);
        } else {
            if ("true".equals(isAB)) {
                isABBoolean = true;
            } else {
                isABBoolean = false;
            }
        }
        return isABBoolean;
    }

}
