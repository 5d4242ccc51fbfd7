/*
 * Shows a full-screen image pager over an Activity, with a page counter, title, description and
 * album button on top, opening out of a thumbnail and shrinking back to it.
 * initData(GalleryOption) keeps the option's list, start page and per-page thumbnail positions,
 * builds the adapter, runs openAnimationSet on the container and registers a page listener that
 * refreshes the text and tracks mPosition. finishPageView later reads mPosition and mPositionList
 * to choose the close animation. Calls into mAdapter (setPageNum, returnLeftData, returnRightData)
 * work only after one of the initData overloads has run. Open, slide, album-click and exit events
 * are each logged through CtripActionLogUtil.
 */
package ctrip.android.view.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.view.gallery.adapter.PageViewAdapter;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.R;
import ctrip.business.util.AppInfoUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.List;

public class GalleryView extends RelativeLayout{
	
	private ViewPagerFixed mViewPager;
	private RelativeLayout mContainer;
	private PageViewAdapter mAdapter;
	private List<ImageItem> mImageList;
	private Context mContext;
	private LoadMoreListener mListener;
	private ImageView mImageAlbumBtn;
	private TextView mTitle;
	private TextView mContent;
	private TextView mPageNumText;
	private String buName;
	/**
	 * Index of the page on screen, updated by the page listener in initData(GalleryOption);
	 * finishPageView uses it as the key into mPositionList and logs it 1-based as slidepages.
	 */
	private int mPosition;
	/**
	 * Thumbnail rectangle for each page index, taken from GalleryOption; finishPageView looks up
	 * the current page here to shrink back onto its thumbnail.
	 */
	private HashMap<Integer, ThumbImgPosition> mPositionList;
	/**
	 * Start page recorded at open; returnLeftData uses it to find the item to land on after
	 * inserting items at the front.
	 */
	private int mNowPage;
	private int mPostDataState;//0:已返回数据
	/**
	 * Logical visible state, switched at once on open and close even while the animation is still
	 * running, unlike isViewPagerVisiable, which reads the pager's real visibility.
	 */
	private boolean mIsViewPagerVisiable = false;// 专门用于记录翻页过度动画中的是否显示状态

	public GalleryView (Context context){
		super(context);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.common_img_scale_components_new,
				this, true);
		// Runs after inflation because it looks up the inflated children by id.
		initView();
	}
	
	public GalleryView (Context context,AttributeSet attrs){
		super(context,attrs);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.common_img_scale_components_new,
				this, true);
		initView();
	}
	
	/**
	 * Binds the child views; the pager stays GONE until an initData call shows it.
	 */
	public void initView(){
		AppInfoUtil.checkAndInitImageLoader();
		mViewPager = (ViewPagerFixed) findViewById(R.id.pager);
		mViewPager.setVisibility(View.GONE);
		mImageAlbumBtn = (ImageView) findViewById(R.id.icon_img_album);
		mPageNumText = (TextView) findViewById(R.id.pre_img_page_num);
		mTitle = (TextView) findViewById(R.id.img_title);
		mContent = (TextView) findViewById(R.id.img_content_discript);
		mContainer = (RelativeLayout)findViewById(R.id.view_contain);
	}

	/**
	 * Animates the pager itself out of startView's bounds; mContext must be an Activity whose
	 * layout has R.id.container. This page listener refreshes the texts but does not update
	 * mPosition.
	 */
	public void initData(final View startView,final List<ImageItem> arrayList,final int position){
		mIsViewPagerVisiable = true;
		mViewPager.setVisibility(View.VISIBLE);
		mImageList = arrayList;
		mAdapter = new PageViewAdapter((Activity) mContext, mImageList , mViewPager);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(position);
		mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		// Clearing first keeps repeated calls from stacking page listeners.
		mViewPager.clearOnPageChangeListeners(); 
		
		
		if (mAdapter != null) {
			mAdapter.setmPosition(position);
		}
		//判断动画停留图结束时候图片大小，如果高大于宽
		final Rect startBounds = new Rect(); 
		final Rect finalBounds = new Rect(); 
		final Point globalOffset = new Point(); 
		// Both rectangles are taken in screen coordinates and then shifted by the container's
		// offset, so X/Y animate in the container's own coordinate space.
		startView.getGlobalVisibleRect(startBounds); 
		((Activity) mContext).findViewById(R.id.container) 
        .getGlobalVisibleRect(finalBounds, globalOffset);				
		startBounds.offset(-globalOffset.x, -globalOffset.y); 
		finalBounds.offset(-globalOffset.x, -globalOffset.y); 
		
		//实际图片的宽高
		final float startScale; 
		// Widens the start rectangle in one axis so it matches the aspect ratio of the final one.
		// For example, a final size of 1080x1920 (ratio 0.5625) and a start of 200x100 (ratio 2.0)
		// take the else branch: startScale = 200/1080 ≈ 0.185, startHeight ≈ 355.6, deltaHeight ≈
		// 127.8, so top and bottom each move out by that much, truncated to int.
		if ((float) finalBounds.width() / finalBounds.height() 
		        > (float) startBounds.width() / startBounds.height()) { 
		    startScale = (float) startBounds.height() / finalBounds.height(); 
		    float startWidth = startScale * finalBounds.width(); 
		    float deltaWidth = (startWidth - startBounds.width()) / 2; 
		    startBounds.left -= deltaWidth; 
		    startBounds.right += deltaWidth; 
		} else { 
		    startScale = (float) startBounds.width() / finalBounds.width(); 
		    float startHeight = startScale * finalBounds.height(); 
		    float deltaHeight = (startHeight - startBounds.height()) / 2; 
		    startBounds.top -= deltaHeight; 
		    startBounds.bottom += deltaHeight; 
		}
		// A pivot at the top-left corner makes the scale grow from the same corner that X/Y move,
		// so the scaled view lines up with the bounds rectangles.
		mViewPager.setPivotX(0);
		mViewPager.setPivotY(0);
		mViewPager.setOffscreenPageLimit(1);
		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(mViewPager, View.X, startBounds.left, finalBounds.left)).with(
					ObjectAnimator.ofFloat(mViewPager, View.Y, startBounds.top, finalBounds.top))
				       .with(ObjectAnimator.ofFloat(mViewPager, View.SCALE_X,  startScale, 1f))
				       .with(ObjectAnimator.ofFloat(mViewPager, View.SCALE_Y,  startScale, 1f))
				       .with(ObjectAnimator.ofFloat(mViewPager,"alpha", 0f, 1f));
		set.setDuration(300);
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new AnimatorListenerAdapter() {
				    @Override
				    public void onAnimationEnd(Animator animation) {
				    	mViewPager.setVisibility(View.VISIBLE);
				    }
				    @Override
				    public void onAnimationCancel(Animator animation) {
				    	mViewPager.setVisibility(View.VISIBLE);
				    }
				});
		set.start();
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() { 
	        @Override 
	        public void onPageScrollStateChanged(int state) { 
	           } 

	        @Override 
	        public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) { 
	           } 

	        @Override 
	        public void onPageSelected(final int index) { 
	        	setPageNum(index);
	        	if (mImageList.get(index).name != null){
					mTitle.setText(mImageList.get(index).name);
				}else{
					mTitle.setText("");
				}
				if (mImageList.get(index).description != null){
					mContent.setText(mImageList.get(index).description);
				}else{
					mContent.setText("");
				}
	          } 
	    });
		mViewPager.setCurrentItem(position);
	}
	/**
	 * Logs the open event with the 1-based start page before setting up any state.
	 */
	public void initData(final GalleryOption option){
		
		HashMap map = new HashMap<String, Object>();
		map.put("BU",  option.buName);
		map.put("slidepages", (option.position + 1));
		CtripActionLogUtil.logCode("c_image_view",map);
	
		
		buName = option.buName;
		mPosition = option.position;
		mPositionList = option.positionList;
		mIsViewPagerVisiable = true;
		mViewPager.setVisibility(View.VISIBLE);
		mImageList = option.arrayList;
		// When the adapter reports that the gallery is gone, the overlays are hidden and the
		// logical visible flag is cleared.
		mAdapter = new PageViewAdapter((Activity) mContext, mImageList , mViewPager,option,new GalleryGoneListener() {
			
			@Override
			public void onGalleryGone() {
				
				setAllViewsGone();
				mIsViewPagerVisiable = false;
			}
		});
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(option.position);
		mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		mViewPager.clearOnPageChangeListeners(); 
		if (mAdapter != null) {
			mAdapter.setmPosition(option.position);
			// Kept as the anchor page for later front insertions in returnLeftData.
			mNowPage = option.position;
		}
			
		//这里得将pagerView的左边距,上边距,和宽高重置成一样,或者均为0,否则剪切位图的时候动画会出现不正常现象
		mViewPager.setPivotX(0);
		mViewPager.setPivotY(0);
		mViewPager.setOffscreenPageLimit(1);
		//属性动画即时作用于view,但是我们希望是方法本身作用于,所以得用原View代替mViewPager
		openAnimationSet(option.thumbView,mContainer,new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
		    	mViewPager.setVisibility(View.VISIBLE);
		    		if(option.listener!=null){
			    		setAllViewsVisible();
			    	}
		    }
		    @Override
		    public void onAnimationCancel(Animator animation) {
		    	mViewPager.setVisibility(View.VISIBLE);
		    	if(option.listener!=null){
		    		setAllViewsVisible();
		    	}
		}
	});
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() { 
	        @Override 
	        public void onPageScrollStateChanged(int state) { 
	           } 

	        @Override 
	        public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) { 
	           } 

	        @Override 
	        public void onPageSelected(final int index) { 
	    
	    		// Each page change is logged with the business-unit name only.
	    		HashMap map = new HashMap<String, Object>();
	    		map.put("BU", option.buName);
	    		CtripActionLogUtil.logCode("c_image_view_slide",map);
	    		
	        	setPageNum(index);
	        	if (mImageList.get(index).name != null){
					mTitle.setText(mImageList.get(index).name);
				}else{
					mTitle.setText("");
				}
				if (mImageList.get(index).description != null){
					mContent.setText(mImageList.get(index).description);
				}else{
					mContent.setText("");
				}
	            // Keeps finishPageView aimed at the thumbnail of the page now shown.
	            mPosition = index;
	          } 
	    });
		mViewPager.setCurrentItem(option.position);
		mImageAlbumBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				// BU is put in the log map only when the name is non-empty.
				if(!StringUtil.emptyOrNull(option.buName)){
					map.put("BU", option.buName);
				}
				CtripActionLogUtil.logCode("c_image_view_photo", map);
				
				option.listener.onCalleryClick();
			}
		});

		// Fills the title, description and counter for the start page.
		mTitle.setText(mImageList.get(option.position).name);
		mContent.setText(mImageList.get(option.position).description);
		setPageNum(option.position);
	}

	/**
	 * Logs the exit, hides the overlays at once and plays a 300 ms close animation. The pager
	 * becomes GONE only when that animation ends or is cancelled.
	 */
	public void finishPageView() {
		
		HashMap map = new HashMap<String, Object>();
		map.put("BU", buName);
		map.put("slidepages", mPosition+1);
		CtripActionLogUtil.logCode("c_saleflight_exit",map);
		
		AnimatorSet set = new AnimatorSet();
		// Flies back to the thumbnail only when positions were supplied and the pager holds at
		// least two children. Otherwise the pager shrinks to 0.3 while moving a third of its size,
		// for example X from 0 to 360 at a width of 1080.
		if(mPositionList!=null&&mViewPager.getChildCount()>=2){
			// A transparent background lets the page underneath show while the container shrinks;
			// the listener below restores black.
			mViewPager.setBackgroundColor(Color.parseColor("#00ffffff"));
			set = closeAnimationSet(mPositionList.get(mPosition),mContainer);
		}else{
			//当找不到原图的位置时，我们就把它当为正方形处理，缩小到中点就消失
			set.play(ObjectAnimator.ofFloat(mViewPager, View.X, 0, mViewPager.getWidth()/3)).with(
					ObjectAnimator.ofFloat(mViewPager, View.Y, 0, mViewPager.getHeight()/3))
			       .with(ObjectAnimator.ofFloat(mViewPager, "scaleX", 1f, 0.3f))
			       .with(ObjectAnimator.ofFloat(mViewPager, "scaleY", 1f, 0.3f))
			       .with(ObjectAnimator.ofFloat(mViewPager,"alpha", 1f, 0f));
		}
		
		set.setDuration(300);
		set.setInterpolator(new DecelerateInterpolator());
		setAllViewsGone();
		set.addListener(new AnimatorListenerAdapter() {
			    @Override
			    public void onAnimationEnd(Animator animation) {
			        mViewPager.setVisibility(View.GONE);
			        mViewPager.setBackgroundColor(Color.parseColor("#000000"));
			    }
			    @Override
			    public void onAnimationCancel(Animator animation) {
			        mViewPager.setVisibility(View.GONE);
			        mViewPager.setBackgroundColor(Color.parseColor("#000000"));
			    }
			});
		// Captures the current property values as starting points, which the single-value
		// translation animators from closeAnimationSet rely on.
		set.setupStartValues();
		set.start();
		// Cleared before the animation finishes, so isViewPagerVisiableNew reports false while
		// isViewPagerVisiable can still report true.
		mIsViewPagerVisiable = false;
	}
	
	/**
	 * Hides everything at once, with no logging and no animation.
	 */
	public void finishPageViewWithNoAnim() {
		setAllViewsGone();
		mViewPager.setVisibility(View.GONE);
		mIsViewPagerVisiable = false;
	}
	
	/**
	 * Inserts older items at the front, so every existing index shifts by arrayList.size(). For
	 * example, with mNowPage 0 and 5 new items the pager jumps without animation to index 4, the
	 * last inserted item, which sits just before the former first page. The jump is skipped when
	 * that index is out of range.
	 */
	public void returnLeftData(List<ImageItem> arrayList){
		mImageList.addAll(0, arrayList);
		mAdapter.notifyDataSetChanged();
		if(mAdapter.getCount()>arrayList.size() + mNowPage - 1){
			mViewPager.setCurrentItem(arrayList.size() + mNowPage - 1, false);
		}
		mPostDataState = 0;
	}

	
	/**
	 * Appending leaves existing indexes unchanged, so no page jump is needed.
	 */
	public void returnRightData(List<ImageItem> arrayList){
		mImageList.addAll(arrayList);
		mAdapter.notifyDataSetChanged();
		mPostDataState = 0;
	}
	
	public boolean isViewPagerVisiable(){
		return mViewPager != null && mViewPager.getVisibility() == View.VISIBLE;
	}
	
	public boolean isViewPagerVisiableNew(){
		return mIsViewPagerVisiable;
	}
	
	/**
	 * Called when the album button is tapped in the GalleryOption flow.
	 */
	public interface GalleryClickListener{
		public void onCalleryClick();
	}
	
	/**
	 * Input for initData. thumbView is where the open animation starts, and positionList maps a
	 * page index to its thumbnail rectangle for closing.
	 */
	public static class GalleryOption{
		public View thumbView;
		public List<ImageItem> arrayList;
		public int position;
		public String buName;
		public HashMap<Integer, ThumbImgPosition> positionList;
		public GalleryClickListener listener;
	}
	
	public void setOnLoadMoreListener(LoadMoreListener listener){
		mListener = listener;
	}
	
	public void setAllViewsVisible(){
		mImageAlbumBtn.setVisibility(View.VISIBLE);
		mPageNumText.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mContent.setVisibility(View.VISIBLE);
	}
	
	public void setAllViewsGone(){
		mImageAlbumBtn.setVisibility(View.GONE);
		mPageNumText.setVisibility(View.GONE);
		mTitle.setVisibility(View.GONE);
		mContent.setVisibility(View.GONE);
	}
	

	/**
	 * Passed to the adapter so it can tell this view that the gallery has been dismissed.
	 */
	public interface GalleryGoneListener{
		void onGalleryGone();
	}
	
	/**
	 * Builds a 1-based "n/total" label from the adapter's list. For position 2 of 10 items the
	 * text is "3/10": "3" is drawn at 18x size and "/10" at 10x. The background alpha is set to
	 * 100 out of 255.
	 */
	public void setPageNum(int position) {
		String pageNumber = position + 1 + "/" + mAdapter.arrayList.size();
		SpannableString spannableStr = null;
		String str[] = pageNumber.split("/");
		spannableStr = new SpannableString(pageNumber);
		spannableStr.setSpan(new RelativeSizeSpan(18.0f), 0, str[0].length(), 0);
		spannableStr.setSpan(new RelativeSizeSpan(10.0f), str[0].length(), pageNumber.length(), 0);
		mPageNumText.getBackground().setAlpha(100);
		mPageNumText.setText(spannableStr, TextView.BufferType.SPANNABLE);
		mPageNumText.setTextColor(Color.WHITE);
	}

	
	/**
	 * Uses the same aspect-fitting geometry as the older initData, but animates the given view and
	 * attaches the caller's listener so the caller can react when the animation ends.
	 */
	public void openAnimationSet(View startView,View view,AnimatorListenerAdapter listener){
		//得到起始view的矩形坐标和父视图容器相对于屏幕的坐标差
				final Rect startBounds = new Rect(); 
				final Rect finalBounds = new Rect(); 
				final Point globalOffset = new Point(); 
				startView.getGlobalVisibleRect(startBounds); 
				((Activity) mContext).findViewById(R.id.container) 
		        .getGlobalVisibleRect(finalBounds, globalOffset);
				//根据父视图容器XY的偏移量计算出子view相对于父视图容器的坐标					
				startBounds.offset(-globalOffset.x, -globalOffset.y); 
				finalBounds.offset(-globalOffset.x, -globalOffset.y); 
				
				//此处作用于,根据起始图片居中方式,判断起始图片是占满竖屏还是横屏,来缩放图片
				final float startScale; 
				if ((float) finalBounds.width() / finalBounds.height() 
				        > (float) startBounds.width() / startBounds.height()) { 
				    startScale = (float) startBounds.height() / finalBounds.height(); 
				    float startWidth = startScale * finalBounds.width(); 
				    float deltaWidth = (startWidth - startBounds.width()) / 2; 
				    startBounds.left -= deltaWidth; 
				    startBounds.right += deltaWidth; 
				} else { 
				    startScale = (float) startBounds.width() / finalBounds.width(); 
				    float startHeight = startScale * finalBounds.height(); 
				    float deltaHeight = (startHeight - startBounds.height()) / 2; 
				    startBounds.top -= deltaHeight; 
				    startBounds.bottom += deltaHeight; 
				}
				view.setPivotX(0);
				view.setPivotY(0);
				AnimatorSet set = new AnimatorSet();
				set.play(ObjectAnimator.ofFloat(view, View.X, startBounds.left, finalBounds.left)).with(
							ObjectAnimator.ofFloat(view, View.Y, startBounds.top, finalBounds.top))
						       .with(ObjectAnimator.ofFloat(view, View.SCALE_X,  startScale, 1f))
						       .with(ObjectAnimator.ofFloat(view, View.SCALE_Y,  startScale, 1f))
						       .with(ObjectAnimator.ofFloat(view,"alpha", 0f, 1f));
				set.setDuration(300);
				set.setInterpolator(new DecelerateInterpolator());
				set.addListener(listener);
				set.start();
	}
	
	/**
	 * Pivots at the centre and moves the view's centre onto the thumbnail's centre while scaling
	 * to the thumbnail's size. For example, with a 1080x1920 view and a 200x150 thumbnail at
	 * (100,500): scale is 0.185 by 0.078, end is (200,575), start is (540,960), so translation is
	 * (-340,-385).
	 */
	public AnimatorSet closeAnimationSet(ThumbImgPosition pImgPosition,View view){
		float scaleX_value = 0.0f,scaleY_value = 0.0f;
		float endScale = 0.0f;
		view.setPivotX(view.getWidth() / 2f);
		view.setPivotY(view.getHeight() / 2f);
		AnimatorSet set = new AnimatorSet();
		Point start = new Point();
		Point end = new Point();
		
		if(pImgPosition != null){
			
			scaleX_value = (float)pImgPosition.widght/view.getWidth();
			scaleY_value = (float)pImgPosition.height/view.getHeight();
			
			start.set(view.getWidth()/2, view.getHeight()/2);
			end.set(pImgPosition.leftX+(pImgPosition.widght / 2), pImgPosition.leftY+(pImgPosition.height / 2)); 
			
			// Flies to the thumbnail only when it reaches past 0 on both axes; otherwise, as with
			// a null position, the view shrinks to 0.3 in place and fades out.
			if((pImgPosition.leftX > 0 || (pImgPosition.leftX + pImgPosition.widght) > 0)
					&& (pImgPosition.leftY > 0 || (pImgPosition.leftY + pImgPosition.height) > 0)){
				set.play(ObjectAnimator.ofFloat(view, "translationX", end.x - start.x)).with(
						ObjectAnimator.ofFloat(view, "translationY", end.y - start.y))
						.with(ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, scaleX_value))
						.with(ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, scaleY_value))
						.with(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)); 
			}else {
				set.play(ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0.3f))
				   .with(ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0.3f))
				   .with(ObjectAnimator.ofFloat(view,"alpha", 1f, 0f));
			}
		}else{
			set.play(ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0.3f))
			   .with(ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0.3f))
			   .with(ObjectAnimator.ofFloat(view,"alpha", 1f, 0f));
		}
		return set;
	}	
}
