/*
 * Feeds a RecyclerView with ProductInfo items. The adapter keeps the list, its size and the search
 * context (search key, navigation name, tag ids, tag names) passed to the constructor, and each
 * PageListViewHolder binds one position. Binding registers an exposure entry in StaticData once
 * per product and sets a click handler. That handler logs a trace, writes the search state and
 * product id into StaticData and starts DetailPageActivity. Binding then fills the image, title,
 * price and distance, a width-limited row of tags and a five-slot star rating. The Intent carries
 * no extras; the product and search state travel only through the StaticData setters, which run
 * before startActivity.
 */
package ctrip.link.ctlocal.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.activity.DetailPageActivity;
import ctrip.link.ctlocal.multipleDestinations.utils.MultiDestinationUtils;
import ctrip.link.ctlocal.tcp.commonmodel.ProductInfo;
import ctrip.link.ctlocal.tcp.commonmodel.Tag;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.StaticData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageListRecyclerAdapter extends RecyclerView.Adapter<PageListRecyclerAdapter.PageListViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Item count kept in step with pageListInfos by the constructor and setData, and returned by
     * getItemCount.
     */
    private int mSize = 0;
    /**
     * Opaque ARGB colors. The first is used for filled stars, the second for empty stars and for
     * the empty half of a half star.
     */
    private int starBlueColor = 0xFF6890A5;
    private int starGrayColor = 0xFFEEEEEE;

    private int sortType;
    /**
     * Estimated width in pixels of one tag character, converted from 11.52sp, used to decide
     * whether a tag still fits on the row.
     */
    private int mTagOneFontWidth;

    private ArrayList<ProductInfo> pageListInfos = new ArrayList<>();

    private String searchKey;
    private String navigationName;
    private Object tagIds;
    private ArrayList<String> tagsNameList=new ArrayList<>();

    /**
     * pageListInfos must be non-null because its size is read here. The list object itself is kept
     * rather than copied, so setData later clears and refills the caller's list.
     */
    public PageListRecyclerAdapter(Context context, ArrayList<ProductInfo> pageListInfos,String searchKey,String navigationName,Object tagIds,ArrayList<String> tagsNameList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mTagOneFontWidth = AndroidUtil.sp2px(context, 11.52f);
        this.pageListInfos = pageListInfos;
        mSize = pageListInfos.size();
        this.searchKey=searchKey;
        this.navigationName=navigationName;
        this.tagIds=tagIds;
        this.tagsNameList=tagsNameList;
    }

    /**
     * Clears the held list and then appends listInfos, so a null argument leaves the adapter
     * empty. If listInfos is the same object as the held list, the clear empties both and the
     * adapter ends up empty.
     */
    public void setData(ArrayList<ProductInfo> listInfos) {
        if (pageListInfos != null) {
            pageListInfos.clear();
            mSize = 0;
        }
        if (listInfos != null) {
            pageListInfos.addAll(listInfos);
            mSize = pageListInfos.size();
        }
    }

    @Override
    public PageListRecyclerAdapter.PageListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent with attachToRoot false, so the layout params from the item
        // layout apply while the RecyclerView does the attaching.
        View view = mInflater.inflate(R.layout.page_list_item, parent, false);
        PageListRecyclerAdapter.PageListViewHolder viewHolder = new PageListViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PageListRecyclerAdapter.PageListViewHolder holder, int position) {
        // Skips binding while the list is empty. Otherwise position is taken to lie within
        // 0..mSize-1.
        if (holder != null && pageListInfos != null && mSize > 0) {
            holder.setData(position);
        }
    }

    @Override
    public int getItemCount() {
        return mSize;
    }

    /**
     * Holds one row's views, looked up once in the constructor. It is an inner class so that
     * setData can read the adapter's list, size, context and search fields.
     */
    public class PageListViewHolder extends RecyclerView.ViewHolder {

        public ImageView pagelist_item_image;
        public TextView pagelist_item_title;
        public LinearLayout pagelist_item_tags_ll;
        public LinearLayout pagelist_score_ll;
        public TextView pagelist_price;
        public TextView pagelist_dis;
        public View thinLine, fatLine;

        public PageListViewHolder(View itemView) {
            super(itemView);
            pagelist_item_image = (ImageView) itemView.findViewById(R.id.pagelist_item_image);

            pagelist_item_title = (TextView) itemView.findViewById(R.id.pagelist_item_title);
            pagelist_item_tags_ll = (LinearLayout) itemView.findViewById(R.id.pagelist_item_tags_ll);
            pagelist_score_ll = (LinearLayout) itemView.findViewById(R.id.pagelist_score_ll);
            pagelist_price = (TextView) itemView.findViewById(R.id.pagelist_price);
            pagelist_dis = (TextView) itemView.findViewById(R.id.pagelist_dis);

            thinLine = itemView.findViewById(R.id.pagelist_thin_line);
            fatLine = itemView.findViewById(R.id.pagelist_fat_line);
        }

        /**
         * Runs on every bind and reads pageListInfos at position directly, so the list must not
         * have shrunk since the count was last reported.
         */
        public void setData(final int position) {
            final long productId=pageListInfos.get(position).getProductId();
            //列表页点击埋点曝光
            if(!pageListInfos.get(position).isHasExposured()){
                Map<String,Object> mapTag=new HashMap<>();
                mapTag.put("name","1");
                mapTag.put("id",productId);
                mapTag.put("pos",String.valueOf(position+1));//从1开始
                itemView.setTag(mapTag);
                StaticData.getListPageExprosureViews().add(itemView);
                pageListInfos.get(position).setHasExposured(true);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //列表页点击埋点 o_pkg_list_pkgclick_app
                    Map<String,Object> tmpMap=new HashMap<>();
                    tmpMap.put("pagetab","lcg");
                    tmpMap.put("locatecityid",StaticData.getLocateCityId());
                    tmpMap.put("slcityid","2");
                    tmpMap.put("destcity", MultiDestinationUtils.getCacheCityName(mContext));
                    tmpMap.put("kwd",navigationName);
                    tmpMap.put("pkgid",productId);
                    tmpMap.put("bu","gst");
                    // isfilter is 0 only when the tag name list holds exactly one entry equal to
                    // the fixed label compared here. Any other selection, an empty list included,
                    // gives 1.
                    if(tagsNameList.size()==1&&"所有类别".equals(tagsNameList.get(0))){
                        tmpMap.put("isfilter",0);
                    }else{
                        tmpMap.put("isfilter",1);
                    }
                    tmpMap.put("page","0");
                    tmpMap.put("module","1");
                    // 1-based, the same numbering as the exposure pos.
                    tmpMap.put("list_seq",position+1);
                    CtripActionLogUtil.logTrace("o_pkg_list_pkgclick_app",tmpMap);
                    DdtLogUtil.e("列表页点击埋点："+tmpMap.toString());

                    // The Intent below has no extras, so these setters are how the detail screen's
                    // state is passed. They run before startActivity.
                    StaticData.setSearchType(1);
                    StaticData.setSearchKey(searchKey);
                    StaticData.setSortType(StaticData.getSortTypeListPage());
                    StaticData.setTagIds(tagIds);
                    StaticData.setPageHeadName(navigationName);
                    StaticData.setProductId(productId);
                    StaticData.setFromRecommand(0);

                    Intent intent = new Intent(mContext, DetailPageActivity.class);
                    mContext.startActivity(intent);
                }
            });

            // The last row shows the thick divider and every other row shows the thin one.
            if (position == mSize - 1) {
                thinLine.setVisibility(View.GONE);
                fatLine.setVisibility(View.VISIBLE);
            } else {
                thinLine.setVisibility(View.VISIBLE);
                fatLine.setVisibility(View.GONE);
            }

            ProductInfo info = pageListInfos.get(position);
            String imgUrl = info.getImgUrl();
            String title = info.getProductName();
            List<Tag> tags = info.getTags();
            String score = "" + info.getScore();
            double priceD = info.getMinPrice();
            String distance = info.getDistanceDesc();

            if (pagelist_item_image != null) {
                if (!TextUtils.isEmpty(imgUrl)) {
                    AndroidUtil.showUrlImageCommon(pagelist_item_image, imgUrl, false);
                } else {
                    pagelist_item_image.setImageResource(R.drawable.nopic_square);
                }
            }
            if (pagelist_item_title != null) {
                if (!TextUtils.isEmpty(title)) {
                    pagelist_item_title.setText(title);
                } else {
                    pagelist_item_title.setText("");
                }
            }

            if (pagelist_price != null) {
                // The cast truncates toward zero, so 99.9 becomes 99. A value of -2 or an inactive
                // product shows the fixed consultation text. An active product priced above 0
                // shows the price with a currency sign and suffix, and 0 or any other negative
                // value leaves the text blank.
                int price = (int) priceD;
                boolean isActive = info.isActive();
                if (price == -2 || !isActive) {
                    pagelist_price.setText("免费咨询");
                } else {

                    if (price > 0) {
                        pagelist_price.setText("¥" + price + "起");
                    } else {
                        pagelist_price.setText("");
                    }
                }
            }
            if (pagelist_dis != null) {
                if (!TextUtils.isEmpty(distance)) {
                    pagelist_dis.setText(distance);
                } else {
                    pagelist_dis.setText("");
                }
            }
            boolean showLightingImage=info.isImmediatelyConfirm;

            if (pagelist_item_tags_ll != null) {
                int tagsSize = tags.size();

                // Cleared first because a recycled row still holds the previous product's tags.
                pagelist_item_tags_ll.removeAllViews();
                // The row gets a budget of 196dp. The lightning icon, when shown, takes 16.33dp of
                // it.
                int maxWidth = AndroidUtil.dp2px(mContext, 196);
                if(showLightingImage){
                    ImageView imageView=new ImageView(mContext);
                    imageView.setImageResource(R.drawable.lightning_img);
                    int iconSize=AndroidUtil.dp2px(mContext,16.33f);
                    ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(iconSize,iconSize);
                    imageView.setLayoutParams(params);
                    pagelist_item_tags_ll.addView(imageView);
                    maxWidth-=iconSize;
                }
                if (tagsSize > 0) {
                    for (int i = 0; i < tagsSize; i++) {
                        String tempStr = tags.get(i).getTagName();
                        if(!TextUtils.isEmpty(tempStr)){
                            // stop adding tags once the remaining row width is used up
                            int needWidth = tempStr.length() * mTagOneFontWidth + AndroidUtil.dp2px(mContext, 10.27f);
                            // Each tag costs its character count times mTagOneFontWidth plus
                            // 10.27dp. For example, a 4-char tag at 20px per char with 14px
                            // padding needs 94px, leaving 6 of 100. The loop stops at the first
                            // tag that does not fit strictly, so later shorter tags are dropped
                            // too.
                            if (maxWidth > needWidth) {
                                maxWidth -= needWidth;
                            } else {
                                break;
                            }

                            FrameLayout frameLayout = (FrameLayout) mInflater.inflate(R.layout.album_tag_item_layout, null);
                            TextView album_tag_tv = (TextView) frameLayout.findViewById(R.id.album_tag_tv);
                            if (!TextUtils.isEmpty(tempStr)) {
                                album_tag_tv.setText(tempStr);
                                pagelist_item_tags_ll.addView(frameLayout);
                            }
                        }
                    }

                }
            }

            // The score was turned into a string by concatenation and is parsed back here. A parse
            // failure leaves 0, which clears the rating below.
            double score0 = 0;
            try {
                score0 = Double.parseDouble(score);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (pagelist_score_ll != null) {
                if (score0 > 0) {

                    pagelist_score_ll.removeAllViews();
                    // The icon font is loaded from assets again on every bind that draws stars.
                    Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/localiconfont.ttf");

                    // The whole part gives filled stars, any fraction adds one half star, and the
                    // rest of five are empty: 3.5 gives 3, 1 and 1, and 4.0 gives 4, 0 and 1. A
                    // whole part above 5, as in 6.2, is capped at five filled stars with no half
                    // or empty ones.
                    int fullStarNum = (int) score0;
                    int halfStarNum = 0;
                    int remainStarNum = 0;
                    if (score0 - fullStarNum > 0) {
                        halfStarNum = 1;
                    }
                    remainStarNum = 5 - fullStarNum - halfStarNum;
                    if (fullStarNum > 5) {
                        fullStarNum = 5;
                        halfStarNum = remainStarNum = 0;
                    }

                    int i;
                    for (i = 0; i < fullStarNum; i++) {
                        FrameLayout frameLayout = (FrameLayout) mInflater.inflate(R.layout.album_full_star, null);
                        TextView album_full_star = (TextView) frameLayout.findViewById(R.id.album_full_star);
                        album_full_star.setTypeface(font);
                        album_full_star.setTextColor(starBlueColor);
                        pagelist_score_ll.addView(frameLayout);
                    }

                    // A half star stacks two glyphs: the lower one in the empty color and the
                    // upper one in the filled color.
                    for (i = 0; i < halfStarNum; i++) {
                        FrameLayout frameLayout = (FrameLayout) mInflater.inflate(R.layout.album_half_star, null);
                        TextView album_half_star_down = (TextView) frameLayout.findViewById(R.id.album_half_star_down);
                        TextView album_half_star_up = (TextView) frameLayout.findViewById(R.id.album_half_star_up);
                        album_half_star_down.setTypeface(font);
                        album_half_star_up.setTypeface(font);
                        album_half_star_down.setTextColor(starGrayColor);
                        album_half_star_up.setTextColor(starBlueColor);
                        pagelist_score_ll.addView(frameLayout);
                    }

                    for (i = 0; i < remainStarNum; i++) {
                        FrameLayout frameLayout = (FrameLayout) mInflater.inflate(R.layout.album_full_star, null);
                        TextView album_full_star = (TextView) frameLayout.findViewById(R.id.album_full_star);
                        album_full_star.setTypeface(font);
                        album_full_star.setTextColor(starGrayColor);
                        pagelist_score_ll.addView(frameLayout);
                    }

                    // The numeric score follows the stars as a double's text, so 3.5 shows as 3.5
                    // and 4 as 4.0.
                    FrameLayout frameLayout = (FrameLayout) mInflater.inflate(R.layout.album_star_score_tv_layout, null);
                    TextView album_star_score_tv = (TextView) frameLayout.findViewById(R.id.album_star_score_tv);
                    album_star_score_tv.setText("" + score0);
                    pagelist_score_ll.addView(frameLayout);
                } else {
                    // A score of 0 or below, or one that failed to parse, shows no rating at all.
                    pagelist_score_ll.removeAllViews();
                }
            }
        }
    }
}
