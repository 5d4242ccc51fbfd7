/*
 * Test screen for the performance helpers. onCreate calls NetFlowUtil.initNetValue, shows a toast
 * saying whether RootUtil reports root, and starts a worker thread that copies logcat lines into
 * the log. onShowTest takes a View, the shape Android uses for layout click handlers, and samples
 * CPU, battery, memory and network-flow values. The initNetValue call in onCreate always runs
 * before any onShowTest call reads the NetFlowUtil counters.
 */
package ctrip.android.testview;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import ctrip.android.crunner.R;
import ctrip.android.crunner.log.logcat.LogcatReader;
import ctrip.android.crunner.log.logcat.LogcatReaderLoader;
import ctrip.android.crunner.performance.utils.BatteryUtil;
import ctrip.android.crunner.performance.utils.CpuUtil;
import ctrip.android.crunner.performance.utils.MemoryUtil;
import ctrip.android.crunner.performance.utils.NetFlowUtil;
import ctrip.android.crunner.utils.RootUtil;

public class MainActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        NetFlowUtil.initNetValue();

        Toast.makeText(MainActivity.this, RootUtil.isRoot() ? "Rooted" : "Not Rooted", Toast.LENGTH_LONG).show();

        // Dump the first 100 logcat lines in the background
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    LogcatReaderLoader loader = LogcatReaderLoader.create(getApplicationContext(), true);
                    LogcatReader reader = loader.loadReader();
                    // The post-decrement test runs the body exactly 100 times: i=100 passes and
                    // becomes 99, and so on down to i=1, which passes and becomes 0; the check at
                    // 0 then stops the loop.
                    int i = 100;
                    while (i-- != 0)
                    {
                        String line = reader.readLine();
                        Log.e("line", line);
                        // The 200 ms pause between reads means the 100 lines take at least 20
                        // seconds.
                        Thread.sleep(200);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void onShowTest(View view)
    {
        CpuUtil cpuUtil = new CpuUtil();
        CpuUtil.getMyProcessCpuUsage();
        BatteryUtil.getBatteryInfo();
        // Shifting right by 10 divides the byte counts by 1024 to give KiB, e.g. 8388608 >> 10 =
        // 8192.
        Log.d("zhiji_memory", (Runtime.getRuntime().totalMemory()>>10) +"  "+(Runtime.getRuntime().freeMemory()>>10));
        MemoryUtil.getNativeHeap();
        MemoryUtil.getDalvikHeap();
        MemoryUtil.getPrivDirty(this);

        NetFlowUtil.get_r_add_mobile();
        NetFlowUtil.get_t_add_mobile();
        NetFlowUtil.get_r_add_wifi();
        NetFlowUtil.get_t_add_wifi();
    }

    /**
     * Plain holder pairing an app's display name with its package name.
     */
    public static class AppInfo
    {
        public String appName;
        public String packageName;
    }

}
