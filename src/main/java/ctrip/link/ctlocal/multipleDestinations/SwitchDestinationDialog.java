/*
 * A full-screen dialog fragment that shows one city, passed in as arguments, and offers to switch
 * to it. Choosing switch saves that city and sends a City built from the arguments to the target
 * fragment with request code 1. The close button and the back key both store a flag for this city
 * id, together with the current result of getTimeValueDifference. onAttach supplies the context
 * that these click and key handlers use.
 */
package ctrip.link.ctlocal.multipleDestinations;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.multipleDestinations.model.City;
import ctrip.link.ctlocal.multipleDestinations.utils.MultiDestinationUtils;

public class SwitchDestinationDialog extends DialogFragment implements DialogInterface.OnKeyListener {
    private View mRootView;
    private Context context;
    private int cityId;
    private String cityName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeHolo);
        if (getArguments() != null) {
            // Both arguments are taken only if cityId is nonzero and cityName is present.
            // Otherwise cityId stays 0 and cityName stays null, and those defaults are what later
            // gets saved and reported.
            if (getArguments().getInt("cityId") != 0 && getArguments().getString("cityName") != null) {
                cityId = getArguments().getInt("cityId");
                cityName = getArguments().getString("cityName");
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.switch_destination_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        initView();
    }

    private void initView() {
        TextView currentDestination = ((TextView) mRootView.findViewById(R.id.current_destination));
        // When there is no name, the text from the layout is left in place.
        if (cityName != null)
            currentDestination.setText(cityName);
        mRootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiDestinationUtils.saveDialogFlagOfLocateCity(context, cityId + "", true, MultiDestinationUtils.getTimeValueDifference());
                dismiss();
            }
        });
        mRootView.findViewById(R.id.switch_destination).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiDestinationUtils.saveCityInfoThroughCityId(context, cityId + "");
                setResult();
                dismiss();
            }
        });
        // The key listener only records the flag; it does not stop the dialog from closing.
        getDialog().setOnKeyListener(this);
    }

    /**
     * Rebuilds the City from the dialog's own fields and looks up its English name by id. Nothing
     * is sent when there is no target fragment.
     */
    private void setResult() {
        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            City cityInfo = new City();
            cityInfo.setCityId(cityId);
            cityInfo.setCityName(cityName);
            cityInfo.setEnCityName(MultiDestinationUtils.getCityEnglishName(context, cityId));
            intent.putExtra("RESPONSE_CITY_INFO", cityInfo);
            getTargetFragment().onActivityResult(1, Activity.RESULT_OK, intent);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Returns false, so the back key still dismisses the dialog. The flag save runs once for each
     * back event, both key-down and key-up.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MultiDestinationUtils.saveDialogFlagOfLocateCity(context, cityId + "", true, MultiDestinationUtils.getTimeValueDifference());
        }
        return false;
    }
}
