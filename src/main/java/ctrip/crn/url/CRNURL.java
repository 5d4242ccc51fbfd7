package ctrip.crn.url;

import android.net.Uri;
import android.os.Environment;

import ctrip.android.view.h5.plugin.H5FilePath;
import ctrip.android.view.h5.url.H5URL;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A React Native page address: "/rn_xxx/_crn_config?CRNModuleName=App&CRNType=1" (an installed
 * package), an sdcard bundle path or an http(s) dev-server URL, all with the CRN query.
 */
public class CRNURL implements Serializable {
    public enum SourceType {
        Online, Sdcard, Assets, Package
    }

    public static final String CRN_MODULE_NAME_KEY = "CRNModuleName";
    public static final String CRN_TYPE_KEY = "CRNType";
    public static final String UNBUNDLE_FILE_NAME = "_crn_config";

    private String url;
    private HashMap<String, String> urlQuery = new HashMap<>();
    private boolean unbundle;
    public String initParams;

    public CRNURL(String url) {
        this.url = url == null ? "" : url.trim();
        int queryIndex = this.url.indexOf('?');
        if (queryIndex >= 0) {
            for (String pair : this.url.substring(queryIndex + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    urlQuery.put(pair.substring(0, eq), Uri.decode(pair.substring(eq + 1)));
                } else if (pair.length() > 0) {
                    urlQuery.put(pair, "");
                }
            }
        }
        initParams = urlQuery.get("initParams");
    }

    public static boolean isCRNURL(String url) {
        return url != null && url.contains(CRN_MODULE_NAME_KEY + "=") && url.contains(CRN_TYPE_KEY + "=1");
    }

    /**
     * The package ("rn_..." folder) a URL or a bundle file path belongs to, or null.
     */
    public static String getProductName(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int queryIndex = path.indexOf('?');
        if (queryIndex >= 0) {
            path = path.substring(0, queryIndex);
        }
        for (String segment : path.split("/")) {
            if (segment.toLowerCase().startsWith("rn_")) {
                return segment;
            }
        }
        return null;
    }

    public String getUrl() {
        return url;
    }

    public String getModuleName() {
        return urlQuery.get(CRN_MODULE_NAME_KEY);
    }

    public HashMap<String, String> getUrlQuery() {
        return urlQuery;
    }

    public SourceType getRnSourceType() {
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return SourceType.Online;
        }
        if (lower.startsWith("/sdcard") || url.startsWith(Environment.getExternalStorageDirectory().getPath())) {
            return SourceType.Sdcard;
        }
        if (lower.startsWith("assets://") || lower.startsWith("file:///android_asset/")) {
            return SourceType.Assets;
        }
        return SourceType.Package;
    }

    /** host:port of an online URL, else null. */
    public String getHostInfo() {
        if (getRnSourceType() != SourceType.Online) {
            return null;
        }
        Uri uri = Uri.parse(url);
        return uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost();
    }

    /** The file path of the page's bundle (a package page lives in the hybrid work folder). */
    public String getBundleFilePath() {
        String path = url;
        int queryIndex = path.indexOf('?');
        if (queryIndex >= 0) {
            path = path.substring(0, queryIndex);
        }
        if (getRnSourceType() == SourceType.Package) {
            String productName = H5FilePath.getSandboxNameByPageURL(url);
            if (productName == null) {
                return null;
            }
            String dir = H5URL.getHybridModuleDirectoryPath(productName);
            String rest = path.substring(path.indexOf(productName) + productName.length());
            if (rest.endsWith(UNBUNDLE_FILE_NAME) || rest.length() <= 1) {
                return dir + "main.js";
            }
            return dir + rest.substring(1);
        }
        return path;
    }

    /** A package that ships the "_crn_config" file is an unbundle package. */
    public void readUnbundleFlagIfNeed() {
        if (getRnSourceType() == SourceType.Package) {
            String productName = H5FilePath.getSandboxNameByPageURL(url);
            unbundle = productName != null
                    && new File(H5URL.getHybridModuleDirectoryPath(productName), UNBUNDLE_FILE_NAME).exists();
        }
    }

    public boolean isUnbundleURL() {
        return unbundle;
    }

    public boolean needShowWhiteNavBar() {
        return "white".equalsIgnoreCase(urlQuery.get("navbarstyle"));
    }

    public boolean needHideDefaultLoading() {
        return "yes".equalsIgnoreCase(urlQuery.get("hidedefaultloading"));
    }

    @Override
    public String toString() {
        return url;
    }
}
