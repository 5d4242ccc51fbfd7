package ctrip.android.test;

import ctrip.android.crunner.performance.utils.NetFlowUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.CtripTime;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Measures the traffic the app uses while it is in the background: every 5 s, when no screen of
 * the app is in front, the traffic since the last sample is recorded; stopping the session posts
 * the samples as a "BACK_FLOW" report.
 */
public class CollectBackFlowPerformance {
    private static CollectBackFlowPerformance instance;
    private ScheduledThreadPoolExecutor executor;
    private JSONArray flowDataArray = new JSONArray();

    public static synchronized CollectBackFlowPerformance getInstance() {
        if (instance == null) {
            instance = new CollectBackFlowPerformance();
        }
        return instance;
    }

    public synchronized void collectPerformanceData(boolean startCollect) {
        if (startCollect) {
            if (executor != null) {
                return;
            }
            flowDataArray = new JSONArray();
            NetFlowUtil.initNetValue();
            executor = new ScheduledThreadPoolExecutor(1);
            executor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    sample();
                }
            }, 5, 5, TimeUnit.SECONDS);
        } else {
            if (executor != null) {
                executor.shutdown();
                executor = null;
            }
            post();
        }
    }

    private synchronized void sample() {
        try {
            boolean background = CtripBaseApplication.getInstance().getCurrentActivity() == null;
            if (background) {
                JSONObject data = new JSONObject();
                data.put("time", DateUtil.getCalendarStrBySimpleDateFormat(CtripTime.getCurrentCalendar(), 2));
                data.put("uploadTraffic", NetFlowUtil.get_t_add_mobile() + NetFlowUtil.get_t_add_wifi());
                data.put("downloadTraffic", NetFlowUtil.get_r_add_mobile() + NetFlowUtil.get_r_add_wifi());
                flowDataArray.put(data);
            }
            NetFlowUtil.initNetValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void post() {
        if (flowDataArray.length() == 0) {
            return;
        }
        try {
            JSONObject report = new JSONObject();
            report.put("phonePlatform", "ANDROID");
            report.put("testType", "BACK_FLOW");
            report.put("timestamp", DateUtil.getCalendarStrBySimpleDateFormat(CtripTime.getCurrentCalendar(), 2));
            report.put("data", flowDataArray);
            CtripPerformanceTestManager.getInstance().sendPerformanceData(report);
        } catch (Exception e) {
            e.printStackTrace();
        }
        flowDataArray = new JSONArray();
    }
}
