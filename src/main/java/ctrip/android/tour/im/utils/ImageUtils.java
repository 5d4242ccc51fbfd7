/*
 * Turns image files into scaled, cropped or size-capped JPEG files for chat thumbnails and
 * uploads. Each entry point reads the dimensions through getImageOpts, decodes the image, then
 * scales it with resizeBitmapPixel or crops it with createSquareBitmap. It hands the result to
 * saveBitmap2File, which lowers JPEG quality until the bytes fit a limit and writes the file. Both
 * resizeBitmapPixel and saveBitmap2File recycle the bitmap they receive, so callers must not use
 * it afterwards.
 */
package ctrip.android.tour.im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    public static final String FILDER_PATH = Environment.getExternalStorageDirectory()+ File.separator + "ctrip";

    /**
     * Limit used by saveBitmap2File when it is given zero or less: 204,800 bytes.
     */
    public static final int DEFAULT_MAX_UPLOAD_SIZE = 200*1024;

    /**
     * Byte cap for every thumbnail written here: 81,920 bytes.
     */
    public static final int DEFAULT_MAX_THUMBNAIL_SIZE = 80*1024;

    /**
     * Sample size is the longer side divided by maxWidthOrHeight, truncated. For 3000x2000 and 800
     * that is 3, and the decoder applies it as the power of two 2, giving about 1500x1000. Returns
     * the thumbnail path if saved, else the original path.
     */
    public static String createThumbnail(String originImagePath, String thumbnailPath, int maxWidthOrHeight) {
        //处理最大宽度
        BitmapFactory.Options opts = getImageOpts(originImagePath);
        int maxSize = Math.max(opts.outWidth, opts.outHeight);
        int scale = (int) ((float) maxSize / maxWidthOrHeight);
        if (scale <= 0) {
            scale = 1;
        }
        opts.inSampleSize = scale;
        // getImageOpts leaves bounds-only decoding on; without this the decode returns no bitmap.
        opts.inJustDecodeBounds = false;

        boolean sign = false;
        Bitmap bitmap = BitmapFactory.decodeFile(originImagePath, opts);
        sign = saveBitmap2File(bitmap, thumbnailPath,DEFAULT_MAX_THUMBNAIL_SIZE);
        return (sign ? thumbnailPath : originImagePath);
    }

    public static String createThumbnail(String originImagePath, String thumbnailPath) {
        // 根据图片绝对路径获取图片
        BitmapFactory.Options opts = getImageOpts(originImagePath);
        int width = opts.outWidth;
        int height = opts.outHeight;
        float _s;
        Bitmap bitmap;
        // Landscape images are scaled to 360 px wide with height scaled equally, so 1200x800
        // becomes 360x240.
        if (width > height) {
            int scaleMaxWidth = 360;
            _s = (float) scaleMaxWidth / (float) width;
            bitmap = BitmapFactory.decodeFile(originImagePath);
            bitmap = resizeBitmapPixel(bitmap, 0, 0, _s, _s);
        } else {
            int scaleMaxWidth = 200;
            int scaleMaxHeight = 360;
            _s = (float) scaleMaxWidth / (float) width;
            bitmap = BitmapFactory.decodeFile(originImagePath);
            bitmap = resizeBitmapPixel(bitmap, 0, 0, _s, _s);
            // Portrait and square images first go to 200 px wide, then only height shrinks, so
            // 400x1000 becomes 200x500 and then 200x360.
            if (bitmap.getHeight() > scaleMaxHeight) {
                _s = (float) scaleMaxHeight / (float) bitmap.getHeight();
                bitmap = resizeBitmapPixel(bitmap, 0, 0, 1, _s);
            }
        }
        if (saveBitmap2File(bitmap, thumbnailPath,DEFAULT_MAX_THUMBNAIL_SIZE)) {
            return thumbnailPath;
        }
        else return originImagePath;
    }

    /**
     * Crops to a centred square and shrinks it only when it is at least maxSquareWidth wide.
     * Returns squareImagePath whether or not the save succeeded.
     */
    public static String createSquareThumbnail(String originImagePath, String squareImagePath, int maxSquareWidth) {

        Bitmap bitmap = createSquareBitmap(originImagePath);

        if (bitmap.getWidth() < maxSquareWidth) {
            saveBitmap2File(bitmap, squareImagePath,DEFAULT_MAX_THUMBNAIL_SIZE);
        }else{
            Bitmap newbitmap = resizeBitmapPixel(bitmap, maxSquareWidth, maxSquareWidth, 0, 0);
            saveBitmap2File(newbitmap, squareImagePath,DEFAULT_MAX_THUMBNAIL_SIZE);
        }
        return squareImagePath;
    }

    public static Bitmap createSquareBitmap(String originImagePath) {

        if(TextUtils.isEmpty(originImagePath)) {
            return null;
        }

        BitmapFactory.Options opts = getImageOpts(originImagePath);
        int width = opts.outWidth;
        int height = opts.outHeight;
        int wh = width;
        if (width > height) {
            wh = height;
        }

        // Centres the crop: 1000x600 gives retX 200, retY 0 and a 600-pixel square.
        int retX = width > height ? (width - height) / 2 : 0;
        int retY = width > height ? 0 : (height - width) / 2;
        Bitmap bitmap = BitmapFactory.decodeFile(originImagePath);
        // 下面这句是关健
        if (retX != 0 || retY != 0) {
            // Only non-square images get here; the full decode is recycled once the square copy
            // exists. A square image is returned as decoded.
            Bitmap bitmapSquare = Bitmap.createBitmap(bitmap, retX, retY, wh, wh, null, false);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = bitmapSquare;
        }

        return bitmap;
    }

    /**
     * Images wider than 1280 px are scaled to 1280 wide keeping aspect, so 2560x1920 becomes
     * 1280x960. Narrower ones are saved unscaled, and the method returns null if the save fails.
     */
    public static String createUploadImage(String originImagePath, String uploadImagePath, int maxImageFileSize) {
        BitmapFactory.Options opts = getImageOpts(originImagePath);
        int width = opts.outWidth;
        Bitmap bitmap;
        Bitmap bitmapCompress;
        if (width > 1280) {
            float _s = 1280f / (float) width;
            bitmap = BitmapFactory.decodeFile(originImagePath);
            bitmapCompress = resizeBitmapPixel(bitmap, 0, 0, _s, _s);
            if (!saveBitmap2File(bitmapCompress, uploadImagePath, maxImageFileSize)) {
                uploadImagePath = null;
            }
        } else {
            bitmap = BitmapFactory.decodeFile(originImagePath);
            if (!saveBitmap2File(bitmap, uploadImagePath, maxImageFileSize)) {
                uploadImagePath = null;
            }
        }
        return uploadImagePath;
    }

    /**
     * When both w and h are nonzero they override the factors, and a zero factor means unchanged.
     * For 600x600 with w=h=200 both factors are 1/3. The input is recycled unless createBitmap
     * returned the same object.
     */
    public static Bitmap resizeBitmapPixel(Bitmap bitmap,int w,int h,float scaleWidth, float scaleHeight) {
        float width = bitmap.getWidth();   //获取宽度和高度
        float height = bitmap.getHeight();
        if (w!=0 && h!=0) {					//固定长度优先于比例
            scaleWidth = ((float) w) / width;
            scaleHeight = ((float) h) / height;
        }
        if(scaleWidth==0){
            scaleWidth = 1l;
        }
        if(scaleHeight==0){
            scaleHeight = 1l;
        }
        Matrix m = new Matrix();   					//矩阵转换
        m.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) width,(int) height, m, true);
        if (bitmap!=null && !bitmap.isRecycled() && newBitmap != bitmap) {
            bitmap.recycle();
        }
        return newBitmap;
    }


    /**
     * Fills only outWidth and outHeight without loading pixels; the returned options still have
     * bounds-only decoding on.
     */
    public static BitmapFactory.Options getImageOpts(String originImagePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        //输出尺寸
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originImagePath, opts);
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = true;
        return opts;

    }
    /**
     * Quality drops 100, 80, 60, 40, 20, 0 until the output fits, so at quality 0 the file may
     * still exceed the limit.
     */
    public static boolean saveBitmap2File(Bitmap bitmap, String path, int maxImageFileSize){
        if(maxImageFileSize <= 0){
            maxImageFileSize = DEFAULT_MAX_UPLOAD_SIZE;
        }
        int qualitySize = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, qualitySize, baos);
        while(baos.size() > maxImageFileSize && qualitySize > 0){
            qualitySize = qualitySize - 20;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, qualitySize, baos);
        }

        File file = new File(path);
        BufferedOutputStream bos = null;
        File baseFile = new File(file.getParent());
        if(!baseFile.exists()){
            baseFile.mkdirs();
        }
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(baos.toByteArray());
            bos.flush();
        } catch (IOException e) {
            // Returns false only on a write error; the finally block still closes streams and
            // recycles the bitmap.
            return false;
        } finally {
            try {
                baos.close();
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
            }
            if (bitmap!=null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return true;
    }
}
