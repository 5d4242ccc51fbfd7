/*
 * Maps single Chinese characters, and a fixed set of two-character compound surnames, to their
 * pinyin readings. A lazily built singleton loads a Properties table once from the asset
 * "unicode_to_hanyu_pinyin.txt", keyed by the uppercase hex of a char. getHanyuPinyinStringArray
 * looks up a char, accepts only a bracketed record and splits its contents on commas. Surname
 * readings come from a static map filled at class initialisation and match only by exact key. Both
 * lookups return null when nothing matches.
 */
package ctrip.android.view.utils;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.foundation.util.StringUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ChineseToPinyinResource {
    /**
     * Filled once by the static block; keys are two-character surnames and values list readings as
     * "text PINYIN".
     */
    private static Map<String, String[]> hyphenated = new HashMap<String, String[]>();
    /**
     * Stays an empty Properties, not null, when the asset cannot be read.
     */
    private Properties unicodeToHanyuPinyinTable = null;
    private static ChineseToPinyinResource sInstance;

    private ChineseToPinyinResource() {
        initializeResource();
    }

    class Field {
        static final String COMMA = ",";
        static final String LEFT_BRACKET = "(";
        static final String RIGHT_BRACKET = ")";
    }

    private void setUnicodeToHanyuPinyinTable(Properties properties) {
        unicodeToHanyuPinyinTable = properties;
    }

    private Properties getUnicodeToHanyuPinyinTable() {
        return unicodeToHanyuPinyinTable;
    }

    /**
     * The first call builds the instance and reads the whole asset table; later calls reuse it.
     */
    public static ChineseToPinyinResource getInstance() {
        if (sInstance == null) {
            sInstance = new ChineseToPinyinResource();
        }
        return sInstance;
    }

    private void initializeResource() {
        InputStream is = null;

        try {
            // The table is set before the asset is opened, so a failed open or load leaves an
            // empty table and lookups return null.
            setUnicodeToHanyuPinyinTable(new Properties());
            is = CtripBaseApplication.getInstance().getAssets().open("unicode_to_hanyu_pinyin.txt");
            getUnicodeToHanyuPinyinTable().load(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String[] getHanyuPinyinStringArray(char ch) {
        String pinyinRecord = getHanyuPinyinRecordFromChar(ch);

        String[] pinyinStrArray;
        if (pinyinRecord != null) {
            // isValidRecord guarantees both brackets exist; for a record "(a1,b2)" the inner text
            // "a1,b2" splits into {"a1", "b2"}.
            int indexOfLeftBracket = pinyinRecord.indexOf(Field.LEFT_BRACKET);
            int indexOfRightBracket = pinyinRecord.lastIndexOf(Field.RIGHT_BRACKET);

            pinyinStrArray = pinyinRecord.substring(indexOfLeftBracket + Field.LEFT_BRACKET.length(), indexOfRightBracket).split(Field.COMMA);

        } else {
            pinyinStrArray = null;
        }

        return pinyinStrArray;
    }

    /**
     * Returns the stored array itself for an exact key such as "欧阳", or null for null, empty or
     * unlisted input.
     */
    public String[] getHyphenatedStringArray(String strZi) {
        String[] strPinYinArray = null;

        if (StringUtil.emptyOrNull(strZi)) {
            return null;
        }

        if (hyphenated.containsKey(strZi)) {
            strPinYinArray = hyphenated.get(strZi);
        }

        return strPinYinArray;
    }

    private boolean isValidRecord(String record) {
        // Rejects a missing key, the literal "(none0)" record and anything not wrapped in
        // parentheses, so the substring taken by the caller always has both bounds.
        return record != null && !record.equals("(none0)") && record.startsWith("(") && record.endsWith(")");
    }

    private String getHanyuPinyinRecordFromChar(char ch) {
        int codePointOfChar;
        codePointOfChar = ch;

        // Keys are uppercase hex without leading zeros: '中' (U+4E2D) becomes "4E2D"; one char is
        // one UTF-16 unit, so supplementary characters are not looked up.
        String codepointHexStr = Integer.toHexString(codePointOfChar).toUpperCase();
        String foundRecord = getUnicodeToHanyuPinyinTable().getProperty(codepointHexStr);

        if (!isValidRecord(foundRecord)) {
            foundRecord = null;
        }

        return foundRecord;
    }

    static {
        // Each value gives the first character's reading(s) and then the whole surname's; "尉迟"
        // lists two readings for "尉" and "闾丘" three spellings of the compound.
        hyphenated.put("万俟", new String[] { "万 WAN", "万俟 MOQI" });
        hyphenated.put("司马", new String[] { "司 SI", "司马 SIMA" });
        hyphenated.put("上官", new String[] { "上 SHANG", "上官 SHANGGUAN" });
        hyphenated.put("欧阳", new String[] { "欧 OU", "欧阳 OUYANG" });
        hyphenated.put("夏侯", new String[] { "夏 XIA", "夏侯 XIAHOU" });
        hyphenated.put("诸葛", new String[] { "诸 ZHU", "诸葛 ZHUGE" });
        hyphenated.put("闻人", new String[] { "闻 WEN", "闻人 WENREN" });
        hyphenated.put("东方", new String[] { "东 DONG", "东方 DONGFANG" });
        hyphenated.put("赫连", new String[] { "赫 HE", "赫连 HELIAN" });
        hyphenated.put("皇甫", new String[] { "皇 HUANG", "皇甫 HUANGFU" });
        hyphenated.put("尉迟", new String[] { "尉 YU", "尉 WEI", "尉迟 YUCHI" });
        hyphenated.put("公羊", new String[] { "公 GONG", "公羊 GONGYANG" });
        hyphenated.put("澹台", new String[] { "澹 TAN", "澹台 TANTAI" });
        hyphenated.put("公冶", new String[] { "公 GONG", "公冶 GONGYE" });
        hyphenated.put("宗政", new String[] { "宗 ZONG", "宗政 ZONGZHENG" });
        hyphenated.put("濮阳", new String[] { "濮 PU", "濮阳 PUYANG" });
        hyphenated.put("淳于", new String[] { "淳 CHUN", "淳于 CHUNYU" });
        hyphenated.put("单于", new String[] { "单 SHAN", "单于 CHANYU" });
        hyphenated.put("太叔", new String[] { "太 TAI", "太叔 TAISHU" });
        hyphenated.put("申屠", new String[] { "申 SHEN", "申屠 SHENTU" });
        hyphenated.put("公孙", new String[] { "公 GONG", "公孙 GONGSUN" });
        hyphenated.put("仲孙", new String[] { "仲 ZHONG", "仲孙 ZHONGSUN" });
        hyphenated.put("轩辕", new String[] { "轩 XUAN", "轩辕 XUANYUAN" });
        hyphenated.put("令狐", new String[] { "令 LING", "令狐 LINGHU" });
        hyphenated.put("钟离", new String[] { "钟 ZHONG", "钟离 ZHONGLI" });
        hyphenated.put("宇文", new String[] { "宇 YU", "宇文 YUWEN" });
        hyphenated.put("长孙", new String[] { "长 ZHANG", "长 CHANG", "长孙 ZHANGSUN" });
        hyphenated.put("慕容", new String[] { "慕 MU", "慕容 MURONG" });
        hyphenated.put("鲜于", new String[] { "鲜 XIAN", "鲜于 XIANYU" });
        hyphenated.put("闾丘", new String[] { "闾 LV", "闾丘 LVQIU", "闾丘 LYUQIU", "闾丘 LUQIU" });
        hyphenated.put("司徒", new String[] { "司 SI", "司徒 SITU" });
        hyphenated.put("司空", new String[] { "司 SI", "司空 SIKONG" });
        hyphenated.put("第五", new String[] { "第 DI", "第五 DIWU" });
    }
}
