/*
 * Displays a row of linked scroll wheels built from JSON data and reports the selected row of each
 * wheel when confirm is pressed. Callers store raw and sort JSON with setWheelDataJSON and then
 * call updatePickerView. A background thread parses that data into adapters keyed by a mark key,
 * and the UI thread then builds one wheel per component. Each wheel's adapter is found from the
 * previous wheel's mark key and selected row id, so changing one wheel re-targets every wheel
 * after it. Parse or build failures reach the callback as a cancel.
 */
package ctrip.android.view.wheel;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.view.wheel.lib.WheelAdapter;
import ctrip.base.core.util.ThreadUtils;
import ctrip.business.R;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Expects to be inflated from a layout that contains the title, tips, content, cancel and confirm
 * views. onFinishInflate looks them up by id, and the constructors do nothing beyond super.
 */
public class WheelPickerView extends LinearLayout implements View.OnClickListener{

    private TextView mPickerTitle;
    private TextView mPickerTips;

    private LinearLayout mPickerContent;
    private OnWheelPickerCallback mOnWheelPickerCallback;

    private JSONObject mRawDataJSON;
    private JSONObject mSortDataJSON;

    private WheelModelManager.WheelDataModel mWheelDataModel;
    /**
     * Keys come from WheelModelManager.getMarkKey(parent mark key, parent row id). The worker
     * thread replaces the whole map, and the wheel-building and selection code reads it on the UI
     * thread.
     */
    private HashMap<String,WheelDataAdapter> mWheelAdapterMap = new HashMap<>();

    /**
     * Kept in component order, so a wheel's position here equals the index stored in its tag.
     */
    private List<NumberPickerView2> mPickerViewList = new ArrayList<>();

    public WheelPickerView(Context context) {
        super(context);
    }

    public WheelPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WheelPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        mPickerTitle = (TextView) findViewById(R.id.picker_view_title);
        mPickerTips = (TextView) findViewById(R.id.picker_tips_text);
        mPickerContent = (LinearLayout) findViewById(R.id.picker_content);

        // Both buttons must exist in the inflated layout, or these calls throw.
        findViewById(R.id.picker_cancel_btn).setOnClickListener(this);
        findViewById(R.id.picker_confirm_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.picker_cancel_btn){
            if (mOnWheelPickerCallback != null){
                mOnWheelPickerCallback.onWheelPickerCancel();
            }
        } else if (vId == R.id.picker_confirm_btn){
            if (mOnWheelPickerCallback != null){
                // With no wheels built, confirm passes null rather than an empty map.
                if (mPickerViewList == null || mPickerViewList.isEmpty()){
                    mOnWheelPickerCallback.onWheelPickerSuccess(null);
                } else {
                    // Each entry maps the selected row's combIndex, as a string, to its rid. For
                    // example, rows with combIndex 0 and 1 and rids "a" and "b" give
                    // {"0":"a","1":"b"}. Rows sharing a combIndex overwrite each other, and the
                    // later wheel wins.
                    HashMap<String,String> resultMap = new HashMap<>();
                    for (int i = 0; i < mPickerViewList.size(); i++) {
                        int curIndex = mPickerViewList.get(i).getCurrentItem();
                        WheelAdapter adapter = mPickerViewList.get(i).getAdapter();
                        if (adapter != null){
                            // Every adapter set on these wheels is a WheelDataAdapter, which makes
                            // the cast hold.
                            WheelModelManager.WheelRowModel rowModel = ((WheelDataAdapter) adapter).getItem(curIndex);
                            if (rowModel != null){
                                resultMap.put(String.valueOf(rowModel.combIndex),rowModel.rid);
                            }
                        }
                    }
                    mOnWheelPickerCallback.onWheelPickerSuccess(resultMap);
                }
            }
        }
    }

    public void setOnWheelPickerCallback(OnWheelPickerCallback onWheelPickerCallback) {
        this.mOnWheelPickerCallback = onWheelPickerCallback;
    }

    /**
     * Only stores the data. Nothing is rebuilt until updatePickerView runs.
     */
    public void setWheelDataJSON(JSONObject rawDataJSON, JSONObject sortDataJSON) {
        this.mRawDataJSON = rawDataJSON;
        this.mSortDataJSON = sortDataJSON;
    }

    /**
     * Posts to the UI thread because it is called from the worker thread as well as from the UI
     * runnable. Failures are reported through onWheelPickerCancel.
     */
    private void callbackFail(){
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnWheelPickerCallback != null){
                    mOnWheelPickerCallback.onWheelPickerCancel();
                }
            }
        });
    }

    private void updatePickerViewUI(){
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               try{
                   // Clearing both the list and the views keeps repeated builds from stacking
                   // wheels.
                   mPickerViewList.clear();
                   if (mPickerContent != null){
                       mPickerContent.removeAllViews();
                   }
                   bindTextModelToView(mPickerTitle,mWheelDataModel.title);
                   bindTextModelToView(mPickerTips,mWheelDataModel.tip);
                   boolean isTitleHide = false;
                   // Order matters here. Wheel i looks up its adapter from wheel i-1's adapter,
                   // which the previous iteration has already set.
                   for (int i = 0; i < mWheelDataModel.comps.size(); i++) {
                       View view = View.inflate(getContext(), R.layout.common_wheel_single_view, null);
                       NumberPickerView2 pickerView = (NumberPickerView2) view.findViewById(R.id.picker_wheel);
                       TextView titleView = (TextView) view.findViewById(R.id.picker_item_title);
                       WheelModelManager.WheelItemModel itemModel = mWheelDataModel.comps.get(i);

                       //如果第一个标题为空，则所有标题都隐藏
                       if (i == 0 && (itemModel.title == null || TextUtils.isEmpty(itemModel.title.text))){
                           isTitleHide = true;
                       }
                       if (isTitleHide){
                           titleView.setVisibility(GONE);
                       }else {
                           titleView.setVisibility(VISIBLE);
                           bindTextModelToView(titleView,itemModel.title);
                       }

                       LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
                       layoutParams.gravity = Gravity.CENTER;
                       // A flex of zero or less becomes weight 1. For example, flexes 2 and 0
                       // split the width 2:1.
                       layoutParams.weight = itemModel.flex <= 0 ? 1 : itemModel.flex;
                       view.setLayoutParams(layoutParams);
                       mPickerViewList.add(pickerView);
                       mPickerContent.addView(view);
                       // The tag holds the wheel index, which the selection listener reads back.
                       pickerView.setTag(i);
                       pickerView.setWrapSelectorWheel(false);
                       pickerView.setOnItemSelectedListener(new NumberPickerView2.OnItemSelectedListener() {
                           @Override
                           public void onItemSelected(NumberPickerView2 pickerView, int index) {
                               // Walks every wheel after the changed one. For each, it looks up
                               // the adapter for (previous mark key, previous rid). If a different
                               // adapter is found, it swaps it in, moves to its default index, and
                               // carries that adapter's showId forward. Otherwise it keeps the
                               // current adapter and carries its selected rid. For example,
                               // choosing rid "x" on wheel 0 puts the adapter at key(mark0,"x") on
                               // wheel 1, and wheel 2 then uses that adapter's mark key and
                               // showId.
                               int curWheel = (int) pickerView.getTag();
                               WheelDataAdapter frontAdapter = (WheelDataAdapter) pickerView.getAdapter();
                               String frontRId = frontAdapter.getItem(index).rid;
                               String frontMarkKey = frontAdapter.markKey;

                               for (int oth = curWheel + 1; oth < mPickerViewList.size(); oth++) {
                                   NumberPickerView2 nextpickerView = mPickerViewList.get(oth);
                                   WheelDataAdapter nextDataAdateper = (WheelDataAdapter) nextpickerView.getAdapter();

                                   String mapKey = WheelModelManager.getMarkKey(frontMarkKey, frontRId);

                                   WheelDataAdapter newDataAdapter = mWheelAdapterMap.get(mapKey);

                                   if (newDataAdapter != null && newDataAdapter != nextDataAdateper) {
                                       nextpickerView.setAdapter(newDataAdapter);
                                       nextpickerView.setCurrentItem(newDataAdapter.showIDIndex);
                                       frontRId = newDataAdapter.showId;
                                       frontMarkKey = newDataAdapter.markKey;
                                   } else {
                                       frontRId = nextDataAdateper.getItem(nextpickerView.getCurrentItem()).rid;
                                       frontMarkKey = nextDataAdateper.markKey;
                                   }
                               }
                           }
                       });

                       WheelDataAdapter adapter;
                       if (i == 0) {
                           // The first wheel always takes the root adapter, stored under FIRST_KEY
                           // with an empty id.
                           adapter = mWheelAdapterMap.get(WheelModelManager.getMarkKey(WheelModelManager.FIRST_KEY, ""));
                       } else {
                           NumberPickerView2 frontpickerView = mPickerViewList.get(i - 1);
                           WheelDataAdapter frontpickerViewAdapter = (WheelDataAdapter) frontpickerView.getAdapter();
                           String frontKey = frontpickerViewAdapter.markKey;
                           String frontShowId = frontpickerViewAdapter.showId;
                           adapter = mWheelAdapterMap.get(WheelModelManager.getMarkKey(frontKey, frontShowId));
                       }
                       pickerView.setAdapter(adapter);
                       // If no adapter exists for the key, this line throws. The catch below turns
                       // that into a cancel callback.
                       pickerView.setCurrentItem(adapter.showIDIndex);
                   }

                   HashMap<String,String> map = new HashMap<String,String>();
                   // Logged only after every wheel has been built without an exception.
                   map.put("type","2");
                   LogUtil.logMetrics("100602",0,map);
               }catch (Throwable ex){
                   ex.printStackTrace();
                   callbackFail();
               }
            }
        });
    }

    public void updatePickerView(){
        // Old wheel views are removed on the calling thread. The worker builds a new adapter map
        // and the wheel list is rebuilt on the UI thread.
        if (mPickerContent != null){
            mPickerContent.removeAllViews();
        }
        // Parsing and sorting run on a new thread. Results reach the views only through
        // updatePickerViewUI, which posts its work to the UI thread.
        new Thread(){
            @Override
            public void run() {
                try {
                    final HashMap<String,WheelDataAdapter> adapterMap = new HashMap<>();

                    // With no raw data, the picker reports a cancel and builds nothing.
                    if (mRawDataJSON == null){
                        callbackFail();
                        return;
                    }
                    // Assigned on the worker thread and read later by the UI runnable.
                    mWheelDataModel = WheelModelManager.parseWheelData(mRawDataJSON.toString());

                    if (mWheelDataModel == null){
                        callbackFail();
                        return;
                    }

                    HashMap<String, List<WheelModelManager.WheelRowModel>> wheelResultMap
                            = WheelModelManager.getSortWheelRowData(mWheelDataModel,mSortDataJSON);

                    // An empty sorted map or an empty component list both end in a cancel.
                    if (wheelResultMap == null || wheelResultMap.isEmpty()
                            || mWheelDataModel.comps == null || mWheelDataModel.comps.isEmpty()
                            ){
                        callbackFail();
                        return;
                    }
                    for (Map.Entry<String, List<WheelModelManager.WheelRowModel>> entry : wheelResultMap.entrySet()) {
                        List<WheelModelManager.WheelRowModel> rowModelList = entry.getValue();
                        WheelDataAdapter adapter = new WheelDataAdapter(rowModelList);
                        String showId = null;
                        int showIdIndex = 0;
                        // The first row's the_showId names the default row, and its index is found
                        // by matching rid; with no match the index stays 0. showId is then
                        // replaced by that row's rid. For example, with rids ["a","b","c"] and
                        // the_showId "b", the result is index 1 and showId "b". With the_showId
                        // "z", it is index 0 and showId "a".
                        if (rowModelList != null && !rowModelList.isEmpty()) {
                            showId = rowModelList.get(0).the_showId;
                            if (!TextUtils.isEmpty(showId)) {
                                for (int i = 0; i < rowModelList.size(); i++) {
                                    if (rowModelList.get(i) != null &&  showId.equals(rowModelList.get(i).rid)) {
                                        showIdIndex = i;
                                        break;
                                    }
                                }
                            }
                            if (rowModelList.get(showIdIndex) != null) {
                                showId = rowModelList.get(showIdIndex).rid;
                            }
                        }
                        adapter.markKey = entry.getKey();
                        adapter.showId = showId;
                        adapter.showIDIndex = showIdIndex;
                        adapterMap.put(entry.getKey(), adapter);
                    }
                    // The map is swapped in only after it is complete, so a failure partway
                    // through leaves the previous map in place.
                    mWheelAdapterMap = adapterMap;
                }catch (Throwable ex){
                    ex.printStackTrace();
                    callbackFail();
                    return;
                }
                // Reached only on success, because every failure path returns first.
                updatePickerViewUI();
            }
        }.start();

    }

    /**
     * Does nothing for a null view or model. An unparsable color is caught, and the view keeps its
     * previous color. A fontSize of zero or less keeps the current size; otherwise setTextSize
     * applies it in sp.
     */
    private void bindTextModelToView(TextView textView, WheelModelManager.WheelTextModel textModel){
        if (textView != null && textModel != null){
            textView.setText(textModel.text);
            try{
                textView.setTextColor(Color.parseColor(textModel.textColor));
            }catch (Throwable ex){
                ex.printStackTrace();
            }
            if (textModel.fontSize > 0){
                textView.setTextSize(textModel.fontSize);
            }
        }
    }

    /**
     * Wraps one sorted row list. markKey is its own key in the adapter map, and showId and
     * showIDIndex give the default selection used whenever the adapter is shown.
     */
    private static class WheelDataAdapter implements WheelAdapter {

        List<WheelModelManager.WheelRowModel> dataList;
        String markKey;
        String showId;
        int showIDIndex = 0;

        public WheelDataAdapter(List<WheelModelManager.WheelRowModel> data) {
            dataList = data;
        }

        @Override
        public int getItemsCount() {
            return dataList.size();
        }

        @Override
        public WheelModelManager.WheelRowModel getItem(int index) {
            // Delegates straight to the list, so an index outside 0 to getItemsCount() - 1 throws.
            return dataList.get(index);
        }

        @Override
        public int indexOf(Object o) {
            return dataList.indexOf(o);
        }
    }
}
