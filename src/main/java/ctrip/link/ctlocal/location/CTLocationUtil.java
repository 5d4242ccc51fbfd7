package ctrip.link.ctlocal.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.io.IOException;

import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.link.ctlocal.config.LocalConfig;

/**
 * Location state shared by the location clients: the cached coordinate, address and city, the
 * region tests for a coordinate, and the reverse lookup coordinate → address and city, which asks
 * the gateway's locateCity service.
 */
public class CTLocationUtil {
    private static final String FAT_URL = "http://gateway-fat.example/restapi/soa2/13186/locateCity.json";
    private static final String UAT_URL = "https://gateway-uat.example/restapi/soa2/13186/locateCity.json";
    private static final String PRD_URL = "https://gateway.example/restapi/soa2/13186/locateCity.json";
    /** Fixes with a larger radius (metres) are not used. */
    private static final float MAX_USABLE_RADIUS = 2000f;
    private static final String SP_NAME = "ct_location";

    public interface LocationRequestCallback {
        /**
         * Either argument is null when the lookup gave no such result.
         */
        void onFinish(CTGeoAddress geoAddress, CTCtripCity ctripCity);
    }

    private static String sEnvType = "";
    private static String sHeadJson = "{}";
    private static boolean sLogEnable = false;
    private static CTCoordinate2D sCachedCoordinate;
    private static CTGeoAddress sCachedGeoAddress;
    private static CTCtripCity sCachedCtripCity;
    private static boolean sSysMockEnable = false;
    private static CTCoordinate2D sMockCoordinate;
    private static String sLastRequestTag;

    /**
     * envType "" for production, otherwise a test environment ("UAT"); headJson is the request
     * head sent with each lookup.
     */
    public static void setCtripCityParams(String envType, String headJson) {
        sEnvType = envType == null ? "" : envType;
        sHeadJson = headJson == null ? "{}" : headJson;
    }

    public static String getHeadJsonString() {
        return sHeadJson;
    }

    public static void setLogEnable(boolean enable) {
        sLogEnable = enable;
    }

    public static boolean isLogEnable() {
        return sLogEnable;
    }

    // ---------------------------------------------------------------- cache

    public static synchronized CTCoordinate2D getCachedCoordinate() {
        return sCachedCoordinate;
    }

    public static synchronized void setCachedCoordinate(CTCoordinate2D coordinate) {
        sCachedCoordinate = coordinate;
    }

    public static double getCachedLatitude() {
        CTCoordinate2D c = getCachedCoordinate();
        return c == null ? CTCoordinate2D.kInvalidLatitude : c.latitude;
    }

    public static double getCachedLongitude() {
        CTCoordinate2D c = getCachedCoordinate();
        return c == null ? CTCoordinate2D.kInvalidLongitude : c.longitude;
    }

    public static synchronized CTGeoAddress getCachedGeoAddress() {
        return sCachedGeoAddress;
    }

    public static synchronized void setCachedGeoAddress(CTGeoAddress geoAddress) {
        sCachedGeoAddress = geoAddress;
    }

    public static synchronized CTCtripCity getCachedCtripCity() {
        return sCachedCtripCity;
    }

    public static synchronized void setCachedCtripCity(CTCtripCity ctripCity) {
        sCachedCtripCity = ctripCity;
    }

    // ---------------------------------------------------------------- mock

    public static boolean getSysMockEnable() {
        return sSysMockEnable;
    }

    public static CTCoordinate2D getMockCoordinate() {
        return sMockCoordinate;
    }

    public static void setSysMockEnable(boolean enable) {
        sSysMockEnable = enable;
    }

    public static void setMockCoordinate(CTCoordinate2D coordinate) {
        sMockCoordinate = coordinate;
    }

    // ---------------------------------------------------------------- checks

    public static CTCoordinate2D getCoordinateFromLocation(BDLocation location) {
        CTCoordinate2D coordinate = new CTCoordinate2D(location.getLongitude(), location.getLatitude(), location.getRadius());
        coordinate.coordinateType = "wgs84".equalsIgnoreCase(location.getCoorType()) ? CTCoordinateType.WGS84 : CTCoordinateType.GCJ02;
        coordinate.provider = "baidu";
        return coordinate;
    }

    public static boolean isValidLocation(CTCoordinate2D coordinate) {
        return coordinate != null && isValidLocation(coordinate.latitude, coordinate.longitude);
    }

    public static boolean isValidLocation(double latitude, double longitude) {
        return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180
                && !(latitude == 0 && longitude == 0)
                && latitude != CTCoordinate2D.kInvalidLatitude && longitude != CTCoordinate2D.kInvalidLongitude;
    }

    public static boolean isLocationAccuracyUsable(float radius, Context context) {
        return radius > 0 && radius <= MAX_USABLE_RADIUS;
    }

    /**
     * Locating is possible once the app holds a location permission.
     */
    public static boolean isLocationFeatureEnabled(Context context) {
        return context != null
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * How many place ids a lookup may return; kept in preferences (default 5).
     */
    public static int getAndSetPlaceIdMaxCount(Context context) {
        int count = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt("placeIdMaxCount", 5);
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt("placeIdMaxCount", count).apply();
        return count;
    }

    private static boolean in(CTCoordinate2D c, double latMin, double latMax, double lonMin, double lonMax) {
        return c != null && c.latitude >= latMin && c.latitude <= latMax && c.longitude >= lonMin && c.longitude <= lonMax;
    }

    public static boolean isHongkongLocation(CTCoordinate2D c) {
        return in(c, 22.15, 22.57, 113.83, 114.44);
    }

    public static boolean isMacauLocation(CTCoordinate2D c) {
        return in(c, 22.10, 22.22, 113.52, 113.60);
    }

    public static boolean isTaiwanLocation(CTCoordinate2D c) {
        return in(c, 21.85, 25.35, 119.30, 122.10);
    }

    /**
     * China (mainland, Hong Kong, Macau, Taiwan), by rough boxes.
     */
    public static boolean isDemosticLocation(CTCoordinate2D c) {
        if (!isValidLocation(c)) {
            return false;
        }
        return in(c, 18.1, 53.6, 73.5, 135.1) || isHongkongLocation(c) || isMacauLocation(c) || isTaiwanLocation(c);
    }

    /** China outside Hong Kong, Macau and Taiwan. */
    public static boolean isMainlandLocation(CTCoordinate2D c) {
        return isDemosticLocation(c) && !isHongkongLocation(c) && !isMacauLocation(c) && !isTaiwanLocation(c);
    }

    /** Where the last coordinate lies; UNKNOWN before the first fix. */
    public static CTCountryType getCachedCountryType() {
        CTCoordinate2D c = getCachedCoordinate();
        if (!isValidLocation(c)) {
            return CTCountryType.UNKNOWN;
        }
        return isDemosticLocation(c) ? CTCountryType.Domestic : CTCountryType.OVERSEA;
    }

    public static CTHMTType getCachedHMTType() {
        CTCoordinate2D c = getCachedCoordinate();
        if (isHongkongLocation(c)) {
            return CTHMTType.HONGKONG;
        } else if (isMacauLocation(c)) {
            return CTHMTType.MACAU;
        } else if (isTaiwanLocation(c)) {
            return CTHMTType.TAIWAN;
        }
        return CTHMTType.NONE;
    }

    public static boolean isOverseaLocation(CTCoordinate2D c) {
        return isValidLocation(c) && !isDemosticLocation(c);
    }

    // ---------------------------------------------------------------- reverse lookup

    /**
     * Production ("" env type) uses the production gateway; a test env type uses the gateway of the
     * environment the app is set to, as the app's other services do.
     */
    private static String lookupUrl() {
        if ("".equals(sEnvType)) {
            return PRD_URL;
        }
        String env = LocalConfig.GetAppEnv();
        return "fat".equals(env) ? FAT_URL : ("uat".equals(env) ? UAT_URL : PRD_URL);
    }

    /**
     * Looks up the address and city of a coordinate; the callback runs on the HTTP thread.
     */
    public static void getCtripCityFromCoordinate(CTCoordinate2D coordinate, boolean needAddress, final LocationRequestCallback callback) {
        if (!isValidLocation(coordinate)) {
            if (callback != null) {
                callback.onFinish(null, null);
            }
            return;
        }
        String body;
        try {
            JSONObject request = new JSONObject();
            request.put("head", new JSONObject(sHeadJson));
            request.put("lat", coordinate.latitude);
            request.put("lon", coordinate.longitude);
            request.put("coordinateType", coordinate.coordinateType == CTCoordinateType.WGS84 ? "WGS84" : "GCJ02");
            request.put("needAddress", needAddress);
            body = request.toString();
        } catch (Exception e) {
            body = "{}";
        }
        sLastRequestTag = CtripHTTPClient.getNewClient().asyncPostWithTimeout(lookupUrl(), body, new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callback != null) {
                    callback.onFinish(null, null);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                CTGeoAddress address = null;
                CTCtripCity city = null;
                try {
                    JSONObject json = new JSONObject(new String(response.body().bytes(), "utf-8"));
                    JSONObject geo = json.optJSONObject("geoAddress");
                    if (geo != null) {
                        address = new CTGeoAddress();
                        address.detailAddress = geo.optString("detailAddress");
                    }
                    city = CTCtripCity.createV2(json.optJSONObject("ctripCity"));
                } catch (Exception e) {
                    LocationLogUtil.e(e.toString());
                }
                if (callback != null) {
                    callback.onFinish(address, city);
                }
            }
        }, 15000);
    }

    /**
     * Cancels the last lookup still running.
     */
    public static void getCtripCityFromCoordinateCancleSender() {
        final String tag = sLastRequestTag;
        if (tag != null) {
            sLastRequestTag = null;
            CtripHTTPClient.getNewClient().cancelRequest(tag);
        }
    }
}
