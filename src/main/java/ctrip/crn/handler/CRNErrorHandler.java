/*
 * Turns JavaScript exceptions reported by the React bridge into a tracking payload. The shared
 * listener sends fatal and soft reports to logRNErrorMessage, which copies each stack frame's
 * scalar values and adds the message, id, type and origin. It takes the product name from the
 * first frame's file. When that name is found, it logs a metric and merges in common fields. The
 * payload then goes to the UBT agent.
 */
package ctrip.crn.handler;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.modules.core.CRNErrorReportListener;

import ctrip.crn.log.CRNLogUtil;
import ctrip.crn.url.CRNURL;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CRNErrorHandler {

  /**
   * The one listener returned by getErrorReportListener; both report kinds are logged and tagged
   * with their type, while message updates are not reported.
   */
  private static CRNErrorReportListener errorReportListener = new CRNErrorReportListener() {

        @Override
        public void updateExceptionMessage(String message, ReadableArray stack, int exceptionId) {
        }

        @Override
        public void reportFatalException(String message, ReadableArray stack, int exceptionId) {
            LogUtil.e("Fatal Error:", message);
            logRNErrorMessage(message, stack, exceptionId, "Fatal");
        }

        @Override
        public void reportSoftException(String message, ReadableArray stack, int exceptionId) {
            LogUtil.e("Soft Error:", message);
            logRNErrorMessage(message, stack, exceptionId, "Soft");
        }
    };

    /**
     * 埋点上报前端报错日志
     * @param message 错误消息
     * @param stack 堆栈信息
     * @param exceptionId 错误id
     * @param errorType 错误类型 Fatal
     */
    public static void logRNErrorMessage(String message, ReadableArray stack, int exceptionId, String errorType) {
        // Without a stack nothing is reported, not even the message.
        if(stack != null) {
            HashMap<String, Object> userInfo = new HashMap<>();
            //进行打点的map
            // 获取第一行, 文件名, 进行拆分
            String sourceFilePath = null;
            if(stack != null) {
                ArrayList<HashMap<String, Object>> stackList = new ArrayList<>();
                for (int i = 0;i < stack.size(); i++) {
                    ReadableMap map = stack.getMap(i);
                    // The first frame's "file" value is the only source of the product name used
                    // further down.
                    if (i == 0) {
                        sourceFilePath = map.getString("file");
                    }
                    HashMap<String, Object> item = new HashMap<>();
                    ReadableMapKeySetIterator iterator = map.keySetIterator();
                    while (iterator.hasNextKey()) {
                        String key = iterator.nextKey();
                        ReadableType readableType = map.getType(key);
                        // Only scalar values are copied. Numbers become doubles, so a lineNumber
                        // of 12 is sent as 12.0. Nested maps or arrays are logged and left out of
                        // the frame.
                        switch (readableType) {
                            case Null:
                                item.put(key, null);
                                break;
                            case Boolean:
                                item.put(key, map.getBoolean(key));
                                break;
                            case Number:
                                item.put(key, map.getDouble(key));
                                break;
                            case String:
                                item.put(key, map.getString(key));
                                break;
                            default:
                                LogUtil.f("CRN_ERROR", "Parse call stack Error[key=" + key +"]!");
                        }
                    }
                    // A frame whose keys were all skipped is dropped, and the "stack" entry is
                    // added only when at least one frame remains.
                    if(item.size() > 0) {
                        stackList.add(item);
                    }
                }
                if(stackList.size() > 0)
                {
                    userInfo.put("stack", stackList);
                }

            }
            //错误信息
            userInfo.put("message", message);
            userInfo.put("execptionId", exceptionId);
            userInfo.put("type", errorType);
            userInfo.put("errorFrom", "JSCodeExecute");
            // Without a file path or a product name, the payload still goes to the agent, only
            // without the metric and the common fields.
            if (sourceFilePath != null) {
                // 取其中的产品名
                String productName = CRNURL.getProductName(sourceFilePath);
                if (productName != null) {
                    // 添加打点基础信息
                    CRNLogUtil.logCRNMetrics(productName, "o_crn_fatal_error", 0, userInfo);
                    //公共的统计日志,混合APP信息
                    HashMap<String, Object> commonInfo = CRNLogUtil.commonInfoForRNLog(productName);
                    if (null != commonInfo) {
                        // Common fields are written over the payload, so a key that matches
                        // message, type or any other entry replaces that entry.
                        for (String key : commonInfo.keySet()) {
                            Object value = commonInfo.get(key);
                            userInfo.put(key, value);
                        }
                    }
                }
            }
            UBTMobileAgent.getInstance().wrapReactJSException(userInfo);
        }
    }


    public static CRNErrorReportListener getErrorReportListener() {
        return errorReportListener;
    }

}
