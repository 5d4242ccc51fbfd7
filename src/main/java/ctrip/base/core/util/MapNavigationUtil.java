package ctrip.base.core.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ctrip.base.logical.util.map.CtripLatLng;

/**
 * Route to a place: offers the map apps that can navigate there (and a web map) in a dialog and
 * opens the chosen one with the origin and the destination ("mGeoLatStr"/"mGeoLongStr" in the
 * bundle, in the given datum).
 */
public class MapNavigationUtil {
    private final Context context;

    private MapNavigationUtil(Context context) {
        this.context = context;
    }

    public static MapNavigationUtil getInstance(Context context) {
        return new MapNavigationUtil(context);
    }

    public void popMapNavigationDialog(String originLon, String originLat, String originName, Bundle coords,
                                       String destName, CtripLatLng.CTLatLngType type) {
        if (context == null || coords == null) {
            return;
        }
        final String lat = coords.getString("mGeoLatStr", "");
        final String lng = coords.getString("mGeoLongStr", "");
        final List<String> names = new ArrayList<String>();
        final List<Intent> intents = new ArrayList<Intent>();
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng
                + (destName == null || destName.isEmpty() ? "" : "(" + Uri.encode(destName) + ")")));
        if (geo.resolveActivity(context.getPackageManager()) != null) {
            names.add("地图应用");
            intents.add(geo);
        }
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.example/dir/?origin=" + originLat + ","
                + originLon + "&destination=" + lat + "," + lng + "&datum=" + type));
        names.add("网页地图");
        intents.add(web);
        new AlertDialog.Builder(context).setTitle("选择导航方式")
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = intents.get(which);
                        if (!(context instanceof android.app.Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            CommonUtil.showToast("无法打开导航");
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }
}
