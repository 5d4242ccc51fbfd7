/*
 * Describes one downloaded package that is waiting to be unpacked. It is built either from a
 * package model or from a string map whose keys match the field names. Two static helpers derive
 * local directory names by adding a suffix to the product name.
 */
package ctrip.android.view.h5.pkg;

import ctrip.android.view.h5.service.H5PackageModel;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;

public class H5DownloadedPackageModel {
    public String pkgURL;
    public String productName;
    public String localFileName;
    public int pkgDataVersion;
    public String pkgId;

    public H5DownloadedPackageModel() {
    }

    public H5DownloadedPackageModel(H5PackageModel packageModel) {
        this.pkgURL = packageModel.pkgURL;
        this.productName = packageModel.productName;
        this.pkgDataVersion = packageModel.pkgDataVersion;
        this.pkgId = packageModel.getPkgId();
        // The download name always comes from the product name, for example "hotel" gives
        // "hotel-bak". It is null when the product name is null or empty.
        this.localFileName = H5DownloadedPackageModel.localFileNameForDownload(packageModel.productName);
    }

    public H5DownloadedPackageModel(HashMap<String, String> jsonDataMap) {
        this.pkgURL = jsonDataMap.get("pkgURL");
        this.productName = jsonDataMap.get("productName");
        this.localFileName = jsonDataMap.get("localFileName");
        // Integer.parseInt throws NumberFormatException when the key is missing or not numeric, so
        // the map must hold a numeric pkgDataVersion.
        this.pkgDataVersion = Integer.parseInt(jsonDataMap.get("pkgDataVersion"));
        this.pkgId = jsonDataMap.get("pkgId");
    }

    public static String localFileNameForInUse(String productName) {
        if (StringUtil.emptyOrNull(productName)) {
            return null;
        }
        // For example "hotel" gives "hotel_In_Use"; an empty or null name gives null.
        return productName + "_In_Use";
    }

    public static String localFileNameForDownload(String productName) {
        if (StringUtil.emptyOrNull(productName)) {
            return null;
        }
        return productName + "-bak";
    }
}
