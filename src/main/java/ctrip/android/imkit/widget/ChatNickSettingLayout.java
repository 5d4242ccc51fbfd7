/*
 * Shows a nickname setup panel with an edit box prefilled with the first suggested nickname, up to
 * two rows of tappable suggestion tags, and submit, refresh, close and clear controls.
 * showNickGuideUI binds the child views and must run before any other method touches them; it
 * packs the suggestions into rows with calculateLines and draws them with refreshSuggestTags.
 * Submitting checks the text, shows a spinning loading overlay and sends the nickname through
 * IMKitServiceManager; the callback hops to the UI thread and showLoadView swaps the overlay to a
 * result state. Delayed handler messages then hide the overlay or the whole panel, back() lets the
 * host consume a back press, and needShow decides from login state and a per-user timestamp
 * whether the panel should appear.
 */
package ctrip.android.imkit.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.imkit.R;
import ctrip.android.imkit.service.IMKitServiceManager;
import ctrip.android.imkit.utils.InputMethodUtils;
import ctrip.android.imkit.utils.ThreadUtils;
import ctrip.android.imkit.utils.ViewUtils;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.android.imlib.utils.SharedPreferencesUtil;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.viewmodel.UserInfoViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatNickSettingLayout extends RelativeLayout implements View.OnClickListener, TextWatcher {
    private View guideNickClear;
    private EditText guideNickEdit;
    private View guideNickSubmit;
    private View guideNickLoading;
    private LinearLayout guideLine1;
    private LinearLayout guideLine2;
    private ImageView guideLoadImg;
    private TextView guideLoadText;
    private View guideRemindOK;
    private View guideChange;
    private View guideClose;
    private View guideSetting;
    private ArrayList<String> suggestTags;
    private ArrayList<List<String>> tagLines;
    private ArrayList<TextView> currentViews;
    /**
     * Usable row width in pixels; showNickGuideUI replaces this default with the guide width minus
     * the horizontal padding on both sides.
     */
    private int guideLineWidth = 1080; //一行最大长度
    private int minDividerWidth = 20; //最小为dividerWidth
    /**
     * showNickGuideUI replaces this default so that two capped tags plus one divider fit exactly
     * in a row.
     */
    private int maxSuggestWidth = 400; //一个标签最大的宽度

    /**
     * Sixty days in milliseconds (60 * 60 * 24 * 60 * 1000 = 5,184,000,000); needShow requires
     * more than this since the last showing.
     */
    private static final long minTimeInterval = 60L * 60 * 24 * 60 * 1000;
    /**
     * Preference key prefix; the current user id is appended so each account keeps its own
     * last-shown time.
     */
    private static final String LAST_SHOW_TIME = "last_show_nick_setting_time";

    private int changeTimes = 0; //换一换次数

    private static final int SUBMIT_SERVICE_BACK = 0;
    private static final int SUBMIT_SUCCESS = 1;
    private static final int SUBMIT_FAILED = 2;
    /**
     * Handler tied to the looper of the thread that builds the view; its delayed messages end a
     * result state set by showLoadView, SUBMIT_SUCCESS closing the whole panel and SUBMIT_FAILED
     * only the overlay so the user can edit and retry.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUBMIT_SUCCESS:
                    guideNickLoading.setVisibility(View.GONE);
                    ChatNickSettingLayout.this.setVisibility(GONE);
                    break;
                case SUBMIT_FAILED:
                    guideNickLoading.setVisibility(View.GONE);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Server reply to a nickname submission: resultCode 0 means accepted, 1 means the name is
     * taken, anything else is a failure; a non-empty resultMsg replaces the default text shown for
     * that outcome.
     */
    public static class SubmitResult {
        public int resultCode;
        public String resultMsg;
    }

    public ChatNickSettingLayout(Context context) {
        super(context);
    }

    public ChatNickSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatNickSettingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The log's type is random when the text equals one of the suggestions and input otherwise.
     * The callback may arrive off the UI thread, so view updates are posted to it. A null result
     * counts as code -1 and lands in FAILED with the default message.
     */
    private void submitNick(final String nick) {
        Map<String, Object> map = new HashMap<>();
        map.put("nickname", nick);
        map.put("type", suggestTags.contains(nick) ? "random" : "input");
        CtripActionLogUtil.logCode("submit_im_nickname", map);
        IMKitServiceManager.submitNickName(nick, new CTChatResultCallBack<SubmitResult>() {
            @Override
            public void onResult(ErrorCode code, final SubmitResult result, Exception e) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int resultCode = result == null ? -1 : result.resultCode;
                        if (resultCode == 0) {
                            // A chosen suggestion is reported as accepted outright, while typed
                            // text is reported as submitted for review.
                            showLoadView(suggestTags.contains(nick) ? SubMitStatus.SUCCESS_NO_VERIFY : SubMitStatus.SUCCESS_NEED_VERIFY, null);
                        } else if (resultCode == 1) {
                            showLoadView(SubMitStatus.DUPLICATE, result == null ? null : result.resultMsg);
                        } else {
                            showLoadView(SubMitStatus.FAILED, result == null ? null : result.resultMsg);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        int id = v.getId();
        // A click on the shadow only dismisses the keyboard; the panel stays open.
        if (id == R.id.nick_guide_shadow) {
            InputMethodUtils.hideSoftKeyboard(v);
        } else if (id == R.id.guide_change) {
            changeTimes++;
            Map<String, Object> map = new HashMap<>();
            map.put("times", changeTimes);
            CtripActionLogUtil.logCode("click_other_random_nickname", map);
            // Each press draws the next batch of suggestions, because refreshSuggestTags moves the
            // tags it just drew to the end of the list.
            refreshSuggestTags();
        } else if (id == R.id.guide_submit) {
            InputMethodUtils.hideSoftKeyboard(v);
            // Invalid names never reach the server; the toast states the 4-30 rule that
            // checkNameValid enforces.
            if (checkNameValid()) {
                // 调用后台接口，设置昵称
                showLoadView(SubMitStatus.SUBMIT_LOADING, null);
                submitNick(guideNickEdit.getText().toString());
            } else {
                CommonUtil.showToast("昵称限4-30个字符，可由中文、英文字母、数字、“-”或“_”组成",
                        R.layout.imkit_nick_guide_toast);
            }
        } else if (id == R.id.guide_close) {
            InputMethodUtils.hideSoftKeyboard(v);
            setVisibility(GONE);
        } else if (id == R.id.remind_ok) {
            InputMethodUtils.hideSoftKeyboard(v);
            setVisibility(GONE);
        } else if (id == R.id.guide_nick_clear) {
            // Clearing the text also fires afterTextChanged, which hides the button as well.
            guideNickEdit.setText("");
            guideNickClear.setVisibility(GONE);
        }
    }

    /**
     * 显示昵称设置UI
     */
    public void showNickGuideUI(ArrayList<String> suggestTags) {
        // A null or empty list returns before any view is looked up or the show time is written,
        // so the panel stays unbound.
        this.suggestTags = suggestTags;
        if (this.suggestTags == null || this.suggestTags.size() == 0) return;

        CtripActionLogUtil.logCode("show_nickname_popups");
        // Writing the show time here is what makes needShow return false for this user for the
        // next sixty days.
        SharedPreferencesUtil.put(ctrip.android.imlib.utils.CommonUtil.getContext(),
                LAST_SHOW_TIME + ctrip.android.imlib.utils.CommonUtil.getUserId(), System.currentTimeMillis());
        // Example: a 640 px guide width with 20 px padding gives a 600 px row; a 20 px spacing
        // then caps each tag at (600 - 20) / 2 = 290 px.
        this.guideLineWidth = getResources().getDimensionPixelSize(R.dimen.imkit_nick_guide_width) -
                getResources().getDimensionPixelSize(R.dimen.imkit_nick_horizontal_padding) * 2;
        this.minDividerWidth = getResources().getDimensionPixelSize(R.dimen.imkit_nick_horizontal_space);
        //一个标签最多占一行的一半
        this.maxSuggestWidth = (guideLineWidth - minDividerWidth) / 2;

        guideRemindOK = ViewUtils.$(ChatNickSettingLayout.this, R.id.remind_ok);
        guideClose = ViewUtils.$(ChatNickSettingLayout.this, R.id.guide_close);
        guideChange = ViewUtils.$(ChatNickSettingLayout.this, R.id.guide_change);
        guideSetting = ViewUtils.$(ChatNickSettingLayout.this, R.id.nick_guide_setting);
        guideLine1 = (LinearLayout) ViewUtils.$(ChatNickSettingLayout.this, R.id.guide_suggestion_1);
        guideLine2 = (LinearLayout) ViewUtils.$(ChatNickSettingLayout.this, R.id.guide_suggestion_2);
        guideNickEdit = (EditText) ViewUtils.$(ChatNickSettingLayout.this, R.id.guide_nick);
        guideNickClear = ViewUtils.$(ChatNickSettingLayout.this, R.id.guide_nick_clear);
        guideNickSubmit = ViewUtils.$(ChatNickSettingLayout.this, R.id.guide_submit);
        guideNickLoading = ViewUtils.$(ChatNickSettingLayout.this, R.id.nick_guide_loading);
        guideLoadImg = (ImageView) ViewUtils.$(ChatNickSettingLayout.this, R.id.guide_load_img);
        guideLoadText = (TextView) ViewUtils.$(ChatNickSettingLayout.this, R.id.guide_load_text);

        // The first suggestion prefills the edit box before the text watcher is attached.
        guideNickEdit.setText(this.suggestTags.get(0));
        this.setOnClickListener(this);
        guideChange.setOnClickListener(this);
        guideNickSubmit.setOnClickListener(this);
        guideClose.setOnClickListener(this);
        guideRemindOK.setOnClickListener(this);
        guideNickClear.setOnClickListener(this);
        guideNickEdit.addTextChangedListener(this);
        // refreshSuggestTags draws from tagLines, so the rows must be computed first.
        calculateLines();
        refreshSuggestTags();
    }

    /**
     * 刷新昵称标签
     */
    private void refreshSuggestTags() {
        // Draws the first two rows of tagLines with a fixed-width divider between neighbouring
        // tags and ignores later rows. Each drawn row is moved to the end of suggestTags and the
        // rows are recomputed, so the next call draws tags not yet shown. Example: A..F packed as
        // [A,B],[C,D],[E,F] draws A-D, reorders to E,F,A,B,C,D and repacks starting with E,F.
        currentViews = new ArrayList<>();
        guideLine1.removeAllViews();
        guideLine2.removeAllViews();
        if (tagLines != null && tagLines.size() >= 1) {
            List<String> line1Tags = tagLines.get(0);
            for (int i = 0; i < line1Tags.size(); i++) {
                TextView tv = generateTextView();
                tv.setText(line1Tags.get(i));
                currentViews.add(tv);
                guideLine1.addView(tv);
                if (i != line1Tags.size() - 1)
                    guideLine1.addView(generateDivider());
            }
            //optimize重新排序
            suggestTags.removeAll(line1Tags);
            suggestTags.addAll(line1Tags);
        }

        if (tagLines != null && tagLines.size() >= 2) {
            List<String> line2Tags = tagLines.get(1);
            for (int i = 0; i < line2Tags.size(); i++) {
                TextView tv = generateTextView();
                tv.setText(line2Tags.get(i));
                currentViews.add(tv);
                guideLine2.addView(tv);
                if (i != line2Tags.size() - 1)
                    guideLine2.addView(generateDivider());
            }
            //optimize重新排序
            suggestTags.removeAll(line2Tags);
            suggestTags.addAll(line2Tags);
        }
        calculateLines();
    }

    /**
     * 计算标签所占行数，最多两行
     */
    private void calculateLines() {
        // Greedy packing of suggestTags into rows. A tag's width is its text measured in the tag
        // style, plus padding on both sides, capped at maxSuggestWidth. It joins the current row
        // while the row, the new tag and one divider per tag already there fit guideLineWidth.
        // Example with a 600 px row and 20 px dividers: after 200 and 200 px, a third 200 px tag
        // needs 400 + 200 + 40 = 640 > 600 and opens a new row.
        TextView tv = generateTextView();
        float totalLen = 0;
        tagLines = new ArrayList<>();
        List<String> first = new ArrayList<>();
        for (int i = 0; i < suggestTags.size(); i++) {
            float width = tv.getPaint().measureText(suggestTags.get(i)) + getResources().getDimensionPixelSize(R.dimen.imkit_nick_setting_text_padding) * 2;
            width = Math.min(width, maxSuggestWidth);
            if (first.size() == 0) {
                //不能超过maxSuggestWidth
                first.add(suggestTags.get(i));
                totalLen += width;
            } else {
                if (totalLen + width + first.size() * minDividerWidth > guideLineWidth) {
                    tagLines.add(first);
                    first = new ArrayList<>();
                    first.add(suggestTags.get(i));
                    totalLen = width;
                    // A row is stored only when the next tag overflows it or at the last index, so
                    // the final row is added here or in the else branch below.
                    if (i == suggestTags.size() - 1) {
                        tagLines.add(first);
                    }
                } else {
                    first.add(suggestTags.get(i));
                    totalLen += width;
                    if (i == suggestTags.size() - 1) {
                        tagLines.add(first);
                    }
                }
            }
        }
        Log.d("autoLayout", "setupFinish");
    }

    private TextView generateTextView() {
        TextView tv = new TextView(getContext());
        // Style, single-line ellipsis and max width match what calculateLines measures, so a long
        // tag is cut to the same width it was packed with.
        tv.setTextAppearance(getContext(), R.style.chat_text_14_666666);
        tv.setGravity(Gravity.CENTER);
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setIncludeFontPadding(false);
        tv.setMaxWidth(maxSuggestWidth);
        tv.setBackgroundResource(R.drawable.imkit_guide_suggest_tag_selector);
        // Tapping a tag copies its text into the edit box, puts the cursor at the end and logs the
        // choice.
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                guideNickEdit.setText(tv.getText());
                guideNickEdit.setSelection(tv.getText().length());
                Map<String, Object> map = new HashMap<>();
                map.put("nickname", tv.getText());
                CtripActionLogUtil.logCode("click_random_nickname", map);
            }
        });
        return tv;
    }

    private View generateDivider() {
        View view = new View(getContext());
        // Its width is the spacing counted once per divider in calculateLines.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(minDividerWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        return view;
    }

    /**********昵称文本变化处理（清除按钮） begin**********/
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear button shows only while there is text to clear.
        if (TextUtils.isEmpty(guideNickEdit.getText().toString())) {
            guideNickClear.setVisibility(GONE);
        } else {
            guideNickClear.setVisibility(View.VISIBLE);
        }
    }

    /**********昵称文本变化处理（清除按钮） end**********/

    /**
     * 校验昵称是否合法，可以由数字，大小写字母，中文，中划线，下划线组成，大小写英文字符数（包括数字、中划线、下划线）+2*中文字符数在4-30之间
     */
    private boolean checkNameValid() {
        // A character in 0x4E00-0x9FA5 counts 2; an ASCII letter, digit, '-' or '_' counts 1; any
        // other character fails at once. Example: "ab中" scores 1 + 1 + 2 = 4 and passes, "abc"
        // scores 3 and fails, and empty text fails.
        String name = guideNickEdit.getText().toString();
        if (!TextUtils.isEmpty(name)) {
            int chineseCount = 0;
            int len = name.length();
            for (int i = 0; i < len; i++) {
                char c = name.charAt(i);
                //中文
                if (c >= 0x4e00 && c <= 0x9fa5) chineseCount += 2;
                else if ((c >= 0x61 && c <= 0x7a) || (c >= 0x41 && c <= 0x5a))
                    chineseCount += 1;
                else if (c == '-' || c == '_') chineseCount += 1;
                else if (c >= '0' && c <= '9') chineseCount += 1;
                else return false;
            }
            return chineseCount >= 4 && chineseCount <= 30;
        }
        return false;
    }

    enum SubMitStatus {
        //等待服务端返回
        SUBMIT_LOADING,
        FAILED,
        //提交审核成功
        SUCCESS_NEED_VERIFY,
        //提交成功
        SUCCESS_NO_VERIFY,
        DUPLICATE
    }

    private void showLoadView(SubMitStatus status, String msg) {
        // Removing pending messages first stops a delayed hide from an earlier result from closing
        // the panel over the new state.
        mHandler.removeMessages(SUBMIT_SUCCESS);
        mHandler.removeMessages(SUBMIT_FAILED);
        switch (status) {
            case SUBMIT_LOADING:
                guideLoadImg.setImageResource(R.drawable.imkit_nick_guide_loading);
                // Spins the icon about its centre, one turn per 2000 ms, repeating until a result
                // state clears the animation.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 359,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setDuration(2000);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                guideLoadImg.startAnimation(rotateAnimation);
                guideLoadText.setText("提交中...");
                guideNickLoading.setVisibility(VISIBLE);
                break;
            case FAILED:
                guideLoadImg.clearAnimation();
                guideLoadImg.setImageResource(R.drawable.imkit_nick_guide_error);
                guideLoadText.setText(TextUtils.isEmpty(msg) ? "提交失败\n请重试" : msg);
                // The failure text stays for 2 s, then the handler hides only the overlay.
                mHandler.sendEmptyMessageDelayed(SUBMIT_FAILED, 2000);
                break;
            case SUCCESS_NEED_VERIFY:
                guideLoadImg.clearAnimation();
                guideLoadImg.setImageResource(R.drawable.imkit_nick_guide_success);
                guideLoadText.setText(TextUtils.isEmpty(msg) ? "昵称已提交审核" : msg);
                // Both success states wait 2 s before the handler closes the whole panel.
                mHandler.sendEmptyMessageDelayed(SUBMIT_SUCCESS, 2000);
                break;
            case SUCCESS_NO_VERIFY:
                guideLoadImg.clearAnimation();
                guideLoadImg.setImageResource(R.drawable.imkit_nick_guide_success);
                guideLoadText.setText(TextUtils.isEmpty(msg) ? "昵称提交成功" : msg);
                mHandler.sendEmptyMessageDelayed(SUBMIT_SUCCESS, 2000);
                break;
            case DUPLICATE:
                guideLoadImg.clearAnimation();
                // A taken name hides the overlay at once and shows a toast instead, so the user
                // can edit straight away.
                guideNickLoading.setVisibility(GONE);
                CommonUtil.showToast(TextUtils.isEmpty(msg) ? "昵称已存在，换一个吧" : msg, R.layout.imkit_nick_guide_toast);
        }
    }

    /**
     * Returns true when the panel consumed the back press: with the overlay up it stops the
     * spinner, hides the overlay and cancels pending hides, leaving the panel open; otherwise it
     * closes the panel. Returns false when the panel is not visible.
     */
    public boolean back() {
        if (this.getVisibility() == View.VISIBLE) {
            if (guideNickLoading != null && guideNickLoading.getVisibility() == VISIBLE) {
                guideLoadImg.clearAnimation();
                guideNickLoading.setVisibility(GONE);
                mHandler.removeMessages(SUBMIT_SUCCESS);
                mHandler.removeMessages(SUBMIT_FAILED);
            } else {
                setVisibility(GONE);
            }
            return true;
        }
        return false;
    }

    public static boolean needShow() {
        // Shows only to a logged-in user with no nickname whose IMUser flag is set, and only after
        // more than sixty days since the last showing; with no stored time the default 0 lets it
        // show.
        if (CtripLoginManager.isLoginOut()) return false;
        UserInfoViewModel userModel = CtripLoginManager.getUserModel();
        if (userModel != null && !TextUtils.isEmpty(userModel.nickName)) return false;
        boolean isShow = CtripBaseApplication.getInstance().getApplicationContext()
                .getSharedPreferences("IMUser", Context.MODE_PRIVATE)
                .getBoolean("bIMUser", false);
        if (!isShow) return false;
        long lastTime = (Long) SharedPreferencesUtil.get(ctrip.android.imlib.utils.CommonUtil.getContext(),
                LAST_SHOW_TIME + ctrip.android.imlib.utils.CommonUtil.getUserId(), (long) 0);
        return System.currentTimeMillis() - lastTime > minTimeInterval;
    }
}
