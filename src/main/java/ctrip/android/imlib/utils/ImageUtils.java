/*
 * Turns image files into resized or cropped JPEGs for thumbnails and uploads. Creators read bounds
 * via getImageOpts, decode, scale or crop, then write through saveBitmap2File, which lowers JPEG
 * quality until the output fits a byte cap. Ownership moves with each call: resizeBitmapPixel
 * recycles its input when it returns a new bitmap, and saveBitmap2File always recycles what it
 * writes, so a bitmap is unusable after either. getImageStr encodes a file as Base64, and
 * getThumbnailSizeForServer maps a thumbnail's size to a suffix string.
 */
package ctrip.android.imlib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Thumbnails use the 80 KB cap; the 200 KB value replaces any cap of zero or less.
     */
    public final static int DEFAULT_MAX_THUMBNAIL_SIZE = 80 * 1024;// byte
    public final static int DEFAULT_MAX_UPLOAD_SIZE = 200 * 1024;// byte
    /**
     * Computed once at class load from the external storage root plus "ctrip".
     */
    public static final String FILDER_PATH = Environment.getExternalStorageDirectory() + File.separator + "ctrip";

    /**
     * 创建指定最大横宽度的图片的缩略图，等比缩略，如果生成过程出现异常则返回原图路径
     */
    public static String createThumbnail(String originImagePath, String thumbnailPath, int maxWidthOrHeight) {
        BitmapFactory.Options opts = getImageOpts(originImagePath);
        int maxSize = Math.max(opts.outWidth, opts.outHeight);
        // Truncating division: 4000x3000 with a limit of 800 gives 5, but 1000 wide gives 1.25,
        // then 1, and stays full size, so the limit is no hard cap. Below 1, from a small image or
        // unreadable bounds of -1, becomes 1.
        int scale = (int) (maxSize / (float) maxWidthOrHeight);
        if (scale <= 0) {
            scale = 1;
        }
        opts.inSampleSize = scale;
        // getImageOpts leaves bounds-only mode on; without clearing it decodeFile returns no
        // pixels.
        opts.inJustDecodeBounds = false;

        Bitmap bitmapThumbnail = BitmapFactory.decodeFile(originImagePath, opts);
        boolean success = saveBitmap2File(bitmapThumbnail, thumbnailPath, DEFAULT_MAX_THUMBNAIL_SIZE);
        return success ? thumbnailPath : originImagePath;
    }

    /**
     * 创建缩略图：横图宽度最大540，竖图宽度最大300、高度超过540时居中裁剪，返回缩略图路径
     */
    public static String createThumbnail(String originImagePath, String thumbnailPath) {
        BitmapFactory.Options opts = getImageOpts(originImagePath);

        int scaleMaxWidth = 540;
        int scaleMaxHeight = 540;
        Bitmap bitmapOrg;
        int width = opts.outWidth;
        int height = opts.outHeight;
        Bitmap bitmapThumbnail = null;
        // Landscape and square images scale to at most 540 wide and are never cropped; portrait
        // ones scale to at most 300 wide, then crop to 540 tall if still taller.
        if (width >= height) {
            if (width > scaleMaxWidth) {
                bitmapOrg = BitmapFactory.decodeFile(originImagePath);
                float scaleWidth = ((float) scaleMaxWidth) / width;
                bitmapThumbnail = resizeBitmapPixel(bitmapOrg, 0, 0, scaleWidth, scaleWidth);
            } else {
                bitmapThumbnail = BitmapFactory.decodeFile(originImagePath);
            }
        } else {
            if (width > 300) {
                int finalWidth = 300;
                Bitmap bitmapOrg1 = BitmapFactory.decodeFile(originImagePath);
                float scaleWidth = ((float) finalWidth) / width;
                bitmapThumbnail = resizeBitmapPixel(bitmapOrg1, 0, 0, scaleWidth, scaleWidth);
            } else {
                bitmapThumbnail = BitmapFactory.decodeFile(originImagePath);
            }

            if (bitmapThumbnail.getHeight() > scaleMaxHeight) {
                // Keeps the middle rows: 1200x3000 scales by 0.25 to 300x750, then (750 - 540) / 2
                // = 105 rows are skipped at the top, leaving 300x540.
                int captureHeight = (bitmapThumbnail.getHeight() - scaleMaxHeight) / 2;

                Bitmap bitmap1 = Bitmap.createBitmap(bitmapThumbnail, 0, captureHeight, bitmapThumbnail.getWidth(), scaleMaxHeight, null, false);
                if (bitmapThumbnail != null && !bitmapThumbnail.isRecycled()) {
                    bitmapThumbnail.recycle();
                    bitmapThumbnail = null;
                }
                bitmapThumbnail = bitmap1;
            }
        }

        boolean success = saveBitmap2File(bitmapThumbnail, thumbnailPath, DEFAULT_MAX_THUMBNAIL_SIZE);
        return success ? thumbnailPath : originImagePath;
    }

    private static Bitmap handleLongPicture(Bitmap paramBitmap) {
        Bitmap bitmap2 = paramBitmap;
        int width = paramBitmap.getWidth();
        int height = paramBitmap.getHeight();
        // Integer division cuts only ratios of 4 or more: 1000x250 gives 4 and becomes a centered
        // 750x250 at offset 125, while 900x250 gives 3 and stays whole. The input is recycled
        // after a cut.
        if (width > height) {
            if (width / height > 3) {
                Bitmap bitmap1;
                int i = height * 3;
                int j = (width - i) / 2;
                bitmap1 = Bitmap.createBitmap(paramBitmap, j, 0, i, height, null, false);
                if (paramBitmap != null && !paramBitmap.isRecycled()) {
                    paramBitmap.recycle();
                    paramBitmap = null;
                }

                bitmap2 = bitmap1;
            }
        } else if (height / width > 3) {
            Bitmap bitmap1;
            int i = width * 3;
            int j = (height - i) / 2;
            bitmap1 = Bitmap.createBitmap(paramBitmap, 0, j, width, i, null, false);
            if (paramBitmap != null && !paramBitmap.isRecycled()) {
                paramBitmap.recycle();
                paramBitmap = null;
            }

            bitmap2 = bitmap1;
        }

        return bitmap2;
    }

    /**
     * 通过裁剪获得直接目标缩略图,裁剪的长度为固定长度
     */
    public static String createSquareThumbnail(String originImagePath, String thumbnailPath, int length) {

        Bitmap fitThumbnail = createSquareBitmap(originImagePath);
        Bitmap bitmapThumbnail = null;
        // A square narrower than length is saved as is; otherwise it becomes exactly length x
        // length. The path returns whether or not the save succeeded.
        if (fitThumbnail.getWidth() < length) {
            boolean success = saveBitmap2File(fitThumbnail, thumbnailPath, DEFAULT_MAX_THUMBNAIL_SIZE);
        } else {
            bitmapThumbnail = resizeBitmapPixel(fitThumbnail, length, length, 0, 0);
            boolean success = saveBitmap2File(bitmapThumbnail, thumbnailPath, DEFAULT_MAX_THUMBNAIL_SIZE);
        }

        return thumbnailPath;
    }

    /**
     * @param originImagePath:origin imagePath 获得一个的方形的bitmap
     */
    public static Bitmap createSquareBitmap(String originImagePath) {
        Bitmap bitmapOrg = null;
        if (!TextUtils.isEmpty(originImagePath)) {
            BitmapFactory.Options opts = getImageOpts(originImagePath);

            int w = opts.outWidth;
            int h = opts.outHeight;
            // Takes the centered square of side min(w, h): 800x600 gives side 600 at x = 100. A
            // square source needs no crop; an empty path returns null.
            int wh = w > h ? h : w;// 裁切后所取的正方形区域边长
            int retX = w > h ? (w - h) / 2 : 0;// 基于原图，取正方形左上角x坐标
            int retY = w > h ? 0 : (h - w) / 2;

            bitmapOrg = BitmapFactory.decodeFile(originImagePath);
            if (retX != 0 || retY != 0) {
                Bitmap bitmapSquare = Bitmap.createBitmap(bitmapOrg, retX, retY, wh, wh, null, false);
                if (bitmapOrg != null && !bitmapOrg.isRecycled()) {
                    bitmapOrg.recycle();
                    bitmapOrg = null;
                }
                bitmapOrg = bitmapSquare;
            }
        }
        return bitmapOrg;
    }


    /**
     * 创建用于发送消息的图片
     */
    public static String createUploadImage(String originImagePath, String uploadImagePath, int maxImageFileSize) {
        boolean success;
        BitmapFactory.Options opts = getImageOpts(originImagePath);

        int scaleMaxWidth = 1280;
        // Only images wider than 1280 are scaled, keeping aspect: 2560x1440 becomes 1280x720. Null
        // means the write failed.
        if (opts.outWidth > scaleMaxWidth) {
            float scale = ((float) scaleMaxWidth) / opts.outWidth;
            Bitmap bitmapOrg = BitmapFactory.decodeFile(originImagePath);
            Bitmap resizeBitmap = resizeBitmapPixel(bitmapOrg, 0, 0, scale, scale);
            success = saveBitmap2File(resizeBitmap, uploadImagePath, maxImageFileSize);
            if (success) {
                return uploadImagePath;
            }
        } else {
            Bitmap bitmapOrg = BitmapFactory.decodeFile(originImagePath);
            success = saveBitmap2File(bitmapOrg, uploadImagePath, maxImageFileSize);
            if (success) {
                return uploadImagePath;
            }
        }

        return null;
    }

    /**
     * 缩放bitmap
     */
    public static Bitmap resizeBitmapPixel(Bitmap bitmap, int w, int h, float scaleWidth, float scaleHeight) {
        // 得到图片的宽，高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float finalWidthScale = 1, finalHeightScale = 1;

        // Target sizes win only when both are non-zero, fitting exactly even if aspect changes;
        // otherwise the factors apply, and a zero factor means 1.
        if (w != 0 && h != 0) {
            finalWidthScale = ((float) w) / width;
            finalHeightScale = ((float) h) / height;
        } else {
            finalWidthScale = scaleWidth;
            finalHeightScale = scaleHeight;
        }

        finalWidthScale = finalWidthScale == 0 ? 1 : finalWidthScale;
        finalHeightScale = finalHeightScale == 0 ? 1 : finalHeightScale;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(finalWidthScale, finalHeightScale);
        // 得到新的图片
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // 原图与新图不是同一对象时回收原图
        if (bitmap != null && !bitmap.isRecycled() && resizeBitmap != bitmap) {
            bitmap.recycle();
        }

        return resizeBitmap;

    }

    /**
     * 获得bitmap信息
     */
    public static BitmapFactory.Options getImageOpts(String imagePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Reads headers only, filling outWidth and outHeight without allocating pixels; an
        // unreadable file leaves them at -1.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);

        opts.inSampleSize = 1;
        // Bounds-only mode stays on, so a caller decoding pixels with these options must switch it
        // off first.
        opts.inJustDecodeBounds = true;

        return opts;
    }

    /**
     * @param destFileSize    the maxsize of file
     */
    public static boolean saveBitmap2File(Bitmap bitmap, String destPath, int destFileSize) {
        if (destFileSize <= 0) {
            destFileSize = DEFAULT_MAX_UPLOAD_SIZE;
        }

        // Always JPEG, whatever the extension. Quality steps 100, 80, 60, 40, 20, 0; at 0 the loop
        // stops and the data is written even if still over the cap.
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        while (baos.size() > destFileSize && quality > 0) {// 循环判断如果压缩后图片是否大于destFileSize,大于继续压缩
            // 重置baos即清空baos
            quality -= 20;
            baos.reset();
            // 这里压缩options，把压缩后的数据存放到baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }

        File destFile = new File(destPath);
        File dir = new File(destFile.getParent());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        BufferedOutputStream bos = null;
        boolean success = false;
        try {// 将压缩后的图片保存
            bos = new BufferedOutputStream(new FileOutputStream(destFile));
            bos.write(baos.toByteArray());
            bos.flush();
            // Becomes true only once write and flush complete; an IOException leaves it false.
            success = true;
        } catch (IOException e) {
        } finally {
            try {
                baos.close();
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
            }
            // Recycled on every path, success or not.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        return success;
    }

    public static String getImageStr(String imgFilePath) {
        String imgBase64Str = "";
        if (!TextUtils.isEmpty(imgFilePath)) {
            try {
                // 将图片文件转化为流并进行Base64编码
                InputStream in = new FileInputStream(imgFilePath);
                // Reads as many bytes as available() reports in one read and encodes them without
                // line breaks; a blank path or any exception yields "".
                byte[] data = new byte[in.available()];
                in.read(data);
                in.close();
                imgBase64Str = Base64.encodeToString(data, Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imgBase64Str;// 返回Base64编码过的字节数组字符串
    }

    /**
     * 根据图片的大小返回服务器能够处理的缩略图取值参数
     */
    public static String getThumbnailSizeForServer(String thumbnailPath) {
        String serverThumbnailSize = "";
        BitmapFactory.Options opts = ImageUtils.getImageOpts(thumbnailPath);//获取不占用内存的原始宽高

        int w = opts.outWidth;
        int h = opts.outHeight;
        // Checks run in order, so 540x540 takes the first branch. Traces: 300x540 and 200x540 give
        // _R_300_540; 300x400 gives _W_300_0; 800x600 gives _W_540_0; 400x900 gives _W_0_540;
        // unreadable -1x-1 bounds fall through to _W_540_0.
        if (w == 540) {// 宽度等于540即固定宽度540
            serverThumbnailSize = "_W_540_0";
        } else if (w == 300 && h == 540) {
            serverThumbnailSize = "_R_300_540";
        } else if (w < 300 && h == 540) {// 宽高为300*540的防拉伸
            serverThumbnailSize = "_R_300_540";
        } else if (w == 300) {
            serverThumbnailSize = "_W_300_0";
        } else {
            // 其他类型的缩略图
            serverThumbnailSize = (w >= h) ? "_W_540_0" : "_W_0_540";
        }
        return serverThumbnailSize;
    }
}
