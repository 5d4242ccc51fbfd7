package ctrip.android.imkit.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditLengthFilter implements InputFilter {

    String regEx = "[\\u4e00-\\u9fa5]";
    int MAX_EN;

    public EditLengthFilter(int MAX_EN) {
        super();
        this.MAX_EN = MAX_EN;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        // Weight of the existing text minus the span being replaced, so a replacement is measured
        // correctly. For example, with MAX_EN 10, dest "abcd" (weight 4) plus two matching
        // characters (weight 6) totals 10 and passes unchanged.
        int destCount = stringCharLength(dest.toString())
                - stringCharLength(dest.subSequence(dstart, dend).toString());
        int sourceCount = stringCharLength(source.toString());

        if (destCount + sourceCount > MAX_EN) {
            int subLen = this.MAX_EN - destCount;
            source = sub30Char(source.toString(), sourceCount, subLen);
        }
        return source;
    }

    private int getChineseCount(String str) {
        int CNcounter = 0;
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);

        while (m.find()) {
            // The pattern has no groups, so groupCount() is 0 and this loop runs once per match,
            // adding 2 for each matched character.
            for (int i = 0; i <= m.groupCount(); i++) {
                CNcounter += 2;
            }
        }
        return CNcounter;
    }

    /**
     * First cuts source to subCharCount characters, then drops trailing characters until the
     * weight fits. For example, with subCharCount 4 and three matching characters (weight 9):
     * there is no initial cut, then 2 characters weigh 6 and 1 character weighs 3, so one
     * character is kept.
     */
    private String sub30Char(String source, int sourceCount, int subCharCount) {
        try {
            if (subCharCount > 0) {// 允许输入
                if (sourceCount > subCharCount) {
                    if (source.length() > subCharCount) {//输入长度大于剩余可输入长度
                        source = source.substring(0, subCharCount);
                    }

                    int tempCharCount = stringCharLength(source);
                    while (tempCharCount > subCharCount) {
                        source = source.substring(0, source.length() - 1);
                        tempCharCount = stringCharLength(source);
                    }
                }
            } else {
                source = "";// 不允许再输入了
            }
        } catch (Exception e) {
            source = "";// 不允许再输入了
        }
        return source;
    }

    private int stringCharLength(String str) {
        int CNcounter = 0;
        // Null or empty text weighs 0; otherwise the plain length plus 2 for each matching
        // character.
        if (TextUtils.isEmpty(str)) {
            CNcounter = 0;
        } else {
            CNcounter = str.length() + getChineseCount(str.toString());
        }
        return CNcounter;
    }

}
