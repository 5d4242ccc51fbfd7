package ctrip.android.view.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import ctrip.android.view.gallery.adapter.PageViewAdapter;

import java.util.ArrayList;

/**
 * Opens a full-screen image pager over the current screen, starting at the tapped image; a tap on
 * the image closes it.
 */
public class GalleryHelper {

    public static void zoomImageFromThumb(Context context, View thumbView, ArrayList<ImageItem> images, int index) {
        if (!(context instanceof Activity) || images == null || images.isEmpty()) {
            return;
        }
        Activity activity = (Activity) context;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewPagerFixed pager = new ViewPagerFixed(activity);
        pager.setBackgroundColor(Color.BLACK);
        PageViewAdapter adapter = new PageViewAdapter(activity, images, pager, null, new GalleryView.GalleryGoneListener() {
            @Override
            public void onGalleryGone() {
                dialog.dismiss();
            }
        });
        pager.setAdapter(adapter);
        int position = Math.max(0, Math.min(index, images.size() - 1));
        pager.setCurrentItem(position);
        adapter.setmPosition(position);
        dialog.setContentView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }
}
