package ctrip.android.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.utils.ParcelUtils;

/**
 * Holds both remote URLs and local file paths for an image, plus the thumbnail size. All seven
 * values travel through the parcel.
 */
public class CTChatImageMessage extends CTChatMessageContent {

    /**
     * 图片 URL 地址。
     */
    private String imageUrl;

    /**
     * 大缩略图 URL 地址。
     */
    private String thumbUrl;
    /**
     * 本地缩略图路径
     */
    private String thumbPath;
    /**
     * 本地图片路径
     */
    private String imagePath;
    /**
     * 是否原图
     */
    private boolean isFull;

    private int thumbWidth;
    private int thumbHeight;

    public CTChatImageMessage() {
    }

    /**
     * Only the local path is set. The URLs stay null and the thumbnail size stays 0 until set
     * separately.
     */
    private CTChatImageMessage(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * 构建CTChatImageMessage对象。
     *
     * @param imagePath 本地图片 URL 地址。
     * @return CTChatImageMessage 实例对象。
     */
    public static CTChatImageMessage obtain(String imagePath) {
        return new CTChatImageMessage(imagePath);
    }

    /**
     * 获取本地缩略图 URL 地址。
     *
     * @return 本地缩略图 URL 地址。
     */
    public String getThumbPath() {
        return thumbPath;
    }

    /**
     * 设置本地缩略图 URL 地址。
     *
     * @param thumbPath 本地缩略图 URL 地址。
     */
    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * 获取图片 URL 地址。
     *
     * @return 图片 URL 地址。
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * 设置图片 URL 地址。
     *
     * @param imageUrl 图片 URL 地址。
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * 获取大缩略图 URL 地址。
     *
     * @return 大缩略图 URL 地址。
     */
    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * 设置大缩略图 URL 地址。
     *
     * @param thumUrl 大缩略图 URL 地址。
     */
    public void setThumbUrl(String thumUrl) {
        this.thumbUrl = thumUrl;
    }

    /**
     * 获取本地图片 URL 地址。
     *
     * @return 本地图片 URL 地址。
     */
    public String getImagePath() {
        return imagePath;
    }

    /**
     * 设置本地图片 URL 地址。
     *
     * @param imagePath 本地图片 URL 地址。
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isFull() {
        return isFull;
    }

    public void setIsFull(boolean isFull) {
        this.isFull = isFull;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }


    /**
     * Read order must match writeToParcel: four strings, then the full-image flag, width and
     * height as ints.
     */
    public CTChatImageMessage(Parcel in) {

        setImageUrl(ParcelUtils.readFromParcel(in));
        setThumbUrl(ParcelUtils.readFromParcel(in));
        setThumbPath(ParcelUtils.readFromParcel(in));
        setImagePath(ParcelUtils.readFromParcel(in));

        // The boolean travels as an int. Only 1 reads back as true; any other value is false.
        isFull = ParcelUtils.readIntFromParcel(in) == 1;

        setThumbWidth(ParcelUtils.readIntFromParcel(in));
        setThumbHeight(ParcelUtils.readIntFromParcel(in));
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        ParcelUtils.writeToParcel(dest, imageUrl);
        ParcelUtils.writeToParcel(dest, thumbUrl);
        ParcelUtils.writeToParcel(dest, thumbPath);
        ParcelUtils.writeToParcel(dest, imagePath);
        // Written as 1 or 0 so the reader's comparison with 1 restores the flag.
        ParcelUtils.writeToParcel(dest, (isFull ? 1 : 0));
        ParcelUtils.writeToParcel(dest, thumbWidth);
        ParcelUtils.writeToParcel(dest, thumbHeight);
    }

    public static final Parcelable.Creator<CTChatImageMessage> CREATOR = new Parcelable.Creator<CTChatImageMessage>() {

        @Override
        public CTChatImageMessage createFromParcel(Parcel source) {
            return new CTChatImageMessage(source);
        }

        @Override
        public CTChatImageMessage[] newArray(int size) {
            return new CTChatImageMessage[size];
        }
    };

}
