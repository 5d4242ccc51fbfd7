/*
 * Grid adapter for one page of emoji items. updateEmojis copies a page's items into its own list,
 * and getView inflates a fresh item view per position. That view shows a delete icon for code -1
 * and the emoji text otherwise.
 */
package ctrip.android.imkit.widget.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.imkit.R;
import ctrip.android.imlib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends BaseAdapter {
    private List<EmojiItemInfo> emojicons;
    private Context mContext;

    public EmojiAdapter(Context context) {
        mContext = context;
        emojicons = new ArrayList<>();
    }

    public void updateEmojis(List<EmojiItemInfo> emojicons) {
        // A null or empty list is ignored, so the previous items stay displayed.
        if (emojicons != null && emojicons.size() > 0) {
            this.emojicons.clear();
            // Copied rather than kept, so later changes to the caller's list do not affect the
            // grid.
            this.emojicons.addAll(emojicons);
            EmojiAdapter.this.notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        return emojicons.size();
    }

    @Override
    public Object getItem(int position) {
        return emojicons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, since items carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // convertView is not reused, so every call inflates a new item view.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.chat_emoji_item, null);
        holder = new ViewHolder();
        holder.textview = itemView.findViewById(R.id.tv_emoji_item);
        holder.imageView = itemView.findViewById(R.id.iv_emoji_delete);

        LogUtils.d("emoji info, position = " + position + "; info = " + emojicons.get(position).toString());

        // -1 shows the backspace icon and hides the text. Any other code shows its value as text.
        if (emojicons.get(position).getCode() == -1) {
            holder.textview.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageResource(R.drawable.imkit_common_sym_keyboard_delete);
        } else {
            holder.imageView.setVisibility(View.GONE);
            holder.textview.setVisibility(View.VISIBLE);
            holder.textview.setText(emojicons.get(position).getValue());
        }

        return itemView;
    }

    static class ViewHolder {
        public static TextView textview;
        public static ImageView imageView;
    }
}
