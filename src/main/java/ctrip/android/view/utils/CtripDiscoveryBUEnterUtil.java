/*
 * Holds one process-wide list of business entrance items parsed from a JSON config. getInstance
 * creates the single instance lazily, checking for null again under a class lock. saveEntranceData
 * refills the list in place from the "BuEntranceItems" array, and getEntranceList hands out that
 * same list, so a list obtained earlier sees each refill.
 */
package ctrip.android.view.utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CtripDiscoveryBUEnterUtil {

    private static CtripDiscoveryBUEnterUtil mDiscoveryBuEntrance;

    public static CtripDiscoveryBUEnterUtil getInstance() {
        if (mDiscoveryBuEntrance == null) {
            synchronized (CtripDiscoveryBUEnterUtil.class) {
                if (mDiscoveryBuEntrance == null)
                    mDiscoveryBuEntrance = new CtripDiscoveryBUEnterUtil();
            }
        }
        return mDiscoveryBuEntrance;
    }

    /**
     * Replaces the stored BU entrance list with the items in the given config.
     *
     * @param property
     */
    public void saveEntranceData(JSONObject property) {
        // Any exception, such as a null property or an array element that is not an object, is
        // caught with no action; the list then keeps only the items added before the failure.
        try {
            // The field is initialised where it is declared, so the list is normally cleared
            // rather than replaced, and references already returned stay current.
            if (entranceList == null) {
                entranceList = new ArrayList<BuEntranceModel>();
            } else if (entranceList.size() > 0) {
                entranceList.clear();
            }
            JSONArray entranceArray = property.optJSONArray("BuEntranceItems");
            if (entranceArray != null) {
                for (int i = 0; i < entranceArray.length(); i++) {
                    JSONObject object = entranceArray.getJSONObject(i);

                    BuEntranceModel entranceModel = new BuEntranceModel();
                    // optString returns an empty string for a missing key, so every field set here
                    // is non-null.
                    entranceModel.businessType = object.optString("businesstype");
                    entranceModel.mainTitle = object.optString("mainTitle");
                    entranceModel.subTitle = object.optString("subTitle");
                    entranceModel.url = object.optString("url");
                    entranceModel.imgUrl = object.optString("imgUrl");
                    entranceModel.isFeatured = object.optString("isFeatured");

                    entranceList.add(entranceModel);
                }
            }

        } catch (Exception e) {
        }
    }

    private ArrayList<BuEntranceModel> entranceList = new ArrayList<BuEntranceModel>();

    public ArrayList<BuEntranceModel> getEntranceList() {
        return entranceList;
    }

    private CtripDiscoveryBUEnterUtil() {
    }

    /**
     * Holder for one entrance item; each field is copied as a string, isFeatured included.
     */
    public class BuEntranceModel {
        public String index;
        public String businessType;
        public String mainTitle;
        public String subTitle;
        public String url;
        public String imgUrl;
        public String isFeatured;
    }
}
