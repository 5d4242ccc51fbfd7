package ctrip.android.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import ctrip.android.imlib.utils.ParcelUtils;

/**
 * Card (mixed) message: title, text, image and a link.
 */
public class CTChatCardMessage extends CTChatMessageContent {

    private String title;
    private String content;
    private String imageUrl;
    private String clickUrl;
    private String imageBase64;

    public CTChatCardMessage() {
    }

    public static CTChatCardMessage obtain(String title, String content, String imageUrl, String clickUrl, String imageBase64) {
        CTChatCardMessage message = new CTChatCardMessage();
        message.title = title;
        message.content = content;
        message.imageUrl = imageUrl;
        message.clickUrl = clickUrl;
        message.imageBase64 = imageBase64;
        return message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    public CTChatCardMessage(Parcel in) {
        title = ParcelUtils.readFromParcel(in);
        content = ParcelUtils.readFromParcel(in);
        imageUrl = ParcelUtils.readFromParcel(in);
        clickUrl = ParcelUtils.readFromParcel(in);
        imageBase64 = ParcelUtils.readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, imageUrl);
        ParcelUtils.writeToParcel(dest, clickUrl);
        ParcelUtils.writeToParcel(dest, imageBase64);
    }

    public static final Parcelable.Creator<CTChatCardMessage> CREATOR = new Parcelable.Creator<CTChatCardMessage>() {
        @Override
        public CTChatCardMessage createFromParcel(Parcel source) {
            return new CTChatCardMessage(source);
        }

        @Override
        public CTChatCardMessage[] newArray(int size) {
            return new CTChatCardMessage[size];
        }
    };
}
