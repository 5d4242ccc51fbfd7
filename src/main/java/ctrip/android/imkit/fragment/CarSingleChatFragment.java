/*
 * Single chat fragment that shows a row of tappable tips and stamps messages with a fixed biz
 * type. After the activity is created it fetches tip models. With a successful, non-empty result
 * it builds the row on the UI thread: it inflates the tip stub and adds one TextView for each tip
 * that has text. Tapping a tip fills the chat input with that tip's detail and puts the cursor at
 * the end. setMessageParams replaces the parent's handling and only sets the biz type.
 */
package ctrip.android.imkit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.imkit.R;
import ctrip.android.imkit.service.IMKitServiceManager;
import ctrip.android.imkit.utils.DensityUtils;
import ctrip.android.imkit.utils.ThreadUtils;
import ctrip.android.imkit.viewmodel.CarTipModel;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.service.CTChatMessage;

import java.util.List;

public class CarSingleChatFragment extends SingleChatFragment {

    private LinearLayout tipLayout;

    public static CarSingleChatFragment newInstance(Bundle args) {
        CarSingleChatFragment fragment = new CarSingleChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IMKitServiceManager.getCarTips(new CTChatResultCallBack<List<CarTipModel>>() {
            @Override
            public void onResult(CTChatResultCallBack.ErrorCode errorCode, final List<CarTipModel> carTipModels, Exception e) {
                // On failure, or with a null or empty list, the screen gets no tips.
                if (errorCode == CTChatResultCallBack.ErrorCode.SUCCESS && carTipModels != null && carTipModels.size() > 0) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initTipLayout(carTipModels);
                        }
                    });
                }
            }
        });
    }

    private void initTipLayout(List<CarTipModel> carTipModels) {
        // The stub is inflated only while it is still in the layout. The tip layout lookup works
        // either way, and tips are appended, so a repeat call adds another set.
        ViewStub viewStub = (ViewStub) $(getView(), R.id.chat_tips_stub);
        if (viewStub != null) {
            viewStub.inflate();
        }
        tipLayout = (LinearLayout)$(getView(), R.id.chat_car_tip_layout);
        if (tipLayout != null) {
            for (CarTipModel model : carTipModels) {
                TextView textView = generateTextView(model);
                // Models without tip text yield null and are skipped.
                if (textView != null) {
                    tipLayout.addView(textView);
                }
            }
        }
    }

    private TextView generateTextView(final CarTipModel model) {
        TextView textView = null;
        // A null model or empty tip text produces no view.
        if (model != null && !TextUtils.isEmpty(model.tip)) {
            textView = new TextView(getContext());
            textView.setTextAppearance(getContext(), R.style.chat_text_14_666666);
            textView.setGravity(Gravity.CENTER);
            textView.setMaxLines(1);
            textView.setIncludeFontPadding(false);
            textView.setBackgroundResource(R.drawable.imkit_car_tip_selector);
            // The width wraps the text and the height fills the row. The 8dp left gap is converted
            // to pixels for the screen density.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.leftMargin = DensityUtils.dp2px(getContext(), 8);
            textView.setLayoutParams(params);
            textView.setText(model.tip);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the selection to the detail length puts the cursor after the
                    // inserted text. For example, a 12-character detail leaves the cursor at index
                    // 12.
                    chat_input.setText(model.detail);
                    chat_input.setSelection(model.detail.length());
                }
            });
        }
        return textView;
    }

    @Override
    public void setMessageParams(CTChatMessage iMessage) {
        // Does not call the parent method. A null message is ignored, and any other gets the fixed
        // biz type string "108".
        if (iMessage != null) {
            iMessage.setBizType("108");
        }
    }
}
