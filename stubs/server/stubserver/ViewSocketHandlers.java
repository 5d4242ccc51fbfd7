// Stand-in for the hybrid package service of the app's socket server (view part): the package list.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ctrip.business.CtripBusinessBean;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Service 95100307 (and the older 95100304): the hybrid/RN packages of view.json "h5Packages" that are newer than
 * what the app reports (per product in the request list: its shipped or newest downloaded package id; else by data
 * version). Each package file is a zip built from
 * the entry's "files" ({@link #packageContent}) and signed SHA256withRSA with "packageSigningKey"; an entry marked
 * "tampered" gets the signature of other content, so the app must refuse it.
 */
public class ViewSocketHandlers {
  static final String PART = "view";

  public static void register(SocketService service) {
    SocketService.Handler handler = (code, request, head, data) -> packageList(request, data);
    service.register("95100304", "ctrip.android.view.h5.service.H5PackageServiceRequest",
        "ctrip.android.view.h5.service.H5PackageServiceResponse", handler);
    service.register("95100307", "ctrip.android.view.h5.service.H5PackageServiceRequestV2",
        "ctrip.android.view.h5.service.H5PackageServiceResponse", handler);
  }

  static CtripBusinessBean packageList(CtripBusinessBean request, StubData data) throws Exception {
    JSONObject req = (JSONObject) JSON.toJSON(request);
    int dataVersion = req.getIntValue("dataVersion");
    JSONArray asked = req.getJSONArray("requestList");
    JSONArray result = new JSONArray();
    for (Object o : data.array(PART, "h5Packages")) {
      JSONObject pkg = (JSONObject) o;
      if (isNewer(pkg, asked, dataVersion)) {
        result.add(describe(pkg, data));
      }
    }
    Class<?> responseClass = Class.forName("ctrip.android.view.h5.service.H5PackageServiceResponse");
    return (CtripBusinessBean) SocketService.bean(new JSONObject().fluentPut("hybridPackageModels", result), responseClass);
  }

  private static boolean isNewer(JSONObject pkg, JSONArray asked, int dataVersion) {
    if (asked != null) {
      for (Object a : asked) {
        JSONObject item = (JSONObject) a;
        if (pkg.getString("productName").equals(item.getString("productName"))) {
          return pkg.getIntValue("packageInfoID")
              > Math.max(item.getIntValue("packageInfoID"), item.getIntValue("newestPackageInfoID"));
        }
      }
    }
    return pkg.getIntValue("pkgDataVersion") > dataVersion;
  }

  /** The list entry the app gets: the data fields plus url, size and signature of the built file. */
  static JSONObject describe(JSONObject pkg, StubData data) throws Exception {
    byte[] content = packageContent(pkg);
    JSONObject model = new JSONObject(true);
    for (String key : new String[] {"productId", "productName", "productNameCN", "priorityLevel", "pkgDataVersion",
        "pkgType", "pkgDescription", "isForce", "pkgId", "packageInfoID", "increFlag"}) {
      model.put(key, pkg.get(key));
    }
    model.put("pkgURL", data.part(PART).getString("packageHost") + fileName(pkg));
    model.put("pkgSize", content.length);
    byte[] signed = pkg.getBooleanValue("tampered")
        ? "#tampered".getBytes(StandardCharsets.UTF_8) : content;
    model.put("signCode", sign(signed, data.part(PART).getString("packageSigningKey")));
    return model;
  }

  static String fileName(JSONObject pkg) {
    return pkg.getString("productName") + "_" + pkg.getString("packageInfoID") + ".pkg";
  }

  /**
   * The package file: a zip archive (the app tells zip from 7z by the "PK" header) of the entry's "files". Hybrid and
   * RN packages unpack into the app's package folder, so their files sit under "&lt;productName&gt;/"; a hot fix is
   * the archive itself. Entry times are fixed so the bytes (and their signature) are the same on every call.
   */
  static byte[] packageContent(JSONObject pkg) throws Exception {
    String folder = "Hotfix".equalsIgnoreCase(pkg.getString("pkgType")) ? "" : pkg.getString("productName") + "/";
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      for (Map.Entry<String, Object> file : new TreeMap<>(pkg.getJSONObject("files")).entrySet()) {
        ZipEntry entry = new ZipEntry(folder + file.getKey());
        entry.setTime(1577836800000L);
        zip.putNextEntry(entry);
        zip.write(String.valueOf(file.getValue()).getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
      }
    }
    return bytes.toByteArray();
  }

  static String sign(byte[] content, String pkcs8Base64) throws Exception {
    PrivateKey key = KeyFactory.getInstance("RSA")
        .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pkcs8Base64)));
    Signature signature = Signature.getInstance("SHA256withRSA");
    signature.initSign(key);
    signature.update(content);
    return Base64.getEncoder().encodeToString(signature.sign());
  }
}
