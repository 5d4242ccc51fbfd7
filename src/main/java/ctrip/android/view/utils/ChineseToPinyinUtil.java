/*
 * Static helpers for Chinese text: one tests whether a char lies in the range U+4E00–U+9FA5, the
 * other turns raw pinyin entries into an uppercase list without duplicates.
 */
package ctrip.android.view.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChineseToPinyinUtil {
    public static boolean checkCN(char ch) {
        // The pattern is compiled on every call and matched against the one-character string.
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern pat = Pattern.compile(regEx);
        Matcher mat = pat.matcher(ch + "");
        return mat.find();
    }

    public static ArrayList<String> formatPYArray(String[] pinyinStrs) {
        ArrayList<String> strArray = new ArrayList<String>();
        for (String str : pinyinStrs) {
            // Drops the last character and rewrites "u:" as "V", so "lu:3" becomes "LV"; equal
            // results, compared ignoring case, are kept once in first-seen order.
            str = str.substring(0, str.length() - 1);
            str = str.replace("u:", "V").toUpperCase();
            boolean needAdd;
            if (strArray.size() > 0) {// 去掉重复
                needAdd = true;
                for (String tempStr : strArray) {
                    if (str.equalsIgnoreCase(tempStr)) {
                        needAdd = false;
                        break;
                    }
                }
            } else {
                needAdd = true;
            }
            if (needAdd) {
                strArray.add(str);
            }
        }
        return strArray;
    }
}
