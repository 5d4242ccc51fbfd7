/*
 * View helpers for the chat screens: they size views from an aspect ratio, look up child views
 * with a cast, set text with a fallback, style the characters of a price, and load images through
 * the image loader. The two avatar methods share two static option sets and one static listener.
 * The listener writes the URI of each successful load into the ImageView's tag, and checkSameImg
 * compares that tag before the next load. On a match it clears the tag and skips the load, so the
 * next call with the same URL loads again.
 */
package ctrip.android.imkit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.IdRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;
import com.ctrip.android.asyncimageloader.core.assist.FailReason;
import com.ctrip.android.asyncimageloader.core.listener.ImageLoadingListener;

import ctrip.android.imkit.R;
import ctrip.android.imkit.viewmodel.ChatListModel;
import ctrip.base.logical.pic.support.ImageLoaderHelper;
import ctrip.business.util.AppInfoUtil;

public class ViewUtils {

    /**
     * Group avatar options: the same group drawable is shown while loading, on failure and for an
     * empty URI. Results are cached in memory and on disk and decoded as RGB_565, which takes 2
     * bytes per pixel.
     */
    private static DisplayImageOptions groupOption = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.chat_group_default)
            .showImageOnLoading(R.drawable.chat_group_default)
            .showImageForEmptyUri(R.drawable.chat_group_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Same settings as groupOption, but with the default user icon as every placeholder.
     */
    private static DisplayImageOptions singleOption = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.chat_user_icon_default)
            .showImageOnLoading(R.drawable.chat_user_icon_default)
            .showImageForEmptyUri(R.drawable.chat_user_icon_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * One listener serves every avatar load. A view's tag holds a URI only after a load that
     * completed with a non-null bitmap; any other outcome resets the tag to null, and checkSameImg
     * reads this tag.
     */
    private static ImageLoadingListener avatarListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (view != null) {
                view.setTag(null);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (view != null) {
                view.setTag(loadedImage == null ? null : imageUri);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (view != null) {
                view.setTag(null);
            }
        }
    };


    /**
     * Keeps the width and derives the height as width * ratio, cut to an int, so width 300 and
     * ratio 0.75 gives 225. Nothing happens when the view is null or the product is 0, that is,
     * when the width or the ratio is zero. A view without layout params gets new ones.
     */
    public static void scaleView(final View v, int width, float ratio) {
        if (v != null && width * ratio != 0)
        {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(width, (int) (width * ratio));
            } else {
                params.width = width;
                params.height = (int) (width * ratio);
            }
            v.setLayoutParams(params);
        }
    }

    /**
     * Keeps the height and derives the width as hight / ratio, cut to an int, so 200 and 0.5 gives
     * 400. The nonzero check on hight * ratio also keeps ratio away from zero before the division.
     */
    public static void scaleViewHight(final View v, int hight, float ratio) {
        if (v != null && hight * ratio != 0)
        {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams((int) (hight / ratio), hight);
            } else {
                params.width = (int) (hight / ratio);
                params.height = hight;
            }
            v.setLayoutParams(params);
        }
    }

    /**
     * Like scaleView, but the footer is added after the ratio height is cut to an int: width 300,
     * ratio 0.5 and footer 40 gives height 190.
     */
    public static void scaleViewWithFooter(final View v, int width, float ratio, int footer) {
        if (v != null && width * ratio != 0)
        {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(width, (int) (width * ratio) + footer);
            } else {
                params.width = width;
                params.height = (int) (width * ratio) + footer;
            }
            v.setLayoutParams(params);
        }
    }

    /**
     * The caller's assignment decides T, and the cast is unchecked. A null view yields null, and a
     * view of another type fails with ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T $(View view, @IdRes final int id) {
        return (T) (view == null ? null : view.findViewById(id));
    }

    /**
     * 文本为空时显示默认文本
     */
    public static boolean setMultiText(TextView textView, String defalutText, String originalText) {
        // Returns false only when textView is null. TextUtils.isEmpty treats both null and "" as
        // empty, so either one shows defalutText.
        boolean multiResult = false;

        if (textView == null) {
            multiResult = false;
        } else {
            if(TextUtils.isEmpty(originalText)){
                textView.setText(defalutText);
            }else {
                textView.setText(originalText);
            }
            multiResult = true;
        }
        return multiResult;
    }

    /**
     * SpannableString为空时显示默认文本
     */
    public static boolean setMultiText(TextView textView, String defalutText, SpannableString originalText) {
        boolean multiResult = false;

        if (textView == null) {
            multiResult = false;
        } else {
            // Emptiness is tested by equals against a new empty SpannableString, so originalText
            // must not be null; when it is equal, defalutText is shown.
            SpannableString nullSpan = new SpannableString("");
            if(originalText.equals(nullSpan)){
                textView.setText(defalutText);
            }else {
                textView.setText(originalText);
            }
            multiResult = true;
        }
        return multiResult;
    }


    /**
     * 设置价格多样式
     */
    public static SpannableString getSpannablePrice(Context context, SpannableString price, int first_res,int second_res, int third_res) {
        // Needs at least 3 characters. For "X12Y" the spans cover [0,1) with first_res, [1,3) with
        // second_res and [3,4) with third_res. The spans are added to the passed object itself,
        // which is returned; null or shorter input returns null.
        if (price != null && price.length() >= 3) {
            price.setSpan(new TextAppearanceSpan(context, first_res), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            price.setSpan(new TextAppearanceSpan(context, second_res), 1, price.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            price.setSpan(new TextAppearanceSpan(context, third_res), price.length() - 1, price.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            price = null;
        }
        return price;
    }

    /**
     * Builds new options on each call, with onfail for both failure and an empty URI and loading
     * as the placeholder, then hands off to ImageLoaderHelper with no listener.
     */
    public static void displayImage(String uri,ImageView imageView,int onfail,int loading)
    {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(onfail)
                .showImageOnLoading(loading)
                .showImageForEmptyUri(onfail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderHelper.displayImage(uri,imageView, options, null);
    }

    /**
     * Same as the four-argument version, but with no loading placeholder; on_error covers failure
     * and an empty URI.
     */
    public static void displayImage(String uri,ImageView imageView,int on_error)
    {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(on_error)
                .showImageForEmptyUri(on_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderHelper.displayImage(uri,imageView, options, null);
    }

    /**
     * A null model does nothing. checkAndInitImageLoader runs before ImageLoader.getInstance() on
     * every load, and avatarListener is attached so the tag records the loaded URI.
     */
    public static void displayGroupAvatar(ChatListModel imInfo,ImageView mGroupAvatar)
    {
        if(imInfo != null)
        {
            String url = imInfo.getAvatarUrl();
            if (!checkSameImg(mGroupAvatar,url)) {
                AppInfoUtil.checkAndInitImageLoader();
                ImageLoader.getInstance().displayImage(url, mGroupAvatar, groupOption, avatarListener);
            }
        }
    }

    /**
     * Same flow as displayGroupAvatar, but with singleOption, so the user icon is the placeholder.
     */
    public static void displaySingleAvatar(ChatListModel imInfo,ImageView mGroupAvatar)
    {
        if(imInfo != null)
        {
            String url = imInfo.getAvatarUrl();
            if (!checkSameImg(mGroupAvatar,url)) {
                AppInfoUtil.checkAndInitImageLoader();
                ImageLoader.getInstance().displayImage(url, mGroupAvatar, singleOption, avatarListener);
            }
        }
    }

    /**
     * Returning true means skip the load: for a null view, or when a non-empty URL equals the tag,
     * which is cleared here. Returns false for an empty URL, so the loader shows its empty-URI
     * drawable.
     */
    private static boolean checkSameImg(ImageView avatar, String pictureUrl) {
        if (avatar == null) {
            LogUtil.d("ChatListAdapter","null Avatar");
            return true;
        }
        if (!TextUtils.isEmpty(pictureUrl) && pictureUrl.equals(avatar.getTag())) {
            LogUtil.d("ChatListAdapter","same Img Url");
            avatar.setTag(null);
            return true;
        }
        return false;
    }
}
