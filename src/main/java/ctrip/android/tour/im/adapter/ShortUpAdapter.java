/*
 * Shows quick-reply strings in a RecyclerView, numbering each from 1, so the first string appears
 * as "1:" followed by the string. Taps on a row's container are reported, with the row position,
 * to a MyItemClickListener.
 */
package ctrip.android.tour.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.tour.R;
import ctrip.android.tour.im.utils.MyItemClickListener;

import java.util.List;

/**
 * 快捷回复
 */
public class ShortUpAdapter extends RecyclerView.Adapter<ShortUpAdapter.MViewHolder> {

    private Context context;
    private List<String> listStr;
    private MyItemClickListener mItemClickListener;

    public ShortUpAdapter(Context context, List<String> listStr) {
        this.context = context;
        this.listStr = listStr;
    }

    @Override
    public int getItemCount() {
        return listStr.size();
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cttour_chat_shortup_item, parent,
                false);
        MViewHolder mViewHolder = new MViewHolder(view, mItemClickListener);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, int position) {
        holder.mTextView.setText((position + 1) + ":" + listStr.get(position));
    }

    /**
     * Each holder copies the listener when it is created, so this must be called before the
     * RecyclerView creates holders. Holders made earlier keep the old listener.
     */
    public void setOnItemClickListener(MyItemClickListener listener) {
        mItemClickListener = listener;
    }

    public class MViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTextView;
        private MyItemClickListener mListener;

        public MViewHolder(View view, MyItemClickListener listener) {
            super(view);
            mTextView = (TextView) view.findViewById(R.id.shortcut_str);
            this.mListener = listener;
            LinearLayout linear_item = (LinearLayout) view.findViewById(R.id.linear_item);
            linear_item.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getPosition gives the holder's position at the time of the tap, so it stays
                // correct after rows shift.
                mListener.onItemClick(v, getPosition());
            }
        }
    }
}
