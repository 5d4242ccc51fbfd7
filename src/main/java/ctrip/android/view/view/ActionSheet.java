package ctrip.android.view.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu sliding up from the bottom: one row per item and a cancel row.
 */
public class ActionSheet extends Dialog {
    public interface MenuListener {
        void onItemSelected(int position, String item);

        void onCancel();
    }

    private final List<String> items = new ArrayList<>();
    private MenuListener menuListener;
    private final LinearLayout content;

    public ActionSheet(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.parseColor("#F0F0F0"));
        setContentView(content);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (menuListener != null) {
                    menuListener.onCancel();
                }
            }
        });
    }

    public ActionSheet addMenuItem(String item) {
        items.add(item);
        return this;
    }

    public void setMenuListener(MenuListener listener) {
        menuListener = listener;
    }

    @Override
    public void show() {
        content.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            content.addView(makeRow(items.get(i), Color.parseColor("#333333"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (menuListener != null) {
                        menuListener.onItemSelected(position, items.get(position));
                    }
                }
            }));
        }
        content.addView(makeRow("取消", Color.parseColor("#099FDE"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        }));
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        super.show();
    }

    private TextView makeRow(String text, int color, View.OnClickListener listener) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(Color.WHITE);
        int padding = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        tv.setPadding(0, padding, 0, padding);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = 1;
        tv.setLayoutParams(lp);
        tv.setOnClickListener(listener);
        return tv;
    }
}
