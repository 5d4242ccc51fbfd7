package ctrip.android.view.gallery.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.view.gallery.GalleryView;
import ctrip.android.view.gallery.ImageItem;
import ctrip.android.view.gallery.ViewPagerFixed;

import java.util.List;

/**
 * One full-size image per page. A tap on a page tells the option's click listener, or closes the
 * gallery (hides the pager and tells the gone listener).
 */
public class PageViewAdapter extends PagerAdapter {
    public List<ImageItem> arrayList;
    private final Activity activity;
    private final ViewPagerFixed viewPager;
    private GalleryView.GalleryOption option;
    private GalleryView.GalleryGoneListener goneListener;
    private int mPosition;

    public PageViewAdapter(Activity activity, List<ImageItem> arrayList, ViewPagerFixed viewPager) {
        this.activity = activity;
        this.arrayList = arrayList;
        this.viewPager = viewPager;
    }

    public PageViewAdapter(Activity activity, List<ImageItem> arrayList, ViewPagerFixed viewPager,
                           GalleryView.GalleryOption option, GalleryView.GalleryGoneListener goneListener) {
        this(activity, arrayList, viewPager);
        this.option = option;
        this.goneListener = goneListener;
    }

    public void setmPosition(int position) {
        mPosition = position;
    }

    public int getmPosition() {
        return mPosition;
    }

    @Override
    public int getCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        ImageItem item = arrayList.get(position);
        String url = item.largeUrl != null ? item.largeUrl : item.smallUrl;
        if (url != null) {
            ImageLoader.getInstance().displayImage(url, imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (option != null && option.listener != null) {
                    option.listener.onCalleryClick();
                } else {
                    viewPager.setVisibility(View.GONE);
                    if (goneListener != null) {
                        goneListener.onGalleryGone();
                    }
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
