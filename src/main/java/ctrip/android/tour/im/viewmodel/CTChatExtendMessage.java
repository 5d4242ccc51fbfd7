package ctrip.android.tour.im.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.utils.ParcelUtils;

/**
 * A local product card shown in the chat (title, text, image, link), e.g. the counselor's product.
 */
public class CTChatExtendMessage extends CTChatMessageContent {
    private String title;
    private String content;
    private String imageUrl;
    private String clickUrl;

    public CTChatExtendMessage() {
    }

    public CTChatExtendMessage(Parcel in) {
        title = ParcelUtils.readFromParcel(in);
        content = ParcelUtils.readFromParcel(in);
        imageUrl = ParcelUtils.readFromParcel(in);
        clickUrl = ParcelUtils.readFromParcel(in);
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
    }

    public static final Parcelable.Creator<CTChatExtendMessage> CREATOR = new Parcelable.Creator<CTChatExtendMessage>() {
        @Override
        public CTChatExtendMessage createFromParcel(Parcel source) {
            return new CTChatExtendMessage(source);
        }

        @Override
        public CTChatExtendMessage[] newArray(int size) {
            return new CTChatExtendMessage[size];
        }
    };
}
