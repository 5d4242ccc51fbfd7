package ctrip.android.view.history;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ctrip.android.view.history.services.GetBrowserHistoryEvent;
import ctrip.base.core.eventbus.CtripEventBus;

/**
 * Shows the browsing history delivered by a {@link GetBrowserHistoryEvent} while it is open.
 */
public class HistoryDialog extends Dialog {
    private final ArrayAdapter<String> adapter;

    public HistoryDialog(Context context) {
        super(context);
        setTitle("浏览历史");
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        setContentView(listView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CtripEventBus.register(this);
    }

    @Override
    protected void onStop() {
        CtripEventBus.unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBrowserHistory(GetBrowserHistoryEvent event) {
        adapter.clear();
        if (event != null && event.success && event.historyList != null) {
            adapter.addAll(event.historyList);
        }
        adapter.notifyDataSetChanged();
    }
}
