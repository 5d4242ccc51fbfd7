/*
 * Emoji picker panel. It wraps each code from EmojiUtils.emojis in an EmojiItemInfo, splits the
 * list into pages of 21 shown as 7-column GridViews inside a ViewPager, and adds one indicator dot
 * per page. A grid tap forwards either an emoji or a delete request to the listener registered
 * through setOnEmojiEditListener. Data must be built before the widgets, which init ensures.
 */
package ctrip.android.imkit.widget.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ctrip.android.imkit.R;
import ctrip.android.imkit.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatEmojiPan extends FrameLayout {

  private final static int ITEMS_NUM_ROW = 7;
  /**
   * 21 items over 7 columns gives three rows per page.
   */
  private static final int ITEMS_PAGE_COUNT = 21;

  private ViewPager mPagerEmoji;
  private LinearLayout pagePointLayout;

  private GridView[] allPageViews;
  private RadioButton[] pointViews;
  private List<EmojiItemInfo> datas;

  private OnEmojiEditListener onEmojiEditListener;

  public ChatEmojiPan(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public ChatEmojiPan(Context context) {
    super(context);
    init();
  }

  private void init() {
    inflate(getContext(), R.layout.chat_emoji_fragment, this);
    initEmojiData();
    initWidget();
  }

  public void initEmojiData() {
    // Every code is kept in order, including the -1 entries that act as delete keys.
    datas = new ArrayList<>(EmojiUtils.emojis.length);
    EmojiItemInfo entity;
    for (int emoji : EmojiUtils.emojis) {
      entity = new EmojiItemInfo();
      entity.setCode(emoji);
      datas.add(entity);
    }
  }

  protected void initWidget() {
    mPagerEmoji = findViewById(R.id.vp_emoji_pager);
    mPagerEmoji.setOffscreenPageLimit(0);
    pagePointLayout = findViewById(R.id.rg_vp_emoji_pager_point);
    int count = datas.size();
    //计算页数
    int pageCount = count / ITEMS_PAGE_COUNT + (count % ITEMS_PAGE_COUNT == 0 ? 0 : 1);

    allPageViews = new GridView[pageCount];
    pointViews = new RadioButton[pageCount];
    for (int i = 0; i < pageCount; i++) {
      int startIndex = i * ITEMS_PAGE_COUNT;
      // The last page is clipped to the list end. Page 2 runs from 42 to 52, and its final entry
      // is -1, as are entries 20 and 41, so each page ends with a delete key.
      int endIndex = startIndex + ITEMS_PAGE_COUNT > count ? count : startIndex + ITEMS_PAGE_COUNT;
      // A view onto datas, which is not changed afterwards. The adapter copies it, and the click
      // handler indexes this view by the same position.
      final List<EmojiItemInfo> itemDatas = datas.subList(startIndex, endIndex);
      GridView gridview = new GridView(getContext());

      EmojiAdapter emojiAdapter = new EmojiAdapter(getContext().getApplicationContext());
      gridview.setNumColumns(ITEMS_NUM_ROW);
      gridview.setHorizontalSpacing(1);
      gridview.setVerticalSpacing(1);
      gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
      gridview.setCacheColorHint(0);
      gridview.setPadding(2, 0, 2, 0);
      gridview.setBackgroundResource(android.R.color.transparent);
      gridview.setSelector(android.R.color.transparent);
      gridview.setVerticalScrollBarEnabled(false);
      gridview.setGravity(Gravity.CENTER);

      gridview.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

      gridview.setAdapter(emojiAdapter);
      emojiAdapter.updateEmojis(itemDatas);

      gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          EmojiItemInfo emojiInfo = itemDatas.get(position);
          // -1 marks the delete key rather than an emoji.
          if (emojiInfo.getCode() == -1) {
            //delete clicked;
            if (onEmojiEditListener != null) {
              onEmojiEditListener.onDeleteClicked();
            }
          } else {
            if (onEmojiEditListener != null) {
              onEmojiEditListener.onEmojiInput(emojiInfo);
            }
          }
        }
      });
      allPageViews[i] = gridview;
      RadioButton rb = new RadioButton(getContext());
      rb.setButtonDrawable(null);
      rb.setBackgroundResource(R.drawable.selector_emoji_tip);
      // Dots are 8dp square with a 16dp left gap after the first. At density 3 that is 24px with a
      // 48px gap.
      int radioSize = DensityUtils.dp2px(getContext(), 8);
      RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(radioSize, radioSize);
      if (i != 0) {
        layoutParams.leftMargin = radioSize * 2;
      }
      pagePointLayout.addView(rb, layoutParams);
      if (i == 0) {
        // Only the first dot starts checked, matching the pager's initial page.
        rb.setChecked(true);
      }
      pointViews[i] = rb;
    }
    PagerAdapter emojiPagerAdapter = new EmojiPagerAdapter(allPageViews);
    mPagerEmoji.setAdapter(emojiPagerAdapter);
    mPagerEmoji.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {
      }

      @Override
      public void onPageSelected(int i) {
        // pointViews is indexed by page, so the dot for the selected page is checked.
        pointViews[i].setChecked(true);
      }

      @Override
      public void onPageScrollStateChanged(int i) {

      }
    });
  }

  public void setOnEmojiEditListener(OnEmojiEditListener onEmojiEditListener) {
    // Until this is set, grid taps are ignored because both branches check for null.
    this.onEmojiEditListener = onEmojiEditListener;
  }

  public interface OnEmojiEditListener {
    void onEmojiInput(EmojiItemInfo item);

    void onDeleteClicked();
  }

}
