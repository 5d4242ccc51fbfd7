/*
 * A RecyclerView adapter that shows one row per DestinationCountry: a country label above a grid
 * of city TextViews built in code, four to a row. Missing or empty data clears the label or the
 * grid, because view holders are reused. Tapping a city saves it through MultiDestinationUtils and
 * then hands it to the listener. setOnItemClickListener must be called before any tap, because the
 * click handler calls the listener without checking it.
 */
package ctrip.link.ctlocal.multipleDestinations.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.tour.im.utils.CommonUtil;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.multipleDestinations.model.City;
import ctrip.link.ctlocal.multipleDestinations.model.DestinationCountry;
import ctrip.link.ctlocal.multipleDestinations.utils.MultiDestinationUtils;

import java.util.List;

public class MultiDestinationAdapter extends RecyclerView.Adapter {
    private List<DestinationCountry> list;
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClick(City cityInfo);
    }

    public MultiDestinationAdapter(List<DestinationCountry> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MultiDestinationViewHolder(inflater.inflate(R.layout.multi_destination_rv_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MultiDestinationViewHolder vh = ((MultiDestinationViewHolder) viewHolder);
        // The text is reset to empty so that a reused holder does not keep an earlier country's
        // name.
        if (isValidCountry(list, position)) {
            vh.country.setText(list.get(position).getCountry().getCountryName());
        } else {
            vh.country.setText("");
        }
        if (isValidCities(list, position)) {
            constructSubListLinearLayout(list.get(position).getCities(), vh.cityLayout);
        } else {
            vh.cityLayout.removeAllViews();
        }
    }

    /**
     * Removes existing views first, because the holder may still contain cells from an earlier
     * binding.
     */
    private void constructSubListLinearLayout(final List<City> cities, LinearLayout cityLayout) {
        cityLayout.removeAllViews();


        final int countColumns = 4;
        // Rounds up so a partial last row is still built; for example, 10 cities give ceil(2.5) =
        // 3 rows of 4, 4 and 2.
        int countRows = (int) Math.ceil(cities.size() / ((double) countColumns));
        // Cell width is the screen width minus dp2px(100), divided among four columns. If
        // getScreenWidth returns 1080 and dp2px returns 300, each cell gets 780 / 4 = 195.
        final int tvWidth = (CommonUtil.getScreenWidth(context) - CommonUtil.dp2px(context, 100)) / countColumns;
        final int tvHeight = CommonUtil.dp2px(context, 30.67f);
        final int tvMarginRight = CommonUtil.dp2px(context, 9.33f);
        final int tvMarginTop = CommonUtil.dp2px(context, 9.67f);
        int current = 0;// current element index
        // One LayoutParams instance is shared by every cell; it adds only top and right margins.
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(tvWidth, tvHeight);
        tvParams.setMargins(0, tvMarginTop, tvMarginRight, 0);
        for (int i = 0; i < countRows; i++) {
            LinearLayout innerLinear = new LinearLayout(context);
            innerLinear.setOrientation(LinearLayout.HORIZONTAL);
            // Stops when current reaches the end of the list, so the last row can hold fewer than
            // four cells.
            for (int j = 0; j < countColumns && current != cities.size(); j++) {
                TextView tv = new TextView(context);
                // Each city is read without a null check, so the list is expected to contain no
                // null entries.
                final City cityInfo = cities.get(current);
                setTextViewParams(tv, cityInfo.getCityName());
                if (cities.get(current).isSelected()) {
                    tv.setSelected(true);
                } else
                    tv.setSelected(false);
                // The tag is the city's index within this country's list.
                tv.setTag(current);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Saves the city before calling the listener, so the stored id is already
                        // up to date when the listener runs.
                        MultiDestinationUtils.saveCityInfoThroughCityId(context, cityInfo.getCityId() + "");
                        listener.onClick(cityInfo);
                    }
                });
                current++;
                innerLinear.addView(tv, tvParams);
            }
            cityLayout.addView(innerLinear);
        }
    }

    private void setTextViewParams(TextView tv, String content) {
        tv.setText(content);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.rgb(17, 17, 17));
        // The color state list from this resource is applied after the plain rgb color and takes
        // its place, so the text color follows the selected state set above.
        tv.setTextColor(context.getResources().getColorStateList(R.color.cttour_handinhand_textview_color));
        tv.setTextSize(13);
        tv.setBackgroundResource(R.drawable.multi_destination_selector_tv);
        // These FrameLayout params are replaced by the shared tvParams when the cell is added to
        // its row.
        tv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setFocusable(true);
        tv.setSingleLine(true);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    static class MultiDestinationViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cityLayout;
        TextView country;

        public MultiDestinationViewHolder(View itemView) {
            super(itemView);
            cityLayout = ((LinearLayout) itemView.findViewById(R.id.city_list));
            country = ((TextView) itemView.findViewById(R.id.country));
        }
    }

    /**
     * The row counts as valid only when the item, its country and a non-empty country name are all
     * present.
     */
    private boolean isValidCountry(List<DestinationCountry> list, int position) {
        return (list.get(position) != null && list.get(position).getCountry() != null && !TextUtils.isEmpty(list.get(position).getCountry().getCountryName()));
    }

    /**
     * The row counts as valid only when the item has a non-null, non-empty city list.
     */
    private boolean isValidCities(List<DestinationCountry> list, int position) {
        return list.get(position) != null && list.get(position).getCities() != null && list.get(position).getCities().size() != 0;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
