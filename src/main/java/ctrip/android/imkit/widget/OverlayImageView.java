/*
 * Shows an image bubble whose measured size follows the image's aspect ratio, and draws a
 * nine-patch overlay on top of it. onMeasure picks a size in this order: the dimensions given to
 * setImageLength, then the bitmap of the current drawable, then fixed squares for a
 * background-only view or a nine-patch drawable. Otherwise it falls back to the normal ImageView
 * measurement. onDraw first draws the image, then stretches the overlay resource over the measured
 * area in an offscreen bitmap and draws that bitmap onto the view.
 */
package ctrip.android.imkit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import ctrip.android.imkit.R;
import ctrip.android.imlib.utils.LogUtils;

public class OverlayImageView extends ImageView
{

    /**
     * Resource id of the overlay drawn in onDraw. It comes from the overlay_src attribute, or the
     * gray message drawable when the attribute is absent.
     */
    private int overImageResId;
    private float maxSize;
    private float minSize;
    private float imageWidth;
    private float imageHeight;

    public OverlayImageView(Context context, AttributeSet attr)
    {
        super(context, attr);
        TypedArray array = getContext().obtainStyledAttributes(attr, R.styleable.OverlayImageView);
        overImageResId = array.getResourceId(R.styleable.OverlayImageView_overlay_src, R.drawable.chat_bg_image_gray_message);
        array.recycle();
        // Both limits are in pixels, converted from 180dp and 100dp. At density 2.0 they become
        // 360px and 200px.
        maxSize = 180 * getResources().getDisplayMetrics().density;
        minSize = 100 * getResources().getDisplayMetrics().density;
        imageWidth = 0;
        imageHeight = 0;
    }

    /**
     * Non-zero values here take priority over the drawable's bitmap size in onMeasure. Passing 0
     * for either value sends measurement back to the drawable-based path.
     */
    public void setImageLength(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int w = 0, h = 0;

        // The longer side is fixed at maxSize and the shorter side is scaled to match, ignoring
        // the parent's measure specs. With maxSize 360, a 400x200 image gives w=360 and
        // h=360/400*200=180, and a 200x400 image gives h=360 and w=180.
        if(imageWidth != 0 && imageHeight != 0) {
            if (imageWidth >= imageHeight) {
                w = (int) (maxSize + 0.5f);
                h = (int) (maxSize / imageWidth * imageHeight + 0.5f);
            } else {
                h = (int) (maxSize + 0.5f);
                w = (int) (imageWidth / imageHeight * maxSize + 0.5f);
            }

            LogUtils.d("onMeasure over width = " + w + "; height = " + h);

            // A very thin image can round a side to 0. For example, 1x1000 gives
            // w=(int)(0.36+0.5)=0, and in that case the default measurement is used instead.
            if (w != 0 && h != 0) {
                setMeasuredDimension(w, h);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            Drawable drawable = getDrawable();
            if(drawable == null) {
                Drawable background = getBackground();
                if(background != null) {
                    // Only a background with no image gives a minSize square. Here the value is
                    // truncated rather than rounded.
                    setMeasuredDimension((int)minSize, (int)minSize);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();

                float srcW = bitmap.getWidth();
                float srcH = bitmap.getHeight();

                if (srcW >= srcH) {
                    w = (int) (maxSize + 0.5f);
                    h = (int) (maxSize / srcW * srcH + 0.5f);
                } else {
                    h = (int) (maxSize + 0.5f);
                    w = (int) (srcW / srcH * maxSize + 0.5f);
                }

                LogUtils.d("onMeasure over width = " + w + "; height = " + h);

                if (w != 0 && h != 0) {
                    setMeasuredDimension(w, h);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if(drawable instanceof NinePatchDrawable){
                // A nine-patch drawable is measured as a fixed 100dp square, rounded to whole
                // pixels.
                int defaultSize = (int) (100 * getResources().getDisplayMetrics().density + 0.5f);
                setMeasuredDimension(defaultSize, defaultSize);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn over a zero-sized view, because Bitmap.createBitmap rejects a zero
        // width or height.
        if(getMeasuredWidthAndState() == 0 || getMeasuredHeightAndState() == 0) {
            return;
        }

        Paint paint = new Paint();

        // draw the nine-patch overlay into an offscreen bitmap, then onto the view
        Bitmap bitmap = Bitmap.createBitmap(getMeasuredWidthAndState(), getMeasuredHeightAndState(), Bitmap.Config.ARGB_4444);
        Canvas newCanvas = new Canvas(bitmap);

        NinePatchDrawable front;

        // overlay_src (or the gray default) is a nine-patch resource.
        front = (NinePatchDrawable) getResources()
                .getDrawable(overImageResId);
        // The overlay resource must be a nine-patch for the cast above to succeed. Its bounds
        // cover the whole measured area, so its stretchable regions grow to the bubble size.
        front.setBounds(0, 0, getMeasuredWidthAndState(),
                getMeasuredHeightAndState());

        front.draw(newCanvas);

        Matrix matrix = new Matrix();
        // A scale of 1,1 leaves the matrix as identity, so the overlay bitmap is drawn unscaled at
        // the view's origin.
        matrix.postScale(1, 1);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

}
