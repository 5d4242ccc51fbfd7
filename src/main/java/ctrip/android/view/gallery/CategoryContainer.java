package ctrip.android.view.gallery;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A horizontal row of category names; the selected one is highlighted and a tap selects another.
 */
public class CategoryContainer extends HorizontalScrollView {
    public interface OnCategoryChangeListener {
        void onCategoryChange(String categoryName, int index);
    }

    private final LinearLayout row;
    private OnCategoryChangeListener listener;

    public CategoryContainer(Context context) {
        this(context, null);
    }

    public CategoryContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setOnCategoryChangeListener(OnCategoryChangeListener listener) {
        this.listener = listener;
    }

    public void setCategorys(final ArrayList<String> categories, final int selectedIndex) {
        row.removeAllViews();
        if (categories == null) {
            return;
        }
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < categories.size(); i++) {
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setText(categories.get(i));
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(padding, padding / 2, padding, padding / 2);
            tv.setTextColor(i == selectedIndex ? Color.parseColor("#FF8A00") : Color.WHITE);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCategorys(categories, index);
                    if (listener != null) {
                        listener.onCategoryChange(categories.get(index), index);
                    }
                }
            });
            row.addView(tv);
        }
    }
}
