/*
 * Resolves the customer-service phone number, the channel id and the per-business codes that the
 * VoIP call feature uses, reading JSON and text files from installed hybrid packages.
 * getCallNumber checks a cached value, then an A/B-test number, then a line in a hybrid file keyed
 * by a hash of the channel info, and saves that line under app storage. initVoipHashMapIfNeed and
 * initVoipListNumberIfNeed fill static maps and flags once. isChannelPermitted then checks the
 * resolved number against the loaded list. All state is static and shared by every caller, and
 * none of it is guarded for concurrent use.
 */
package ctrip.android.call.business;

import android.content.Context;
import android.text.TextUtils;

import ctrip.android.call.util.MD5Util;
import ctrip.android.imlib.utils.StringUtils;
import ctrip.android.view.h5.pkg.H5InstallManager;
import ctrip.android.view.h5.url.H5URL;
import ctrip.base.abtest.CtripABTestingManager;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.util.ChannelUtil;
import ctrip.foundation.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallBusinessHelper {

    /**
     * Business name to two-digit code; filled once by initVoipHashMapIfNeed and read by
     * getBizCode.
     */
    private static HashMap<String, String> bizCodeMap = new HashMap<>();
    /**
     * Phone numbers from whiteList.json; whiteOrBlack decides whether they allow or block the
     * channel.
     */
    private static ArrayList<String> bizNumberMapList = new ArrayList<>();

    private static final String CTI = "cti";
    private static final String MARKETING = "marketing";
    private static String INC_JSON_PATH = "cti/res/cti.json";
    private static String JsonNumberFolder = "cti/res/whiteList.json";
    /**
     * Cached result of getCallNumber; once non-empty, later calls return it trimmed without any
     * lookup.
     */
    private static String callNumber;
    /**
     * Channel id taken from the text after the last comma of a hybrid line; empty when the line
     * has no comma.
     */
    private static String channelId;
    private static final String call_hybrid_file_path = "marketing/AppPackageTelList.txt";

    /**
     * Set once a hybrid lookup finds no entry, so later getCallNumber calls skip the file scan for
     * the life of the process.
     */
    private static boolean bPullHybird = false;
    /**
     * Loaded from the list JSON; optInt gives 0 (WHITE) when the key is absent.
     */
    public static int whiteOrBlack = 0;
    /**
     * Starts at 1 but becomes 0 once the list JSON parses without a "TrainAndBus" key, since
     * optInt defaults to 0.
     */
    public static int bShowTrainAndBus = 1;
    public static int WHITE = 0;
    public static int BLACK = 1;
    private static final boolean HYBRID_LOCAL_TEST = false;

    /**
     * Runs only while the map is empty. An empty or unreadable config file gives the built-in
     * table. A JSON parse failure leaves the map empty, so the next call tries again.
     */
    public static void initVoipHashMapIfNeed() {
        if (bizCodeMap.isEmpty()) {
            String curCallJson = initCallJsonString();
            if (TextUtils.isEmpty(curCallJson)) {
                bizCodeMap.put("Hotel", "09");
                bizCodeMap.put("Hotel_InlandHotel", "10");
                bizCodeMap.put("Hotel_OverseasHotel", "08");
                bizCodeMap.put("InlandFligh", "20");
                bizCodeMap.put("IntlFlight", "30");
                bizCodeMap.put("Vacation", "40");
                bizCodeMap.put("Vacation_FlightAndHotel", "41");
                bizCodeMap.put("Vacation_FlightAndHotel_Overseas", "71");
                bizCodeMap.put("Vacation_FlightAndHotel_Inland", "72");
                bizCodeMap.put("Vacation_FlightAndHotel_SelfDriving", "73");

                bizCodeMap.put("Vacation_PackageTour", "42");
                bizCodeMap.put("Vacation_PackageTour_Excursion", "76");
                bizCodeMap.put("Vacation_Ticket", "43");
                bizCodeMap.put("Vacation_Cruise", "44");
                bizCodeMap.put("Vacation_StudyTour", "45");
                bizCodeMap.put("Car", "50");
                bizCodeMap.put("Car_InlandSelfDriving", "51");
                bizCodeMap.put("Car_InlandSpecialCar", "52");
                bizCodeMap.put("Car_OverseasSelfDriving", "53");
                bizCodeMap.put("Car_OverseasSpecialCar", "54");
                bizCodeMap.put("GiftCard", "70");
                bizCodeMap.put("CustomerService", "80");
                bizCodeMap.put("CustomerService_Member", "81");
                bizCodeMap.put("CustomerService_Complaint", "82");
                bizCodeMap.put("CustomerService_Promotion", "83");
                bizCodeMap.put("CustomerService_TrainOrBus", "84");
                bizCodeMap.put("Order", "90");
                bizCodeMap.put("Order_Hotel", "91");
                bizCodeMap.put("Order_InlandFlight", "92");
                bizCodeMap.put("Order_InlandFlight_SearchAndChange", "11");
                bizCodeMap.put("Order_InlandFlight_Refund", "12");
                bizCodeMap.put("Order_InlandFlight_Alter", "13");
                bizCodeMap.put("Order_IntlFlight", "93");
                bizCodeMap.put("Order_Vacation", "94");
                bizCodeMap.put("Order_Vacation_FlightAndHotel", "21");
                bizCodeMap.put("Order_Vacation_FlightAndHotel_Overseas", "01");
                bizCodeMap.put("Order_Vacation_FlightAndHotel_Inland", "02");
                bizCodeMap.put("Order_Vacation_PackageTour", "22");
                bizCodeMap.put("Order_Vacation_Ticket", "23");
                bizCodeMap.put("Order_Vacation_Cruise", "24");
                bizCodeMap.put("Order_Vacation_StudyTour", "25");
                bizCodeMap.put("Order_Car", "95");
                bizCodeMap.put("Order_Car_InlandSelfDriving", "31");
                bizCodeMap.put("Order_Car_InlandSpecialCar", "32");
                bizCodeMap.put("Order_Car_OverseasSelfDriving", "33");
                bizCodeMap.put("Order_Car_OverseasSpecialCar", "34");
                bizCodeMap.put("Order_Vacation_Visa", "26");
                bizCodeMap.put("Vacation_Visa", "46");
            } else {
                try {
                    JSONObject curObject = new JSONObject(curCallJson);
                    Iterator iterator = curObject.keys();
                    while (iterator != null && iterator.hasNext()) {
                        String key = (String) iterator.next();
                        // The key comes from the object itself, so the "00" default applies only
                        // if optString finds no value; other values are stored as their string
                        // form.
                        bizCodeMap.put(key, curObject.optString(key, "00"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Installs the "cti" package first so the config file is present, then joins all lines with no
     * separators; returns "" if the file can't be read.
     */
    private static String initCallJsonString() {
        H5InstallManager.installPackagesForPackageName(CtripBaseApplication.getInstance().getApplicationContext(),
                CTI);
        String callJsonNumber = "";
        File curConfigFile = new File(H5URL.getHybridWebappAbsolutePath() + INC_JSON_PATH);
        try (BufferedReader curreader = new BufferedReader(new FileReader(curConfigFile))) {
            String curString = null;
            while ((curString = curreader.readLine()) != null) {
                callJsonNumber += curString;
            }
        } catch (Exception e) {
            LogUtil.d("e: " + e.getMessage());
        }

        return callJsonNumber;
    }

    /**
     * Same read pattern as initCallJsonString but for the list file; returns "" on any failure.
     */
    private static String initListNumberJsonString() {

        H5InstallManager.installPackagesForPackageName(CtripBaseApplication.getInstance().getApplicationContext(),
                CTI);
        String callConfigFilePath = H5URL.getHybridWebappAbsolutePath();
        callConfigFilePath = callConfigFilePath + JsonNumberFolder;
        String callJsonNumber = "";
        File curConfigFile = new File(callConfigFilePath);
        try (BufferedReader curreader = new BufferedReader(new FileReader(curConfigFile))) {
            String curString = null;
            while ((curString = curreader.readLine()) != null) {
                callJsonNumber += curString;
            }
        } catch (Exception e) {
            LogUtil.d("e: " + e.getMessage());
        }

        return callJsonNumber;
    }


    /**
     * Retried on every call while the list is empty, including when the file holds no numbers. An
     * empty or invalid file makes new JSONObject throw, which leaves whiteOrBlack and
     * bShowTrainAndBus as they were.
     */
    public static void initVoipListNumberIfNeed() {

        if (bizNumberMapList.isEmpty()) {
            String curCallJson = initListNumberJsonString();

            JSONObject curMapObjectJson = null;
            JSONArray curMapObject = null;
            try {
                curMapObjectJson = new JSONObject(curCallJson);
                if (curMapObjectJson != null) {
                    whiteOrBlack = curMapObjectJson.optInt("whiteOrBlack");
                    bShowTrainAndBus = curMapObjectJson.optInt("TrainAndBus");
                    curMapObject = curMapObjectJson.optJSONArray("phoneNumber");
                }
            } catch (JSONException e) {
            }


            if (curMapObject != null) {
                for (int i = 0; i < curMapObject.length(); i++) {
                    try {
                        // Each element is stored in its toString form, so a numeric entry 123
                        // becomes "123" and is matched as text.
                        bizNumberMapList.add(curMapObject.get(i).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Empty list means not permitted. In WHITE mode a match returns true, and no match leaves
     * false from the else branch. In other modes a match returns false and no match keeps true.
     * Example: list ["A","B"], number "B", WHITE: i=0 sets false, i=1 matches and sets true.
     */
    public static boolean isChannelPermitted(Context context) {
        boolean isEnable = true;
        if (bizNumberMapList.size() != 0) {
            for (int i = 0; i < bizNumberMapList.size(); i++) {
                // getCallNumber runs on every iteration; after its first success it returns the
                // cached value.
                if (bizNumberMapList.get(i).toString().equals(CallBusinessHelper.getCallNumber(context).trim())) {
                    if (whiteOrBlack == WHITE) {
                        isEnable = true;
                        break;
                    } else {
                        isEnable = false;
                        break;
                    }
                } else {
                    if (whiteOrBlack == WHITE) {
                        isEnable = false;
                    }
                }
            }
        } else {
            isEnable = false;
        }
        return isEnable;
    }

    /**
     * Returns "" for an empty name and null for a name not in the map. The map is only filled
     * after initVoipHashMapIfNeed has run.
     */
    public static String getBizCode(String bizName) {
        if (StringUtils.isEmpty(bizName)) {
            return "";
        }
        return bizCodeMap.get(bizName);
    }


    /**
     * channelId is filled only by getCallNumber's hybrid path, so until then this falls back to
     * the channel util value.
     */
    public static String getVoipChannelNumber() {
        if (TextUtils.isEmpty(channelId)) {
            return ChannelUtil.getVoipChannel(CtripBaseApplication.getInstance().getApplicationContext());
        } else {
            return channelId;
        }
    }

    /**
     * Builds "aid|sid|ouid|sourceId" with empty ids replaced by "0", "0" and "" respectively,
     * hashes it with MD5 and keeps characters 8 to 23. Example: all fields empty except sourceId
     * "12" gives "0|0||555512". A null channelInfo throws instead of producing a key.
     */
    private static String getChannelKey(ChannelUtil.ChannelInfo channelInfo) {
        if (channelInfo == null) {
            throw new RuntimeException("invalid channelinfo");
        }
        String aid = "0";
        if (!TextUtils.isEmpty(channelInfo.alianceId)) {
            aid = channelInfo.alianceId;
        }
        String sid = "0";
        if (!TextUtils.isEmpty(channelInfo.sId)) {
            sid = channelInfo.sId;
        }
        String ouid = "";
        if (!TextUtils.isEmpty(channelInfo.ouId)) {
            ouid = channelInfo.ouId;
        }
        String sourceId = channelInfo.sourceId;
        if (!TextUtils.isEmpty(sourceId)) {
            // Only sources of four characters or fewer get the "5555" prefix; longer values and
            // values already starting with it are left as is.
            if (!sourceId.startsWith("5555") && sourceId.length() <= 4) {
                sourceId = "5555" + sourceId;
            }
        }
        String author = aid + "|" + sid + "|" + ouid + "|" + sourceId;
        return MD5Util.md5(author).substring(8, 24);
    }

    /**
     * Lookup order: cached callNumber, then the A/B-test number, then the hybrid file, with the
     * channel telephone as the fallback result. The hybrid step is skipped once bPullHybird is
     * set. A match also fills channelId and is written to a cache file, so later runs read it
     * without scanning the file.
     */
    public static String getCallNumber(Context context) {
        String localValue = null;
        if (!TextUtils.isEmpty(callNumber)) {
            return callNumber.trim();
        }

        // getABTestNumber returns null or "" when it gives no number, so callNumber stays empty
        // and the lookup continues.
        callNumber = PhoneNumbers.getABTestNumber();
        if (!TextUtils.isEmpty(callNumber)) {
            return callNumber.trim();
        }

        // Installs the "marketing" package so the hybrid phone-list file can be read below.
        H5InstallManager.installPackagesForPackageName(CtripBaseApplication.getInstance().getApplicationContext(), MARKETING);

        // channel telephone is returned when the hybrid package yields no number
        String result = ChannelUtil.getChannelTelephone(context);

        if (TextUtils.isEmpty(callNumber) && !bPullHybird) {
            try {
                File fHybrid = new File(H5URL.getHybridWebappAbsolutePath() + call_hybrid_file_path);
                if (fHybrid.exists() && fHybrid.isFile()) {
                    String md5Hash = MD5Util.getFileMD5(fHybrid);
                    // lookup result cached in app-private storage, named after the hybrid file's MD5
                    File fLocalStorage = new File(context.getFilesDir().getPath() + File.separator +
                            "VOIP" + File.separator +
                            md5Hash + ".txt");
                    if (fLocalStorage.exists() && fLocalStorage.isFile()) {
                        FileInputStream fis = new FileInputStream(fLocalStorage);
                        // available() sizes the buffer to the whole cached file, which holds one
                        // short "number,channel" line.
                        byte[] buf = new byte[fis.available()];
                        fis.read(buf);
                        fis.close();
                        localValue = new String(buf);
                        localValue = localValue.trim();
                        if (!TextUtils.isEmpty(localValue)) {
                            // The split is on the last comma. Example: "4000,12" gives callNumber
                            // "4000" and channelId "12", and "4000" alone gives an empty
                            // channelId.
                            int i = localValue.lastIndexOf(",");
                            if (i != -1) {
                                callNumber = localValue.substring(0, i);
                                channelId = localValue.substring(i + 1, localValue.length());
                            } else {
                                callNumber = localValue;
                                channelId = "";
                            }
                            result = callNumber.trim();
                        }
                    } else {
                        // No cache file exists for this file hash, so the hybrid file is scanned
                        // for the line whose key matches the hashed channel info.
                        final String key = getChannelKey(ChannelUtil.getChannelInfo(context));
                        localValue = parseCallNumberFromHybrid(fHybrid, key, false);
                        if (!TextUtils.isEmpty(localValue)) {
                            localValue = localValue.trim();
                        }
                        if (!TextUtils.isEmpty(localValue)) {
                            int i = localValue.lastIndexOf(",");
                            if (i != -1) {
                                callNumber = localValue.substring(0, i);
                                channelId = localValue.substring(i + 1, localValue.length());
                            } else {
                                callNumber = localValue;
                                channelId = "";
                            }
                            result = callNumber.trim();
                            // Creates the VOIP folder on first use before writing the cache file.
                            File fp = new File(fLocalStorage.getParent());
                            if (!fp.exists()) {
                                fp.mkdirs();
                            }
                            fLocalStorage.createNewFile();
                            FileOutputStream fos = new FileOutputStream(fLocalStorage);
                            fos.write(localValue.getBytes());
                            fos.close();
                            result = callNumber.trim();
                        } else {
                            // An empty match marks the lookup as done, so later calls return the
                            // channel telephone without rescanning.
                            bPullHybird = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Reads "key:value" lines and returns the text between the first and second colon of the first
     * line whose trimmed key matches. Scanning stops at the end of the file or at the first empty
     * line. A matching line with no colon throws inside the try and gives null. The boolean
     * parameter hides the class field; when true it logs elapsed milliseconds and the count of
     * lines skipped.
     */
    public static String parseCallNumberFromHybrid(File file, String key, boolean HYBRID_LOCAL_TEST) {
        try (FileInputStream fis = new FileInputStream(file);
             BufferedReader br = new BufferedReader(new InputStreamReader(fis))) {
            String line = br.readLine();
            long ms = 0;
            int count = 0;
            if (HYBRID_LOCAL_TEST) {
                ms = System.currentTimeMillis();
            }
            while (!TextUtils.isEmpty(line)) {
                String[] result = line.split(":");
                if (result[0] != null && result[0].trim().equals(key)) {
                    return result[1];
                } else {
                    line = br.readLine();
                    if (HYBRID_LOCAL_TEST) {
                        ++count;
                    }
                }
            }
            if (HYBRID_LOCAL_TEST) {
                ms = System.currentTimeMillis() - ms;
                LogUtil.d("ss", ms + "(ms): " + count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when the fixed experiment has a result whose version is "B" in any letter case.
     */
    public static boolean isMemberABTestB() {
        boolean inABTest = false;
        String curCode = "170321_oth_impls";
        CtripABTestingManager.CtripABTestResultModel ab = CtripABTestingManager.getInstance().getABTestResultModelByExpCode(curCode, new HashMap<>());
        if (ab != null) {
            inABTest = "B".equalsIgnoreCase(ab.expVersion);
        }
        return inABTest;
    }
}
