/*
 * Shows the products of one album as a RecyclerView list, with each row holding the product's
 * picture, name, starting price, a width-limited row of tags and a five-star score row. The
 * constructor keeps the album and fixes the item count from its products list. onCreateViewHolder
 * inflates a row, and onBindViewHolder hands the position to the holder's setData, which does all
 * the binding. setData records a product's row once in StaticData's shared exposure list. On click
 * it logs a trace event, writes the album and product into StaticData and opens
 * DetailPageActivity.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.activity.DetailPageActivity;
import ctrip.link.ctlocal.tcp.commonmodel.Album;
import ctrip.link.ctlocal.tcp.commonmodel.ProductInfo;
import ctrip.link.ctlocal.tcp.commonmodel.Tag;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.StaticData;

import java.util.HashMap;
import java.util.Map;

public class HomeAlbumRecyclerAdapter extends RecyclerView.Adapter<HomeAlbumRecyclerAdapter.AlbumViewHolder> {

    /**
     * Width in pixels of one tag character at 11.52sp, used to estimate a tag's width before it is
     * added to the tag row.
     */
    private int mTagOneFontWidth;

    /**
     * Product count read once in the constructor and returned by getItemCount, so the list length
     * does not follow later changes to homeAlbumInfo.products.
     */
    private int mSize=0;

    private LayoutInflater mInflater;

    private Album homeAlbumInfo;
    private Context mContext;

    /**
     * ARGB colors for filled (blue) and empty (gray) star glyphs.
     */
    private int starBlueColor=0xff6890a5;
    private int starGrayColor=0xffeeeeee;

    /**
     * homeAlbumInfo and its products list must be non-null, since the size is read here at once.
     */
    public HomeAlbumRecyclerAdapter(Context context, Album homeAlbumInfo){
        mContext = context;
        this.homeAlbumInfo=homeAlbumInfo;
        mInflater = LayoutInflater.from(mContext);
        mTagOneFontWidth=AndroidUtil.sp2px(mContext,11.52f);
        mSize=homeAlbumInfo.products.size();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = mInflater.inflate(R.layout.home_album_item, viewGroup, false);
        AlbumViewHolder albumViewHolder = new AlbumViewHolder(view);

        return albumViewHolder;
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder albumViewHolder, int i) {
        // Position i indexes homeAlbumInfo.products directly inside setData.
        if(null!=albumViewHolder){
            albumViewHolder.setData(i);
        }
    }

    /**
     * Looks up the row's five child views once per inflated row, and setData null-checks each one
     * before using it.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        public ImageView album_item_image;
        public TextView album_item_title;
        public TextView album_item_price;
        public LinearLayout album_item_tags_ll;
        public LinearLayout album_item_score_ll;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            album_item_image=(ImageView)itemView.findViewById(R.id.album_item_image);
            album_item_title=(TextView)itemView.findViewById(R.id.album_item_title);
            album_item_price=(TextView)itemView.findViewById(R.id.album_item_price);
            album_item_tags_ll=(LinearLayout)itemView.findViewById(R.id.album_item_tags_ll);
            album_item_score_ll=(LinearLayout)itemView.findViewById(R.id.album_item_score_ll);
        }

        /**
         * posistion is the 0-based index into the album's products, while logs and exposure tags
         * use posistion+1, so row 0 is reported as pos 1.
         */
        public void setData(final int posistion){

            final String albumName=homeAlbumInfo.albumName;
            final long productId=homeAlbumInfo.products.get(posistion).productId;
            // The exposed flag lives on the product, not on the row, so each product's row joins
            // the shared exposure list only on its first bind, even when scrolled back into view.
            // The row's tag carries the album name, product id and 1-based position for readers of
            // that list.
            if(!homeAlbumInfo.products.get(posistion).isHasExposured()){
                Map<String, Object> mapTag = new HashMap<String, Object>();
                mapTag.put("name", albumName);
                mapTag.put("id", productId);
                mapTag.put("pos", posistion+1);
                itemView.setTag(mapTag);
                StaticData.getExprosureViews().add(itemView);
                homeAlbumInfo.products.get(posistion).setHasExposured(true);
            }

            // A new listener replaces the old one on every bind, so a recycled row opens the
            // product it now shows, with albumName, productId and posistion captured from this
            // bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //首页营销栏目的点击事件
                    //当前营销栏目的相应产品埋点
                    Map<String, Object> mapTag = new HashMap<String, Object>();
                    AndroidUtil.setBasicStatistics(mContext, mapTag);
                    // The click event combines fixed page values, the cached user id, and the
                    // album name, product id and 1-based position.
                    mapTag.put("pagecode","10320664100");
                    mapTag.put("pagetab","ddt");
                    mapTag.put("pagebu","ddt_home");
                    mapTag.put("uid",BusinessController.getAttribute(CacheKeyEnum.user_id));
                    mapTag.put("tab",albumName);
                    mapTag.put("pkg",productId);
                    mapTag.put("pos",posistion+1);
                    CtripActionLogUtil.logTrace("o_ddt_home_thm_click", mapTag);
                    DdtLogUtil.e("点击营销专辑的埋点："+mapTag.toString());


                    // The detail page's inputs go into StaticData before startActivity, and the
                    // Intent carries no extras: search type 3 with the album id as key, the album
                    // name as header, the product id, and from-recommend 0.
                    StaticData.setSearchType(3);
                    StaticData.setSearchKey(""+homeAlbumInfo.albumId);
                    StaticData.setPageHeadName(albumName);
                    StaticData.setProductId(productId);
                    StaticData.setFromRecommand(0);
                    Intent intent=new Intent(mContext, DetailPageActivity.class);
                    mContext.startActivity(intent);
                }
            });

            ProductInfo homeAlbumProductsInfo=homeAlbumInfo.products.get(posistion);

            if(null!=homeAlbumProductsInfo){
                String imgUrl=homeAlbumProductsInfo.getImgUrl();
                String productName=homeAlbumProductsInfo.getProductName();
                double priceD=homeAlbumProductsInfo.getMinPrice();
                String scoreString = ""+homeAlbumProductsInfo.getScore();
                String s = ""+homeAlbumProductsInfo.getComment();
                homeAlbumProductsInfo.isShowComment();

                // A missing URL sets a placeholder so a recycled row does not keep the previous
                // product's picture.
                if(null!=album_item_image){
                    if(!TextUtils.isEmpty(imgUrl)){
                        AndroidUtil.showUrlImageCommon(album_item_image,imgUrl,true);
                    }else{
                        album_item_image.setImageResource(R.drawable.nopic_rectangle);
                    }
                }

                // An empty name clears the text for the same reason.
                if(null!=album_item_title){
                    if(!TextUtils.isEmpty(productName)){
                        album_item_title.setText(productName);
                    }else{
                        album_item_title.setText("");
                    }
                }

                if(null!=album_item_price){
                    // The price is truncated toward zero, e.g. 99.9 shows "¥99起". A price below 1
                    // other than -2 clears the text while the product is active.
                    int priceInt=(int)priceD;
                    //判断是否是咨询价 以及已下架
                    boolean isActive = homeAlbumProductsInfo.isActive();
                    // The check uses the truncated value, so any price from -2.99 up to -2.0 also
                    // counts as -2.
                    if(priceInt==-2 || !isActive){
                        album_item_price.setText("免费咨询");
                    }else{
                        if(priceInt>0){
                            album_item_price.setText("¥"+priceInt+"起");
                        }else{
                            album_item_price.setText("");
                        }
                    }

                }

                // Immediate-confirm products get a lightning icon first, and its square size comes
                // out of the tag row's width budget.
                boolean showLightingImage = homeAlbumProductsInfo.isImmediatelyConfirm;

                if(album_item_tags_ll!=null){
                    int tagSize = homeAlbumProductsInfo.getTags().size();
                    // Old tag views are removed first because the row may be recycled.
                    album_item_tags_ll.removeAllViews();
                    // The 297.67dp budget is shared by the optional icon and the tags.
                    int remainWidth = AndroidUtil.dp2px(mContext,297.67f);
                    if(showLightingImage){
                        ImageView imageView=new ImageView(mContext);
                        imageView.setImageResource(R.drawable.lightning_img);
                        int length=AndroidUtil.dp2px(mContext,16.33f);
                        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(length,length);
                        imageView.setLayoutParams(params);
                        album_item_tags_ll.addView(imageView);
                        remainWidth -= length;
                    }

                    if(tagSize>0){
                        for(int i = 0; i<tagSize; i++){
                            Tag tagInfo = homeAlbumProductsInfo.getTags().get(i);
                            if(tagInfo==null||tagInfo.getTagName()==null){
                                continue;

                            }
                            // Estimated width is character count times mTagOneFontWidth plus
                            // 9.27dp of padding. If one character is 35 px and the padding is 28
                            // px, a 4-character tag needs 4*35+28 = 168 px.
                            int needWidth = tagInfo.getTagName().length()*mTagOneFontWidth+AndroidUtil.dp2px(mContext,9.27f);
                            // Tags are placed in list order, and the first tag that does not fit
                            // strictly ends the loop, so shorter tags after it are not tried.
                            if(remainWidth<=needWidth){
                                break;
                            }

                            View taglayout=mInflater.inflate(R.layout.album_tag_item_layout, null);
                            TextView album_tag_tv=(TextView)taglayout.findViewById(R.id.album_tag_tv);
                            if(!TextUtils.isEmpty(tagInfo.getTagName())){
                                album_tag_tv.setText(tagInfo.getTagName());
                                album_item_tags_ll.addView(taglayout);
                            }
                            remainWidth -= needWidth;
                        }
                    }

                }

                // If the score text does not parse, the stack trace is printed and score stays 0,
                // so the score row is only cleared.
                double score=0;
                try {
                    score=Double.parseDouble(scoreString);
                }catch (Exception e){
                    e.printStackTrace();
                }

                if(album_item_score_ll!=null){

                    if(score>0){
                        album_item_score_ll.removeAllViews();
                        // The star glyphs come from an icon font in the assets, loaded again on
                        // every bind that has a positive score.
                        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),"fonts/localiconfont.ttf");
                        // The whole part gives blue stars, any fraction adds one half star, and
                        // gray stars fill up to five. Score 3.5 gives 3 full, 1 half and 5.0-3-1 =
                        // 1.0 gray, and 4.0 gives 4 full, 0 half and 1 gray.
                        int fullStarNum=(int)score;
                        int halfStarNum=0;
                        if (score-fullStarNum>0) {
                            halfStarNum=1;
                        }

                        double remainStarNum=5.0-fullStarNum-halfStarNum;

                        // Scores of 6 or more, such as 6.0 or 7.2, show exactly five blue stars
                        // and no half or gray ones.
                        if(fullStarNum>5){
                            fullStarNum=5;
                            halfStarNum=0;
                            remainStarNum=0;
                        }

                        for (int i=0; i<fullStarNum; i++) {

                            View taglayout=mInflater.inflate(R.layout.album_full_star, null);
                            TextView album_full_star=(TextView)taglayout.findViewById(R.id.album_full_star);
                            album_full_star.setTypeface(typeface);
                            album_full_star.setTextColor(starBlueColor);

                            album_item_score_ll.addView(taglayout);
                        }


                        // The half-star layout has two text views: album_half_star_down is colored
                        // gray and album_half_star_up blue.
                        for (int i=0;i<halfStarNum;i++) {

                            View taglayout=mInflater.inflate(R.layout.album_half_star, null);
                            TextView album_half_star_up=(TextView)taglayout.findViewById(R.id.album_half_star_down);
                            TextView album_half_star_down=(TextView)taglayout.findViewById(R.id.album_half_star_up);
                            album_half_star_up.setTypeface(typeface);
                            album_half_star_down.setTypeface(typeface);
                            album_half_star_up.setTextColor(starGrayColor);
                            album_half_star_down.setTextColor(starBlueColor);

                            album_item_score_ll.addView(taglayout);
                        }

                        // remainStarNum is a double compared against the int counter, so a value
                        // of 1.0 runs the loop once.
                        for (int i=0;i<remainStarNum;i++) {

                            View taglayout=mInflater.inflate(R.layout.album_full_star, null);
                            TextView album_full_star = (TextView)taglayout.findViewById(R.id.album_full_star);
                            album_full_star.setTypeface(typeface);
                            album_full_star.setTextColor(starGrayColor);

                            album_item_score_ll.addView(taglayout);
                        }

                        View taglayout=mInflater.inflate(R.layout.album_star_score_tv_layout, null);
                        TextView album_star_score_tv=(TextView)taglayout.findViewById(R.id.album_star_score_tv);
                        String showScoreAndComment="";
                        // Java's double formatting is used, so a score of 4.0 shows as "4.0分".
                        showScoreAndComment =score+"分";
                        album_star_score_tv.setText(showScoreAndComment);
                        album_item_score_ll.addView(taglayout);

                    }else{
                        // A zero or negative score empties the row, so no stars remain from a
                        // recycled binding.
                        album_item_score_ll.removeAllViews();
                    }
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        return mSize;
    }
}
