/*
 * A dial-pad fragment shown during a VoIP call. Each of the twelve keys sends its label text to
 * VoIPSipManager as DTMF, and the fragment shows the manager's accumulated DTMF string with a text
 * size that shrinks as the string grows. The hang-up, back and delete buttons call the manager or
 * remove the fragment. updateCallingStatus and updateCallTime read the current status and duration
 * from the manager. Both use views found in onCreateView, so they must not run before it.
 */
package ctrip.android.call.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ctrip.android.call.R;
import ctrip.android.call.manager.CtripCallLogManager;
import ctrip.android.call.voip.VoIPSipManager;
import ctrip.android.fragment.CtripBaseFragmentV2;
import ctrip.foundation.util.StringUtil;

/**
 * 通话拨打界面
 */
public class CtripDialFragment extends CtripBaseFragmentV2 implements View.OnClickListener {
    private TextView mUserInputTxt;
    private TextView mDurationTxt;
    private View mDeleteBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the returned view becomes the fragment's view.
        View popView = View.inflate(getActivity(), R.layout.fragment_dial_view, null);
        mDeleteBtn = popView.findViewById(R.id.delete_input_btn);
        popView.findViewById(R.id.go_back_btn).setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        popView.findViewById(R.id.hungup_btn).setOnClickListener(this);
        popView.findViewById(R.id.num_0).setOnClickListener(this);
        popView.findViewById(R.id.num_1).setOnClickListener(this);
        popView.findViewById(R.id.num_2).setOnClickListener(this);
        popView.findViewById(R.id.num_3).setOnClickListener(this);
        popView.findViewById(R.id.num_4).setOnClickListener(this);
        popView.findViewById(R.id.num_5).setOnClickListener(this);
        popView.findViewById(R.id.num_6).setOnClickListener(this);
        popView.findViewById(R.id.num_7).setOnClickListener(this);
        popView.findViewById(R.id.num_8).setOnClickListener(this);
        popView.findViewById(R.id.num_9).setOnClickListener(this);
        // num_10 and num_11 go through the same path as the digit keys; whatever label they carry
        // is sent.
        popView.findViewById(R.id.num_10).setOnClickListener(this);
        popView.findViewById(R.id.num_11).setOnClickListener(this);
        mUserInputTxt = (TextView) popView.findViewById(R.id.user_input_txt);
        mDurationTxt = (TextView) popView.findViewById(R.id.call_duration_txt);
        // Cleared first; the status refresh below fills both fields again.
        mUserInputTxt.setText("");
        mDurationTxt.setText("");
        // The first refresh uses the manager's current status; the method is public so the same
        // code can refresh later.
        updateCallingStatus(VoIPSipManager.getCalltatus());
        updateCallTime();
        CtripCallLogManager.logMetrics("o_im_voip_dial");
        return popView;
    }

    /**
     * 更新状态（拨号、拨号成功等相关状态）
     */
    public void updateCallingStatus(VoIPSipManager.CallStatus status) {
        // The delete button is shown only when the manager holds a non-empty DTMF string.
        String dtmfInput = VoIPSipManager.instance().getDtmf();

        if (!TextUtils.isEmpty(dtmfInput)) {
            mUserInputTxt.setText(dtmfInput);
            mDeleteBtn.setVisibility(View.VISIBLE);
        } else {
            mDeleteBtn.setVisibility(View.GONE);
        }

        // Every case, including default, replaces the input text, so a DTMF string set above is
        // overwritten by the status label; only the delete button's visibility remains.
        switch (status) {
            case NONE:
            case CALLING:
            case CONNECTING:
                mUserInputTxt.setText("正在呼叫...");
                mDurationTxt.setVisibility(View.INVISIBLE);
                break;
            case TALKING:
                mUserInputTxt.setText("通话中...");
                mDurationTxt.setVisibility(View.VISIBLE);
                break;
            // FINISHED keeps whatever duration visibility the previous status set.
            case FINISHED:
                mUserInputTxt.setText("通话结束");
                break;
            // Any status not listed above shows the failure label.
            default:
                mUserInputTxt.setText("呼叫失败");
                break;
        }


    }

    /**
     * 更改时间 VoIPSipManager.instance().getCallDuration()
     */
    public void updateCallTime() {
        //判断 通话时间显示
        int time = VoIPSipManager.instance().getCallDuration();
        // The "%s" format passes the getTalkTime result through unchanged.
        mDurationTxt.setText(String.format("%s", StringUtil.getTalkTime(time)));
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.num_0 || i == R.id.num_1 || i == R.id.num_2 || i == R.id.num_3 || i == R.id.num_4 || i == R.id.num_5 || i == R.id.num_6 || i == R.id.num_7
                || i == R.id.num_8 || i == R.id.num_9 || i == R.id.num_10 || i == R.id.num_11) {
            try {
                // Key buttons are treated as TextViews, and the label is the tone sent; a key
                // labelled 5 sends "5". Any exception in this block is caught and ignored.
                TextView textView = (TextView) v;
                String phoneNum = textView.getText().toString();
                VoIPSipManager.instance().sendDTMF(phoneNum);
                // Shows the manager's whole DTMF string, not only the key just pressed.
                mUserInputTxt.setText(VoIPSipManager.instance().getDtmf());
                mDeleteBtn.setVisibility(View.VISIBLE);
                //字体大小随着输入增加变小
                String voipNum = mUserInputTxt.getText().toString();
                int num = 0;
                if (!TextUtils.isEmpty(voipNum)) {
                    num = voipNum.length();
                }
                // Size steps by length: 18 or fewer characters are normal, 19 to 25 are smaller,
                // and more than 25 use the minimum; a 20-character string gets the smaller size.
                if (num <= 18) {
                    mUserInputTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.input_text_normal));
                } else if (num > 18 && num <= 25) {
                    mUserInputTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.input_text_smaller));
                } else {
                    mUserInputTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.input_text_min));
                }
            } catch (Exception e) {
            }
        } else if (i == R.id.hungup_btn) {
            // The hang-up request goes to the manager; this fragment stays in place.
            VoIPSipManager.instance().hangupCall();
            CtripCallLogManager.logMetrics("o_im_voip_dial_hungup");
        } else if (i == R.id.go_back_btn) {
            if (getActivity().getSupportFragmentManager() != null) {
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state.
                getActivity().getSupportFragmentManager().beginTransaction().remove(CtripDialFragment.this).commitAllowingStateLoss();
            }
        } else if (i == R.id.delete_input_btn) {
            // The manager edits its DTMF string; the text then shows what is left.
            VoIPSipManager.instance().deleteDTMFStr();
            mUserInputTxt.setText(VoIPSipManager.instance().getDtmf());
            updateCallTime();
        }
    }

}
