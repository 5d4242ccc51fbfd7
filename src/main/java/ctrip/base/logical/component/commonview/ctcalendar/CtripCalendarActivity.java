package ctrip.base.logical.component.commonview.ctcalendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.base.logical.model.exchangeModel.CtripCalendarModel;
import ctrip.foundation.util.LogUtil;

/** Hosts the calendar page class the CtripCalendarModel names. */
public class CtripCalendarActivity extends CtripBaseActivityV2 {
    public static final String KEY_BUILDER = "CtripCalendarModel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(View.generateViewId());
        setContentView(content);
        if (savedInstanceState != null) {
            return;
        }
        CtripCalendarModel.CalendarSelectExchangeModelBuilder builder =
                (CtripCalendarModel.CalendarSelectExchangeModelBuilder) getIntent().getSerializableExtra(KEY_BUILDER);
        if (builder == null) {
            finish();
            return;
        }
        try {
            Class<?> pageClass = builder.calendarFragment != null ? builder.calendarFragment : CtripCalendarViewForSingle.class;
            Fragment page = (Fragment) pageClass.newInstance();
            Bundle args = new Bundle();
            args.putSerializable(KEY_BUILDER, builder);
            page.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(content.getId(), page, "calendar").commit();
        } catch (Exception e) {
            LogUtil.e("CtripCalendarActivity", "cannot open calendar page", e);
            finish();
        }
    }
}
