package ctrip.android.tour.im.ui.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter of a ChatRecyclerView: rows inflated from one layout; with pull-to-refresh enabled,
 * position 0 is the refresh header (RecyclerViewHeader) and the data starts at position 1.
 */
public abstract class ChatRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = -1;
    private static final int TYPE_ITEM = 0;

    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onItemSubViewClick(View view, int position);
    }

    protected Context mContext;
    private List<T> dataList;
    private final int itemLayout;
    private final boolean pullEnable;
    private RecyclerViewHeader header;

    public ChatRecyclerViewAdapter(List<T> dataList, int itemLayout, boolean pullEnable, Context context) {
        this.dataList = dataList;
        this.itemLayout = itemLayout;
        this.pullEnable = pullEnable;
        this.mContext = context;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    public boolean isPullEnable() {
        return pullEnable;
    }

    /** The refresh header, once it is made (null without pull-to-refresh). */
    public RecyclerViewHeader getHeader() {
        return header;
    }

    public abstract RecyclerView.ViewHolder setItemViewHolder(View itemView);

    public abstract void initItemView(RecyclerView.ViewHolder holder, int position, T entity);

    @Override
    public int getItemViewType(int position) {
        return pullEnable && position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            if (header == null) {
                header = new RecyclerViewHeader(parent.getContext());
            }
            return new RecyclerView.ViewHolder(header) {
            };
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return setItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        int index = pullEnable ? position - 1 : position;
        initItemView(holder, position, dataList.get(index));
    }

    @Override
    public int getItemCount() {
        return (dataList == null ? 0 : dataList.size()) + (pullEnable ? 1 : 0);
    }
}
