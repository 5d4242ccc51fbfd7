/*
 * Shows remote images in ImageViews through the shared async ImageLoader. One option set serves
 * for every load: a single drawable is shown while loading, for an empty url and on failure, with
 * memory and disc caching on.
 */
package ctrip.android.imkit.manager;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;
import com.ctrip.android.asyncimageloader.core.assist.ImageScaleType;
import com.ctrip.android.asyncimageloader.core.display.SimpleBitmapDisplayer;

import ctrip.android.imkit.R;

/**
 * 统一的图片加载的管理器
 */
public class ImageLoaderManager
{

    private static ImageLoaderManager instance;
    
    /**
     * Lazily creates a shared instance, but the public constructor also lets callers make their
     * own.
     */
    public static ImageLoaderManager instance(){
        if(instance == null){
            instance = new ImageLoaderManager();
        }
        return instance;
    }

    public ImageLoaderManager()
    {

    }

    /**
     * 按照图片url来显示图片
     */
    public void displayImage(String url, final ImageView imageView)
    {
        // Uses common_home_sale_default_loading as the placeholder for loading, empty url and
        // failure.
        ImageLoader.getInstance().displayImage(url, imageView,
                getDispalyImageOption(R.drawable.common_home_sale_default_loading));
    }

    /**
     * 按照图片url来显示图片，并指定loading&fail的默认图
     */
    public void displayImage(String url, final ImageView imageView, int defaultLogo)
    {
        ImageLoader.getInstance().displayImage(url, imageView,
                getDispalyImageOption(defaultLogo));

    }

    /**
     * Builds a new options object on each call. The int parameter is used as a drawable resource
     * id for all three placeholder states, and images are decoded as ARGB_8888 with IN_SAMPLE_INT
     * scaling.
     */
    public static DisplayImageOptions getDispalyImageOption(
            int errorImageUrl)
    {
        DisplayImageOptions dispalyOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(errorImageUrl)
                .showImageForEmptyUri(errorImageUrl)
                .showImageOnFail(errorImageUrl).cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer()).build();
        return dispalyOption;

    }

}
