/*
 * Shows a grid of images received in the "gallery_images" intent extra and lets the user filter it
 * by category. Tapping a thumbnail opens the embedded GalleryView at that item. ImageAdapter holds
 * the list the grid shows, and both category changes and onActivityResult swap that list.
 * categoryName and mCategoryIndex remember the current selection so a returning result can restore
 * it. Back presses close the gallery overlay before leaving, and onDestroy clears Gallery's static
 * fields.
 */
package ctrip.android.view.gallery;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;
import com.ctrip.android.asyncimageloader.core.assist.FailReason;
import com.ctrip.android.asyncimageloader.core.display.FadeInBitmapDisplayer;
import com.ctrip.android.asyncimageloader.core.listener.SimpleImageLoadingListener;

import ctrip.business.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryActivityTest extends Activity implements View.OnClickListener {
	private GridView mGridView;
	private ImageAdapter mImageAdapter;
	private TextView total;
	private GalleryView mGalleryView;
	private ArrayList<ImageItem> mImages;// 备份的所有图片资源
	/**
	 * Static, so the value outlives this activity instance; onActivityResult uses it to pick
	 * between the full list and a category list.
	 */
	private static String categoryName;// 分类名字
	private CategoryContainer mCategoryContainer;
	/**
	 * Index 0 is always the "全部" entry, because onCreate adds it first to categories.
	 */
	private int mCategoryIndex;
	private HashMap<String, ArrayList<ImageItem>> mHashMap;// 备份分类详细信息
	private ArrayList<String> categories;// 分类名字集合

	/**
	 * Keyed by adapter position, not by child index within the visible grid.
	 */
	private HashMap<Integer, ThumbImgPosition> thumbImgPositions;// 缩率图坐标信息
	private Animator mCurrentAnimator;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Gallery keeps these in static fields, so clearing them here stops a later gallery from
		// seeing this screen's data.
		Gallery.hybridShareDataList = null;
		Gallery.nativeShareDataSourceListener = null;
		Gallery.galleryBusinessCode = null;

	}

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 Gallery.logCode("C_PhotoBrowser_multi");
	 Intent intent = this.getIntent();
	 if (intent == null) {
	 this.finish();
	 } else {
	 // 得到传入的数据源
	 mImages = intent.getParcelableArrayListExtra("gallery_images");
	 if (mImages != null) {
	 // Overwrites each item's name and description with index-based labels, e.g. item 3 gets "图片3"
	 // and "内容3".
	 for(int i = 0 ;i<mImages.size();i++){
	 mImages.get(i).name = "图片"+i;
	 mImages.get(i).description = "内容"+i;
	 }
	 }
	
	 // With a null or empty list the activity finishes before any view or adapter is created.
	 if (mImages == null || mImages.size() == 0) {
	 this.finish();
	 } else {
	
	 // 初始化图片资源
	 setContentView(R.layout.common_activity_gallery_test);
	 mGalleryView = (GalleryView)
	 this.findViewById(R.id.gallery_img_scale);
	 total = (TextView) this.findViewById(R.id.total);
	 mGridView = (GridView) this.findViewById(R.id.grid);
	 mImageAdapter = new ImageAdapter(GalleryActivityTest.this,
	 mImages);
	 mGridView.setAdapter(mImageAdapter);
	
	
	 mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	 {
	
	 @Override
	 public void onItemClick(AdapterView<?> parent,
	 View view, int position, long id) {
	 // getChildAt counts only visible children, so adding the first visible position turns child i
	 // into an adapter position, e.g. first visible 12 and child 2 give key 14.
	 int index = mGridView.getFirstVisiblePosition();
	 // 缩率图坐标信息
	 thumbImgPositions = new HashMap<Integer,
	 ThumbImgPosition>();
	 for (int i = 0; i < parent.getChildCount(); i++) {
	 ThumbImgPosition thumbImgPosition = new
	 ThumbImgPosition();
	 thumbImgPosition.leftX =
	 (int)parent.getChildAt(i).getX();
	 thumbImgPosition.leftY =
	 (int)parent.getChildAt(i).getY();
	 thumbImgPosition.height =
	 parent.getChildAt(i).getHeight();
	 thumbImgPosition.widght = parent.getChildAt(i)
	 .getWidth();
	 thumbImgPositions.put(i + index,
	 thumbImgPosition);
	 }
	
	 GalleryView.GalleryOption option = new GalleryView.GalleryOption();
	 option.thumbView = view;
	 // This is the adapter's current list, which may be a single category, so position indexes
	 // that filtered list rather than mImages.
	 option.arrayList = mImageAdapter.arrayList;
	 option.position = position;
	 option.listener = new GalleryView.GalleryClickListener() {
	
	 @Override
	 public void onCalleryClick() {
	 Toast.makeText(GalleryActivityTest.this,
	 "hahaha", Toast.LENGTH_LONG)
	 .show();
	
	 }
	 };
	 option.positionList = thumbImgPositions;
		
	 mGalleryView.initData(option.thumbView,
	 option.arrayList, option.position);
	
	 // If no category change has happened yet, categoryName is set to the all-images label.
	 if (mCategoryIndex == 0) {
	 categoryName = "全部";
	 }
	 Gallery.isShowGallaryFromLargeImage = false;
	
	 }
	 });
	
	 mCategoryContainer = (CategoryContainer) this
	 .findViewById(R.id.categoryContainer);
	
	 // 分类重新排序
	 categories = new ArrayList<String>();
	 // Putting "全部" first keeps index 0 meaning the full list; parseModle then fills in the rest
	 // of categories and the per-category map.
	 categories.add("全部");
	
	 HashMap<String, ArrayList<ImageItem>> hashMap = new
	 HashMap<String, ArrayList<ImageItem>>();
	 Gallery.parseModle(mImages, categories, hashMap);
	
	 mHashMap = hashMap;
	 // Starts with index 0 selected, matching the adapter, which was built on the full mImages.
	 mCategoryContainer.setCategorys(categories, 0);
	
	 mCategoryContainer
	 .setOnCategoryChangeListener(new CategoryContainer.OnCategoryChangeListener() {
	
	 @Override
	 public void onCategoryChange(String
	 categoryNameTemp, int index) {
	 categoryName = categoryNameTemp;
	 mCategoryIndex = index;
	
	 // Index 0 shows mImages directly; any other index looks the list up by name in mHashMap,
	 // which must hold that name or size() is called on null.
	 if (index == 0) {
	 total.setText("共" +
	 mImages.size() + "张图片");
	 mImageAdapter.setData(mImages);
	
	 } else {
	 total.setText("共"
	 + mHashMap.get(categoryName).size() +
	 "张图片");
	 mImageAdapter.setData(mHashMap.get(categoryName));
	 }
	 }
	 });
	 // Runs after setAdapter, so the grid count equals mImages.size().
	 total.setText("共" + mGridView.getCount() +
	 "张图片");
	 // When the gallery scrolls past either end, ten items that share one URL are built and handed
	 // back through returnRightData or returnLeftData.
	 mGalleryView.setOnLoadMoreListener(new
	 LoadMoreListener() {
	
	 @Override
	 public void onRightScrollImg() {
	 ArrayList<ImageItem> array = new
	 ArrayList<ImageItem>();
	 for(int i = 0 ;i<10;i++){
	 ImageItem item = new ImageItem();
	 item.largeUrl =
	 "http://img.example/images/70020900000000fguD301_1080_1920_2.jpg";
	 item.smallUrl =
	 "http://img.example/images/70020900000000fguD301_1080_1920_2.jpg";
	 array.add(item);
	 }
	 mGalleryView.returnRightData(array);
	 }
	
	 @Override
	 public void onLeftScrollImg() {
	 ArrayList<ImageItem> array = new ArrayList<ImageItem>();
	 for(int i = 0 ;i<10;i++){
	 ImageItem item = new ImageItem();
	 item.largeUrl =
	 "http://img.example/images/70020900000000fguD301_1080_1920_2.jpg";
	 item.smallUrl =
	 "http://img.example/images/70020900000000fguD301_1080_1920_2.jpg";
	 array.add(item);
	 }
	 mGalleryView.returnLeftData(array);
	 }
	 });
	 }
	 }
	 }

	static class ViewHolder {
		ImageView imageView;
	}

	/**
	 * getItem returns null, so callers read arrayList directly, as onItemClick does through
	 * option.arrayList.
	 */
	public class ImageAdapter extends BaseAdapter {

		private ArrayList<ImageItem> arrayList;

		ImageAdapter(Context cxt, ArrayList<ImageItem> arrayList) {
			inflater = LayoutInflater.from(cxt);
			this.arrayList = arrayList;
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Stores the given list by reference, with no copy, then tells the grid to rebuild its
		 * views.
		 */
		public void setData(ArrayList<ImageItem> lists) {
			arrayList = lists;
			notifyDataSetChanged();
		}

		private LayoutInflater inflater;

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Recycled views carry their ViewHolder in the tag, so findViewById runs only when a
			// view is first inflated.
			if (view == null) {
				view = inflater.inflate(R.layout.common_item_grid_image, parent,
						false);
				holder = new ViewHolder();
				assert view != null;
				holder.imageView = (ImageView) view.findViewById(R.id.image);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			//UBT MAP DATA
			HashMap<String, String> map = new  HashMap<String, String>();
			map.put("bugetest", "bugetest");
			 // Uses one placeholder drawable for loading, empty URI and failure, and caches in
			 // memory and on disc. RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888. Images
			 // fade in over 200 ms.
			 DisplayImageOptions options=
					 new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.common_pic_loading_s)
			.showImageForEmptyUri(R.drawable.common_pic_loading_s)
			.showImageOnFail(R.drawable.common_pic_loading_s)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(200)).setUbtMapData(map)
				.build();		
			 ImageLoader.getInstance()
					.displayImage( arrayList.get(position).smallUrl, holder.imageView, options, new SimpleImageLoadingListener()
		{
					@Override
					public void onLoadingStarted(String imageUri, View view) {
				
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Only failures are logged; the start and complete callbacks do nothing.
						Gallery.logCode("C_PhotoBrowser_loadingFailed");

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}
				});
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Defaults that apply when the returned index is 0: the all-images category and zero
		// scroll.
		String categoryName2 = "全部", scrollX = "0";
		switch (resultCode) {
		case Activity.RESULT_OK:
			// RESULT_OK requires data to be non-null here, or getExtras throws.
			Bundle bundle = data.getExtras();
			// With no extras, the list is restored from the remembered categoryName and the tab
			// from mCategoryIndex.
			if (bundle == null) {// click back , return origin data
				if (!"".equals(categoryName) && null != categoryName
						&& !"全部".equals(categoryName)) {
					total.setText("共"
							+ mHashMap.get(categoryName).size()
							+ "张图片");
					mImageAdapter.setData(mHashMap.get(categoryName));
				} else {
					total.setText("共"
							+ mImages.size() + "张图片");
					mImageAdapter.setData(mImages);
				}
				mCategoryContainer.setCategorys(categories, mCategoryIndex);
			} else {
				// click left or right scroll img, return data
				String index = bundle.getString("index");
				if (Integer.parseInt(index) == 0) {
					total.setText("共" + mImages.size()
							+ "张图片");
					mImageAdapter.setData(mImages);
				} else {
					categoryName2 = bundle.getString("categoryName");
					scrollX = bundle.getString("scrollX");
					total.setText("共"
							+ mHashMap.get(categoryName2).size()
							+ "张图片");
					mImageAdapter.setData(mHashMap.get(categoryName2));
				}
				// Scrolls the category strip and reselects the tab, then stores the selection so a
				// later return without extras restores it.
				mCategoryContainer.setScrollX(Integer.parseInt(scrollX));
				mCategoryContainer.setCategorys(categories, Integer.parseInt(index));
				categoryName = categoryName2;
				mCategoryIndex = Integer.parseInt(index);
			}

			break;
		case Activity.RESULT_CANCELED:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// While the gallery pager is showing, back only closes it; otherwise the activity handles
		// back as usual.
		if (mGalleryView.isViewPagerVisiableNew()) {
			mGalleryView.finishPageView();
		} else {
			super.onBackPressed();
		}
	}
}
