package ctrip.android.tour.im.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ctrip.android.tour.im.model.ChatMsgModel;

/**
 * The "more" panel of the old chat screens: one icon with its name per tool. A flagged tool
 * (nothing to act on, e.g. no leader to reward) is shown faded.
 */
public class ChatMsgGridAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<ChatMsgModel> list;

    public ChatMsgGridAdapter(Context context, List<ChatMsgModel> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout item = (LinearLayout) convertView;
        if (item == null) {
            item = new LinearLayout(mContext);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            int size = (int) (48 * mContext.getResources().getDisplayMetrics().density);
            item.addView(new ImageView(mContext), new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(mContext);
            name.setGravity(Gravity.CENTER);
            item.addView(name);
        }
        ChatMsgModel model = list.get(position);
        ImageView icon = (ImageView) item.getChildAt(0);
        TextView name = (TextView) item.getChildAt(1);
        icon.setImageResource(model.getDrawableRes());
        name.setText(model.getName());
        item.setAlpha(model.isFlag() ? 0.5f : 1.0f);
        return item;
    }
}
