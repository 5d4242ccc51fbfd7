/*
 * Keeps a bounded first-in-first-out history of page enter and exit events as small JSON objects,
 * read back as an array through getPageFlow.
 */
package ctrip.base.crash;

import com.alibaba.fastjson.JSONObject;

import ctrip.foundation.util.LogUtil;

import java.util.ArrayDeque;
import java.util.Queue;

public class PageCollector {

    private static Queue<JSONObject> pageInfos;
    private static int maxSize = 0;

    public static void init(int size) {
        maxSize = size;
    }

    public static void inPage(String pageInfo) {
        try {
            // A max size of zero, which is the value before init, turns recording off.
            if (maxSize == 0) {
                return;
            }
            // When the queue is full the oldest event is dropped first: with size 20, the 21st
            // event pushes out the first.
            if (getPageInfos().size() == maxSize) {
                getPageInfos().remove();
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("in", pageInfo);
            getPageInfos().add(jsonObject);
        } catch (Exception e) {
            LogUtil.e("error when in page:",e);
        }
    }

    public static void outPage(String pageInfo) {
        try {
            if (maxSize == 0) {
                return;
            }
            if (getPageInfos().size() == maxSize) {
                getPageInfos().remove();
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("out", pageInfo);
            getPageInfos().add(jsonObject);
        } catch (Exception e) {
            LogUtil.e("error when out page:",e);
        }
    }

    /**
     * Returns a new array copy, so later events leave it unchanged.
     */
    public static Object[] getPageFlow() {
        return getPageInfos().toArray();
    }

    /**
     * The queue is created lazily on first use.
     */
    private static Queue<JSONObject> getPageInfos() {
        if (pageInfos == null) {
            pageInfos = new ArrayDeque<>();
        }
        return pageInfos;
    }
}
