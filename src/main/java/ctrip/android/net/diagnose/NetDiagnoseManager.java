package ctrip.android.net.diagnose;

import android.content.Context;
import android.net.Uri;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import ctrip.android.net.diagnose.LDNetDiagnoUtils.LDNetUtil;
import ctrip.foundation.util.LogUtil;

/**
 * Network diagnosis: for a URL it checks that a network is connected and resolves the host (the
 * proxy's host when the device goes through an HTTP proxy, which then resolves the target),
 * then reports the result as the metric "o_net_diagnose" through the listener.
 */
public class NetDiagnoseManager {
    public interface DiagoseLogListener {
        void logMetrics(String metricName, Double value, Map<String, Object> tags);
    }

    private static final NetDiagnoseManager INSTANCE = new NetDiagnoseManager();
    private Context context;
    private DiagoseLogListener listener;
    private boolean enableDiagnose = false;
    private boolean isDebugger = false;

    public static NetDiagnoseManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, DiagoseLogListener listener) {
        this.context = context == null ? null : context.getApplicationContext();
        this.listener = listener;
    }

    public void setEnableDiagnose(boolean enable) {
        this.enableDiagnose = enable;
    }

    public void setIsDebugger(boolean debugger) {
        this.isDebugger = debugger;
    }

    public void startNetDiagnose(final String url) {
        if (!enableDiagnose || context == null || url == null) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                diagnose(url);
            }
        }, "NetDiagnose");
        t.setDaemon(true);
        t.start();
    }

    private void diagnose(String url) {
        Map<String, Object> tags = new HashMap<String, Object>();
        String host = Uri.parse(url).getHost();
        String proxyHost = System.getProperty(url.startsWith("https") ? "https.proxyHost" : "http.proxyHost");
        if (proxyHost != null && proxyHost.length() > 0) {
            tags.put("proxy", proxyHost);
            host = proxyHost;
        }
        tags.put("url", url);
        boolean connected = LDNetUtil.isNetworkConnected(context);
        tags.put("connected", String.valueOf(connected));
        double ok = 0;
        if (connected && host != null) {
            Map<String, Object> dns = LDNetUtil.getDomainIp(host);
            InetAddress[] addresses = (InetAddress[]) dns.get("remoteInet");
            tags.put("dnsTime", dns.get("useTime"));
            StringBuilder ips = new StringBuilder();
            if (addresses != null) {
                for (InetAddress a : addresses) {
                    if (ips.length() > 0) {
                        ips.append(',');
                    }
                    ips.append(a.getHostAddress());
                }
                ok = 1;
            }
            tags.put("ips", ips.toString());
        }
        if (isDebugger) {
            LogUtil.d("NetDiagnose", tags.toString());
        }
        if (listener != null) {
            listener.logMetrics("o_net_diagnose", ok, tags);
        }
    }
}
