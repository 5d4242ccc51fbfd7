package ctrip.android.view.h5.debug;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import ctrip.base.abtest.CtripABTestingManager;
import ctrip.business.cache.ApplicationCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the AB tests the app has received: code, version and result of each.
 */
public class ABTestingListSettingActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("ABTest");
        List<String> rows = new ArrayList<>();
        Object cached = ApplicationCache.getInstance().get(ApplicationCache.ApplicationCacheEnum.cachedABTestExpModel);
        if (cached instanceof List) {
            for (Object o : (List<?>) cached) {
                if (o instanceof CtripABTestingManager.CtripABTestResultModel) {
                    CtripABTestingManager.CtripABTestResultModel m = (CtripABTestingManager.CtripABTestResultModel) o;
                    rows.add(m.expCode + "  version:" + m.expVersion + "  result:" + m.expResult);
                }
            }
        }
        if (rows.isEmpty()) {
            rows.add("暂无ABTest数据");
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
