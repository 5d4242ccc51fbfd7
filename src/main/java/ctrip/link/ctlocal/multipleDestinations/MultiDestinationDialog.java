/*
 * A full-screen dialog fragment that reads a cached list of countries and their cities from a file
 * and shows it in a RecyclerView. When a city is tapped, it saves that city and passes it back to
 * the target fragment. The "from" argument chooses the mode. "click" marks the currently saved
 * city as selected and shows a close button. "forceUp" hides the close button, shows the more-city
 * text and consumes the back key. onAttach must store the context before onViewCreated calls
 * initView, because reading the cache and building the adapter both use it. If the cache read
 * returns null, no list, footer or key listener is set up.
 */
package ctrip.link.ctlocal.multipleDestinations;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.multipleDestinations.adapter.MultiDestinationAdapter;
import ctrip.link.ctlocal.multipleDestinations.model.City;
import ctrip.link.ctlocal.multipleDestinations.model.DestinationCountry;
import ctrip.link.ctlocal.multipleDestinations.utils.MultiDestinationUtils;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.SAVE;

import java.util.List;

public class MultiDestinationDialog  extends DialogFragment implements DialogInterface.OnKeyListener {
    private View mRootView;
    private Context context;
    /**
     * Mode taken from the "from" argument; it stays null when the argument is absent, and then
     * neither mode's handling applies.
     */
    private String type;
    private static final String TAG = "hsq";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeHolo);
        if (getArguments() != null) {
            if (getArguments().getString("from") != null) {
                type = getArguments().getString("from");
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.multi_destination_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        initView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Calls the target fragment's onActivityResult directly with request code 2 (the switch dialog
     * uses 1) and the chosen City under "RESPONSE_CITY_INFO". Without a target fragment, nothing
     * is reported.
     */
    private void setResult(City cityInfo) {
        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            intent.putExtra("RESPONSE_CITY_INFO", cityInfo);
            getTargetFragment().onActivityResult(2, Activity.RESULT_OK, intent);
        }
    }

    private void initView() {
        // Unchecked cast of the object stored under "MULTI_DESTINATION_CITY_LIST"; the code
        // assumes the file holds a List of DestinationCountry.
        List<DestinationCountry> cacheList = (List<DestinationCountry>) SAVE.readObjectFromFile(context, "MULTI_DESTINATION_CITY_LIST");
        if (cacheList != null) {
            // TextUtils.equals is null-safe, so a missing "from" argument simply matches neither
            // branch.
            if (TextUtils.equals(type, "click")) {
                resetCacheListWithCityInfo(cacheList);
            } else if (TextUtils.equals(type, "forceUp")) {
                // Only in this mode does onKey run, so the back key is consumed here and nowhere
                // else.
                getDialog().setOnKeyListener(this);
            }
            RecyclerView rv = ((RecyclerView) mRootView.findViewById(R.id.multi_destination_rv));
            MultiDestinationAdapter adapter = new MultiDestinationAdapter(cacheList, context);
            adapter.setOnItemClickListener(new MultiDestinationAdapter.OnItemClickListener() {
                @Override
                public void onClick(City cityInfo) {
                    MultiDestinationUtils.saveCityInfoThroughCityId(context, cityInfo.getCityId() + "");
                    setResult(cityInfo);
                    // Dismissed only after the result has been delivered, so the target receives
                    // the city while this fragment is still attached.
                    dismiss();
                    DdtLogUtil.e(TAG, "city_id_dialog=" + cityInfo.getCityId());
                }
            });
            rv.setAdapter(adapter);
            rv.setLayoutManager(new LinearLayoutManager(context));
            initFootView();
        }
    }

    /**
     * Clears the selected flag on every non-null city, then sets it only where both the id and the
     * name match the values saved under "CITY_ID" and "CITY_CHINESE_NAME". For example, city id 12
     * becomes "12" and must equal the stored string exactly. Null countries, null city lists and
     * null cities are skipped. Only the objects read into memory change; the cache file stays as
     * it was.
     */
    private void resetCacheListWithCityInfo(List<DestinationCountry> list) {
        if (list != null) {
            String cityId = SAVE.readStringFromFile(context, "CITY_ID");
            String cityName = SAVE.readStringFromFile(context, "CITY_CHINESE_NAME");
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null && list.get(i).getCities() != null) {
                    List<City> cities = list.get(i).getCities();
                    for (int j = 0; j < cities.size(); j++) {
                        if (cities.get(j) == null) {
                            continue;
                        }
                        cities.get(j).setSelected(false);
                        if (TextUtils.equals(cities.get(j).getCityId() + "", cityId) && TextUtils.equals(cities.get(j).getCityName(), cityName)) {
                            cities.get(j).setSelected(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty or unknown type leaves both footer views with the visibility set in the layout.
     */
    private void initFootView() {
        if (!TextUtils.isEmpty(type)) {
            TextView moreCity = ((TextView) mRootView.findViewById(R.id.multi_destination_more_city));
            ImageView close = ((ImageView) mRootView.findViewById(R.id.close_dialog));
            if ("forceUp".equals(type)) {
                moreCity.setVisibility(View.VISIBLE);
                close.setVisibility(View.GONE);
            } else if ("click".equals(type)) {
                moreCity.setVisibility(View.GONE);
                close.setVisibility(View.VISIBLE);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }
    }

    /**
     * Returns true for the back key so the dialog is not dismissed; this covers both the key-down
     * and the key-up event. All other keys pass through.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
