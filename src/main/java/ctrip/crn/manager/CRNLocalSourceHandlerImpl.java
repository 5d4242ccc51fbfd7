/*
 * Resolves a drawable name to a resource id by trying a fixed set of module package names one
 * after another. The constructor fills a static, shared map from module key to package name the
 * first time any instance is created. Later instances reuse that map. resolveResourceId then asks
 * the Resources of the given Context for a drawable of that name in each package and returns the
 * first id found.
 */
package ctrip.crn.manager;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.facebook.react.views.imagehelper.CRNLocalSourceHandler;

import java.util.Iterator;

public class CRNLocalSourceHandlerImpl implements CRNLocalSourceHandler {
    /**
     * Static, and filled only on the first construction, so every instance searches the same
     * packages.
     */
    private static ArrayMap<String, String> RES_MODULE_CONFIG;

    public CRNLocalSourceHandlerImpl() {
        // The null check keeps later constructions from rebuilding the map.
        if (RES_MODULE_CONFIG == null) {
            RES_MODULE_CONFIG = new ArrayMap<>();
            RES_MODULE_CONFIG.put("main", "ctrip.android.view");
            RES_MODULE_CONFIG.put("publicproduct", "ctrip.android.publicproduct");
            RES_MODULE_CONFIG.put("flight", "ctrip.android.flight");
            RES_MODULE_CONFIG.put("flightdispatch", "ctrip.android.flight.dispatch");
            RES_MODULE_CONFIG.put("flightusecar", "ctrip.android.flight.usecar");
            RES_MODULE_CONFIG.put("flightpassenger", "ctrip.android.flight.passenger");
            RES_MODULE_CONFIG.put("hotel", "ctrip.android.hotel");
            RES_MODULE_CONFIG.put("hotelcomment", "ctrip.android.hotel.comment");
            RES_MODULE_CONFIG.put("hotelpassenger", "ctrip.android.hotel.passenger");
            RES_MODULE_CONFIG.put("hotelmap", "ctrip.android.hotel.map");
            RES_MODULE_CONFIG.put("hotelorder", "ctrip.android.hotel.order");
            RES_MODULE_CONFIG.put("hoteldetail", "ctrip.android.hotel.detail");
            RES_MODULE_CONFIG.put("hoteltool", "ctrip.android.hotel.tool");
            RES_MODULE_CONFIG.put("destination", "ctrip.android.destination");
            RES_MODULE_CONFIG.put("destinationschedule", "ctrip.android.destination.schedule");
            RES_MODULE_CONFIG.put("destinationstrategy", "ctrip.android.destination.strategy");
            RES_MODULE_CONFIG.put("qrcode", "ctrip.android.qrcode");
            RES_MODULE_CONFIG.put("myctrip", "ctrip.android.myctrip");
            RES_MODULE_CONFIG.put("login", "ctrip.android.login");
            RES_MODULE_CONFIG.put("schedule", "ctrip.android.schedule");
            RES_MODULE_CONFIG.put("schedulejan", "ctrip.android.schedule.jan");
            RES_MODULE_CONFIG.put("train", "ctrip.android.train");
            RES_MODULE_CONFIG.put("trainpart", "ctrip.android.train.part");
            RES_MODULE_CONFIG.put("search", "ctrip.android.search");
            RES_MODULE_CONFIG.put("voice", "ctrip.android.voice");
            RES_MODULE_CONFIG.put("call", "ctrip.android.call");
            RES_MODULE_CONFIG.put("chat", "ctrip.android.chat");  // 聊天
            RES_MODULE_CONFIG.put("pay", "ctrip.android.pay");
            RES_MODULE_CONFIG.put("translator", "ctrip.android.translator");
            RES_MODULE_CONFIG.put("webdav", "ctrip.android.webdav");
            RES_MODULE_CONFIG.put("customerservice", "ctrip.android.customerservice");
            RES_MODULE_CONFIG.put("tour", "ctrip.android.tour");
            RES_MODULE_CONFIG.put("debug", "ctrip.android.debug");
            RES_MODULE_CONFIG.put("crn", "ctrip.android.reactnative");
        }
    }

    @Override
    public int resolveResourceId(Context context, String path) {
        int id = 0;

        // ArrayMap iterates in the order of its key hashes, not the order of insertion. If two
        // packages both define the same drawable name, which one wins follows that order.
        Iterator iterator = RES_MODULE_CONFIG.values().iterator();

        while (iterator.hasNext()) {
            String pack = (String) iterator.next();
            // getIdentifier returns 0 when the name is not found in the package. The loop goes on
            // until some package answers with a non-zero id.
            id = context.getResources().getIdentifier(path, "drawable", pack);
            if (id != 0) {
                break;
            }
        }

        // Returns 0 when no listed package has the drawable, which leaves the caller to handle the
        // miss.
        return id;
    }
}
