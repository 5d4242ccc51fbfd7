/*
 * Lists places in a RecyclerView with at most one marked selected, tracked in currentSelected.
 * setData swaps in a list and picks the selection by index, optionally redrawing and notifying the
 * listener with selected set to true. Tapping a row notifies the listener with selected set to
 * false, and updateSelection moves the mark. Rows match the selection through equals, which
 * POIInfo does not override, so only the very same object shows as selected.
 */
package ctrip.android.imkit.location;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.imkit.R;

import java.util.ArrayList;
import java.util.List;

public class POIListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<POIInfo> poiListInfos;
    public POIInfo currentSelected;
    private POIClickListener poiClickListener;

    public void setPoiClickListener(POIClickListener poiClickListener) {
		this.poiClickListener = poiClickListener;
    }

    public interface POIClickListener{
        void onClick(POIInfo poi,boolean selected);
    }

    public POIListAdapter(Context context){
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 设置数据
     * @param dataList 数据集合
     * @param selectIndex 选择位置索引
     * @param shouldNotifyData 是否需要刷新列表
     * @param doSelectedCallback 是否触发选中回调
     *
     */
    public void setData(List<POIInfo> dataList,int selectIndex,boolean shouldNotifyData ,boolean doSelectedCallback){
        // A null list becomes an empty one; otherwise the caller's list is kept and read directly.
        this.poiListInfos = dataList == null? new ArrayList<POIInfo>() : dataList;
        if(poiListInfos != null){
            // An index outside the list clears the selection, so index 3 in a three-item list, or
            // -1, gives null.
            currentSelected = selectIndex >= 0 && selectIndex < poiListInfos.size() ? poiListInfos.get(selectIndex) : null;
        }else{
            currentSelected = null;
        }
        if(shouldNotifyData && poiListInfos != null){
            notifyDataSetChanged();
        }

        if(doSelectedCallback){
			// The listener must be set beforehand; it receives true and may receive a null
			// selection.
			poiClickListener.onClick(currentSelected,doSelectedCallback);

        }
    }

    /**
     * 更新选择位置
     */
    public void updateSelection(POIInfo updateSelection){
        currentSelected = updateSelection;
        // Redraws every row so both the old and the new selected rows update.
        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
    public void clearData(){
		poiListInfos = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * 获取数据
     */
    public List<POIInfo> getData(){
        // Returns the held list itself, not a copy.
        return this.poiListInfos;
    }

    @Override
    public POIListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.imkit_item_location_poi,parent,false);
        return new POIListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        POIInfo info = poiListInfos.get(position);
        ((POIListViewHolder)holder).onBind(info,info.equals(currentSelected),poiClickListener);
    }

    @Override
    public int getItemCount() {
        // Zero until setData or clearData supplies a list.
        return poiListInfos== null ? 0 : poiListInfos.size();
    }

    static class POIListViewHolder extends RecyclerView.ViewHolder{

        private TextView poiName;
        private TextView poiDetail;
        private ImageView poiSelected;
        public POIListViewHolder(View itemView) {
            super(itemView);
            poiName = (TextView) itemView.findViewById(R.id.poi_name);
            poiDetail =(TextView) itemView.findViewById(R.id.poi_detail);
            poiSelected = (ImageView) itemView.findViewById(R.id.poi_select);
        }

        /**
         * Rows are recycled, so each bind sets the subtitle and check visibility both ways and
         * replaces the click listener with one bound to this item.
         */
        public void onBind(final POIInfo info, boolean isSelected, final POIClickListener listener){
            this.poiName.setText(info.title);
            if(TextUtils.isEmpty(info.subTitle)){
                poiDetail.setVisibility(View.GONE);
            }else{
                poiDetail.setText(info.subTitle);
                poiDetail.setVisibility(View.VISIBLE);
            }
            if(isSelected){
                poiSelected.setVisibility(View.VISIBLE);
            }else{
                poiSelected.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
						// Row taps pass false, unlike the callback from setData.
						listener.onClick(info,false);
                    }
                }
            });
        }

    }
}
