package ctrip.android.view.gallery;

import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.share.CTShare;
import ctrip.foundation.util.StringUtil;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * State shared by the gallery screens (share data of the page that opened it) and helpers.
 */
public class Gallery {
    public static JSONArray hybridShareDataList;
    public static CTShare.CTShareDataSourceListener nativeShareDataSourceListener;
    public static String galleryBusinessCode;
    public static boolean isShowGallaryFromLargeImage = false;

    public static void logCode(String code) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("BU", galleryBusinessCode == null ? "" : galleryBusinessCode);
        CtripActionLogUtil.logCode(code, map);
    }

    /**
     * Groups the images by category: each new category name is appended to categories (in order
     * of first appearance) and its images collected in the map.
     */
    public static void parseModle(ArrayList<ImageItem> images, ArrayList<String> categories,
                                  HashMap<String, ArrayList<ImageItem>> map) {
        if (images == null) {
            return;
        }
        for (ImageItem item : images) {
            if (item == null || StringUtil.emptyOrNull(item.category)) {
                continue;
            }
            ArrayList<ImageItem> list = map.get(item.category);
            if (list == null) {
                list = new ArrayList<>();
                map.put(item.category, list);
                if (!categories.contains(item.category)) {
                    categories.add(item.category);
                }
            }
            list.add(item);
        }
    }
}
