/*
 * Image view that sizes itself to keep an image's aspect ratio while bringing its longer side into
 * a 100 to 180 dp range. After the image, it paints a nine-patch overlay over the whole view.
 * Dimensions given through setImageLength take priority in onMeasure; without them, the current
 * drawable decides the size.
 */
package ctrip.android.tour.im.utils;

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

import ctrip.android.tour.R;

public class OverlayImageView extends ImageView {
	private int overImageResId;

	private float maxSize;
	private float minSize;

	private float imageWidth;
	private float imageHeight;
	
	public OverlayImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.cttour_chat_OverlayImageView);

		// The overlay defaults to the gray message drawable. onDraw casts it to NinePatchDrawable,
		// so any resource set here must be a nine-patch.
		this.overImageResId = a.getResourceId(
				R.styleable.cttour_chat_OverlayImageView_cttour_chat_overlay_src,
				R.drawable.cttour_chat_chat_bg_image_gray_message);
		a.recycle();

		// Limits are in pixels: at density 2, maxSize is 360 and minSize is 200.
		this.maxSize = 180 * getResources().getDisplayMetrics().density;
		this.minSize = 100 * getResources().getDisplayMetrics().density;
		this.imageWidth = 0;
		this.imageHeight = 0;
	}
	
	/**
	 * Call before layout. If either value is zero, onMeasure ignores both and measures from the
	 * drawable.
	 */
	public void setImageLength(int imageWidth, int imageHeight) {
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		if (imageWidth != 0 && imageHeight != 0) {
			// Only the longer side is clamped, and the other is scaled by the same ratio. At
			// density 2, 400x200 becomes 360x180, 100x50 becomes 200x100, and 300x150 stays as
			// given.
			if (imageWidth >= imageHeight) {
				if (imageWidth > maxSize) {
					width = (int) (maxSize + 0.5f);
					height = (int) ((maxSize / imageWidth) * imageHeight + 0.5f);
				} else if (imageWidth < minSize) {
					width = (int) (minSize + 0.5f);
					height = (int) ((minSize / imageWidth) * imageHeight + 0.5f);
				} else {
					width = (int) imageWidth;
					height = (int) imageHeight;
				}
			} else {
				if (imageHeight > maxSize) {
					height = (int) (maxSize + 0.5f);
					width = (int) ((imageWidth / imageHeight) * maxSize + 0.5f);
				} else if (imageHeight < minSize) {
					height = (int) (minSize + 0.5f);
					width = (int) ((imageWidth / imageHeight) * minSize + 0.5f);
				} else {
					width = (int) imageWidth;
					height = (int) imageHeight;
				}
			}
			
			// Extreme ratios can round the short side to 0, for example 4000x1 gives 360 by 0, and
			// then the default measurement is used.
			if (width == 0 || height == 0) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			} else {
				setMeasuredDimension(width, height);
			}
			
			return;
		}

		final Drawable d = getDrawable();
		if (d == null) {
			Drawable background = getBackground();
			if (background != null) {
				// With only a background, the view becomes a minSize square.
				setMeasuredDimension((int) minSize, (int) minSize);
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} else if (d instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
				
			float w = bitmap.getWidth();
			float h = bitmap.getHeight();

			// Unlike the branch above, a bitmap whose longer side already lies within the range
			// leaves width and height at 0 and falls through to super.onMeasure.
			if (w >= h) {
				if (w > maxSize) {
					width = (int) (maxSize + 0.5f);
					height = (int) (((maxSize) / w) * h + 0.5f);
				}
				if (w < minSize) {
					width = (int) (minSize + 0.5f);
					height = (int) ((minSize / w) * h + 0.5f);
				}
 
				} else {
					
					if (h > maxSize) {
						height = (int) (maxSize + 0.5f);
						width = (int) ((w / h) * (maxSize) + 0.5f);}

					if (h < minSize) {
						height = (int) (minSize + 0.5f);
						width = (int) ((w / h) * (minSize) + 0.5f);
					}
			}
			
			if (width == 0 || height == 0) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			} else {
				setMeasuredDimension(width, height);
			}
		}else if(d instanceof NinePatchDrawable){
			// A nine-patch drawable gets a fixed 100 dp square, rounded to whole pixels.
			int size = (int) ( 100 * getResources().getDisplayMetrics().density + 0.5f);
			setMeasuredDimension(size, size);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Skipped at zero size because createBitmap rejects zero dimensions.
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		
		Paint paint = new Paint();
		// The overlay is drawn into an offscreen bitmap the size of the view. That bitmap is then
		// drawn at the origin over the image that super.onDraw painted, and the unit scale leaves
		// it unchanged.
		Bitmap ny = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
		Canvas nyCanvas = new Canvas(ny);

		// 将覆盖用的九宫格图绘制到与控件等大的位图上
		NinePatchDrawable target = (NinePatchDrawable) getResources()
				.getDrawable(overImageResId);
		target.setBounds(0, 0, getWidth(), getHeight());
		target.draw(nyCanvas);
		
		Matrix matrix = new Matrix();
		matrix.postScale(1f, 1f);
		canvas.drawBitmap(ny, matrix, paint);
	}
}
