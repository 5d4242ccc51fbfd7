package ctrip.business.comm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Picks the server address of a request from the config source: the test or special address in those
 * environments, otherwise the business's IP list ordered by the last measured connect time.
 */
public class SocketFactory {
    private static final SocketFactory instance = new SocketFactory();
    /** Connect time per IP in ms; unreachable IPs get Float.MAX_VALUE. */
    private final ConcurrentHashMap<String, Float> weights = new ConcurrentHashMap<String, Float>();

    public static SocketFactory getInstance() {
        return instance;
    }

    private static CommConfig.ICommConfigSource source() {
        return CommConfig.getInstance().getCommConfigSource();
    }

    /** Candidate addresses for a service code, best first; each is {ip, port}. */
    public ArrayList<Object[]> getServerAddresses(String businessCode, boolean shortConn) {
        ArrayList<Object[]> list = new ArrayList<Object[]>();
        CommConfig.ICommConfigSource source = source();
        if (source == null) {
            return list;
        }
        CommConfig.EnvTypeEnum env = source.getCurrentEnvType();
        if (env == CommConfig.EnvTypeEnum.ENV_TYPE_TEST) {
            list.add(new Object[]{source.getTestIP(businessCode), source.getTestPort(businessCode)});
        } else if (env == CommConfig.EnvTypeEnum.ENV_TYPE_SPESCIAL) {
            list.add(new Object[]{source.getSpecialIP(businessCode), source.getSpecialPort(businessCode)});
        } else {
            ArrayList<String> ips = source.getServerIPList(businessCode);
            ArrayList<String> sorted = ips == null ? new ArrayList<String>() : new ArrayList<String>(ips);
            if (sorted.isEmpty()) {
                sorted.add(source.getDefaultServerIP());
            }
            Collections.sort(sorted, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return Float.compare(weightOf(a), weightOf(b));
                }
            });
            int port = shortConn ? source.getHotShortPort() : source.getLongPort();
            for (String ip : sorted) {
                list.add(new Object[]{ip, port});
            }
        }
        return list;
    }

    private float weightOf(String ip) {
        Float w = weights.get(ip);
        return w == null ? Float.MAX_VALUE / 2 : w;
    }

    /** Measures the connect time to every production IP in the background (production only). */
    public void refreshIPWeightByPing() {
        final CommConfig.ICommConfigSource source = source();
        if (source == null || source.getCurrentEnvType() != CommConfig.EnvTypeEnum.ENV_TYPE_PRODUCT) {
            return;
        }
        final ArrayList<String> ips = source.getAllServerIPList();
        final int port = source.getLongPort();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                for (String ip : ips) {
                    float ms = HostPinger.ping(ip, port);
                    weights.put(ip, ms < 0 ? Float.MAX_VALUE : ms);
                }
            }
        }, "refreshIPWeightByPing");
        t.setDaemon(true);
        t.start();
    }
}
