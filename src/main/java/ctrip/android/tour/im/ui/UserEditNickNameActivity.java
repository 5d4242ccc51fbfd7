/*
 * Lets the logged-in user change their nickname inside one chat group, whose id and current
 * nickname arrive as intent extras. init wires the cancel, save and clear controls, caps the field
 * with NameLengthFilter, and turns the save button on or off as the text changes. Saving runs
 * checkValid, then either closes when the name is unchanged or sends the update through the chat
 * client. Success hands the new name back to the caller; failure shows a toast and re-enables
 * save. Three weightings are in play: the filter and slength count a CJK char as 3, and checkValid
 * counts it as 2.
 */
package ctrip.android.tour.im.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.tour.R;
import ctrip.android.tour.im.touradd.ConnectivityUtil;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.base.core.util.CommonUtil;
import ctrip.business.chat.CTChatClientProxy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserEditNickNameActivity extends CtripBaseActivityV2
        implements View.OnClickListener {

    private EditText editText;
    private TextView textViewCancel;
    private Button btnwSave;
    private ImageView closeImageView;

    private String nickname;
    private String gid;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cttour_chat_chat_nickname_edit_base_layout);
        init();
    }


    private void init() {
        Intent intent = getIntent();
        gid = intent.getStringExtra("gid");
        nickname = intent.getStringExtra("nickname");
        textViewCancel = (TextView) findViewById(R.id.cancel_tv);
        textViewCancel.setOnClickListener(this);
        btnwSave = (Button) findViewById(R.id.save_tv);
        // Save starts disabled. The watcher is added only after the prefilled nickname is set, so
        // prefilling does not enable it, and it stays off until the user makes a real change.
        setSaveBtnEnable(false);
        btnwSave.setOnClickListener(this);
        closeImageView = (ImageView) findViewById(R.id.chat_nickname_close);
        closeImageView.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.chat_nickname_edit);

        // The limit of 30 is in weighted units, not chars.
        InputFilter[] filters = {new NameLengthFilter(30)};
        editText.setFilters(filters);
        if (!TextUtils.isEmpty(nickname)) {
            editText.setText(nickname);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence ss, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables save when the weighted length is at least 4 and differs from the
                // original. For example, two CJK chars give 6 and enable it, while "abc" gives 3
                // and does not. This gate is looser than checkValid: one CJK char plus one letter
                // gives slength 4 and enables save, but checkValid counts 3 and rejects it.
                if (slength(s.toString()) >= 4 && !s.toString().equals
                        (nickname)) {
                    setSaveBtnEnable(true);
                } else {
                    setSaveBtnEnable(false);
                }
            }
        });
        // Fills the inherited page fields, with the description carrying the logged-in user id and
        // the group id.
        PageCode = "IM_modifiedgroupnickname";
        PageDescription = "ownerId:" + ChatLoginUtil.getLoginUid() + " |gid: " + gid;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel_tv) {
            finish();
        } else if (view.getId() == R.id.save_tv) {
            save();
        } else if (view.getId() == R.id.chat_nickname_close) {
            cleanInput();
        }
    }

    private void save() {
        String nickName = editText.getText().toString();
        if (checkValid(nickName)) {
            // An unchanged name closes the screen without any network call.
            if (nickName.equals(nickname)) {
                finish();
            } else {
                send(nickName);
            }
        } else {
            // Invalid input keeps the screen open. checkValid has already toasted the reason,
            // except for empty input, where no toast is shown.
            editText.setSelected(true);
        }
    }

    /**
     * Posts to the UI thread so it can be called from the chat result callback as well as from
     * view listeners. Colour and enabled state always change together.
     */
    private void setSaveBtnEnable(final boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (enable) {
                    btnwSave.setTextColor(Color.parseColor("#FF000000"));
                } else {
                    btnwSave.setTextColor(Color.parseColor("#A5D3EF"));
                }
                btnwSave.setEnabled(enable);
            }
        });

    }

    private void send(final String nickName) {
        // When no network is reported, only a toast is shown and the button state is left as it
        // was.
        if(!ConnectivityUtil.isNetworkAvailable(UserEditNickNameActivity.this)){
            CommonUtil.showToast("网络不稳定，再试试吧");
        }else{
            CommonUtil.showToast("处理中...");
            // Disabling save while the request is pending blocks a second submit; only the failure
            // branch turns it back on.
            setSaveBtnEnable(false);
            CTChatClientProxy.getInstance("TL01")
                    .updateGroupMemberNick(gid, ChatLoginUtil.getLoginUid(),
                    nickName, new CTChatResultCallBack() {
                        @Override
                        public void onResult(ErrorCode errorCode, Object o, Exception e) {
                            if (errorCode == ErrorCode.SUCCESS) {
                                Intent data = new Intent();
                                data.putExtra("nick_name", nickName);
                                // Result code 1 and the "nick_name" extra carry the new name back
                                // to the launching activity.
                                setResult(1, data);
                                finish();
                            } else {
                                showErrorMsg("修改失败，稍后再试");
                                setSaveBtnEnable(true);
                            }
                        }
                    });
        }

    }

    private void cleanInput() {
        editText.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Posts the toast to the UI thread, so it works from the chat callback.
     */
    private void showErrorMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtil.showToast(msg);
            }
        });
    }





    /**
     * Returns true only for a non-empty name made of CJK chars (weight 2), ASCII letters, digits,
     * '-' and '_' (weight 1) whose total lies in 4 to 30.
     */
    private boolean checkValid(String str) {
        boolean check;
        check = false;
        if (!TextUtils.isEmpty(str)) {
            int nameLength = 0;
            char charnick;
            int len = str.length();
            for (int i = 0; i < len; i++) {
                charnick = str.charAt(i);
                if (charnick >= '\u4E00' && charnick <= '\u9FA5') {// 判断是否为汉字
                    nameLength += 2;
                } else if (charnick >= 'a' && charnick <= 'z' || charnick >= 'A' && charnick <= 'Z') {
                    nameLength += 1;
                } else if (charnick == '-' || charnick == '_') {
                    nameLength += 1;
                } else if (charnick >= '0' && charnick <= '9') {
                    nameLength += 1;
                } else {
                    check = false;
                    CommonUtil.showToast("仅可输入中英文、数字、“-”、“_”");
                    // Stops at the first disallowed char, so a space or emoji rejects the name
                    // whatever its length.
                    return check;
                }
            }
            // For example, "ab" counts 2 and fails, while "张三" counts 4 and passes. Fifteen CJK
            // chars would count 30, but the input filter already stops at ten.
            if (nameLength < 4 || nameLength > 30) {
                check = false;
                CommonUtil.showToast("请输入4-30个字符");
            } else {
                check = true;
            }
        }
        return check;
    }



    /**
     * Weighted length used only to gate the save button: 3 per CJK char, 1 per any other char.
     */
    private int slength(String str) {
        int length = 0;

        int len = str.length();
        char charnick;
        for (int i = 0; i < len; i++) {
            charnick = str.charAt(i);
            if (charnick >= '\u4E00' && charnick <= '\u9FA5') {// 判断是否为汉字
                length += 3;
            } else {
                length += 1;
            }
        }
        return length;
    }

    private class NameLengthFilter implements InputFilter {
        /**
         * Matches a single char in the same CJK range that the other methods test.
         */
        String regEx = "[\\u4e00-\\u9fa5]";
        int MAX_EN;

        public NameLengthFilter(int myMax) {
            MAX_EN = myMax;
        }

        // Trims the incoming text so the weighted length of the whole field stays within MAX_EN
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Weights come from stringCharLength, where a CJK char costs 3, so the limit of 30
            // holds 10 of them. Dest is counted without the span being replaced.
            int sourceCount;
            int destCount;
            String destStr = dest.subSequence(0, dstart).toString()
                    + dest.subSequence(dend, dest.length()).toString();
            String sourceStr = source.toString();
            destCount = stringCharLength(destStr);
            sourceCount = stringCharLength(sourceStr);
            if (destCount + sourceCount > MAX_EN) {
                // Trimming happens only on overflow. The budget MAX_EN - destCount may be zero or
                // negative, and sub30Char turns that into "", dropping the input.
                return sub30Char(sourceStr, sourceCount, (MAX_EN - destCount));
            }
            // Returning source unchanged tells the EditText to accept the input as typed.
            return source;
        }

        private int getChineseCount(String str) {
            int count = 0;
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(str);
            while (m.find()) {
                // The pattern has no groups, so groupCount() is 0 and the loop runs once per
                // match, adding 2 per CJK char.
                for (int i = 0; i <= m.groupCount(); i++) {
                    count = count + 2;
                }
            }
            return count;
        }

        /**
         * Returns the longest prefix of str whose weighted length fits in length. For example,
         * with a budget of 3 and source "ab中" (weight 5), the cut to 3 chars leaves "ab中".
         * Dropping one char gives "ab" (weight 2), which is returned.
         */
        private String sub30Char(String str, int sourceCount, int length) {
            String stringSub = "";
            try {
                if (length > 0) {
                    if (sourceCount <= length) {
                        stringSub = str;
                    } else {
                        stringSub = str;
                        // Every char weighs at least 1, so a prefix longer than length chars can
                        // never fit. Cutting there first leaves the loop fewer chars to drop one
                        // at a time.
                        if (str.length() > length) {
                            stringSub = str.substring(0, length);
                        }
                        int sub30count = stringCharLength(stringSub);
                        while (sub30count > length) {
                            stringSub = stringSub.substring(0, (stringSub.length() - 1));
                            sub30count = stringCharLength(stringSub);
                        }
                    }
                } else {
                    stringSub = "";
                }
            } catch (Exception e) {
                // Any exception yields "", so the edit is rejected rather than partly applied.
                stringSub = "";
            }
            return stringSub;
        }

        private int stringCharLength(String str) {
            if (TextUtils.isEmpty(str)) {
                return 0;
            }
            // Length plus 2 per CJK char gives 1 per other char and 3 per CJK char; "a中" weighs 4.
            return (str.length() + getChineseCount(str.toString()));
        }
    }
}
