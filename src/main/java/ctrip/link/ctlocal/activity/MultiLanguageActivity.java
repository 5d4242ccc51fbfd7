/*
 * Lets the user choose Chinese or English and stores the choice. Clicking a row turns its icon
 * text green and tags it "1", while the other icons turn gray and are tagged "0". The save button
 * reads those tags, writes "zh" or "en" under the "language" key through SAVE, and starts
 * MainActivity.
 */
package ctrip.link.ctlocal.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.util.SAVE;

import java.util.ArrayList;

public class MultiLanguageActivity extends DdtBaseActivity {

    private RelativeLayout zh_language_rl, en_language_rl;//中文和英文选项
    /**
     * Parallel to textViewsList: index 0 is Chinese and index 1 is English, and the click and save
     * handlers depend on that order.
     */
    private ArrayList<RelativeLayout> rlList = new ArrayList<>();
    private TextView zh_language_icon_tv, en_language_icon_tv, store_tv;//语言图标和保存按钮
    private ArrayList<TextView> textViewsList = new ArrayList<>();
    private Typeface mTypeface;
    private int grayColor = 0xffcccccc;//灰色
    private int greenColor = 0xff3cb371;//深绿色
    /**
     * Starts from the stored value and changes only when a row is tapped, so saving without a tap
     * keeps the previous language.
     */
    private String languageHasSelected = "";//已选择的语言

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before initIndex, because setIconfont applies this typeface there.
        mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/localiconfont.ttf");
        setContentView(R.layout.multi_language_layout);
        initIndex();
    }

    private void initIndex() {
        zh_language_rl = (RelativeLayout) findViewById(R.id.zh_language_rl);
        en_language_rl = (RelativeLayout) findViewById(R.id.en_language_rl);

        rlList.add(zh_language_rl);
        rlList.add(en_language_rl);

        zh_language_icon_tv = (TextView) findViewById(R.id.zh_language_icon_tv);
        en_language_icon_tv = (TextView) findViewById(R.id.en_language_icon_tv);

        textViewsList.add(zh_language_icon_tv);
        textViewsList.add(en_language_icon_tv);

        setIconfont(zh_language_icon_tv);
        setIconfont(en_language_icon_tv);

        store_tv = (TextView) findViewById(R.id.store_tv);

        String havedSelectLanguage = "";
        try {
            // Read from the same key that the save button writes; a failed read leaves it empty
            // and no row is highlighted.
            havedSelectLanguage = (String) SAVE.readObjectFromFile(mContext, "language");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(havedSelectLanguage)) {
            languageHasSelected = havedSelectLanguage;
        }
        //全部文本置灰色
        for (int i = 0; i < textViewsList.size(); i++) {
            TextView textView = textViewsList.get(i);
            textView.setTextColor(grayColor);
        }
        //当前语言绿色
        if ("zh".equals(havedSelectLanguage)) {
            TextView textView = textViewsList.get(0);
            textView.setTextColor(greenColor);
        } else if ("en".equals(havedSelectLanguage)) {
            TextView textView = textViewsList.get(1);
            textView.setTextColor(greenColor);
        }
        for (int i = 0; i < rlList.size(); i++) {
            RelativeLayout rl = rlList.get(i);
            // The final copy lets each row's listener highlight the icon at the same index.
            final TextView textViewOut = textViewsList.get(i);
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < textViewsList.size(); i++) {
                        TextView textView = textViewsList.get(i);
                        textView.setTextColor(grayColor);
                        textView.setTag("0");
                    }
                    textViewOut.setTextColor(greenColor);
                    textViewOut.setTag("1");
                }
            });
        }
        store_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 未点选任何语言时保留当前语言
                int selectPosition = -1;
                // Loops over rlList but reads textViewsList, so both lists must have the same
                // size.
                for (int i = 0; i < rlList.size(); i++) {
                    TextView textView = textViewsList.get(i);
                    if ("1".equals(textView.getTag())) {
                        selectPosition = i;
                        break;
                    }
                }
                if (selectPosition == 0) {
                    languageHasSelected = "zh";
                } else if (selectPosition == 1) {
                    languageHasSelected = "en";
                }
                // Nothing is written when no language was stored or chosen, but MainActivity is
                // started either way.
                if (!TextUtils.isEmpty(languageHasSelected)) {
                    SAVE.saveObjectToFile(mContext, "language", languageHasSelected);
                }
                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Lets the icon text views draw glyphs from the font loaded in onCreate.
     */
    private void setIconfont(TextView textView) {
        textView.setTypeface(mTypeface);
    }

}
