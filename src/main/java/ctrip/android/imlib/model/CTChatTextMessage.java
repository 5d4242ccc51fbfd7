package ctrip.android.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import ctrip.android.imlib.utils.ParcelUtils;

/**
 * Plain text message body.
 */
public class CTChatTextMessage extends CTChatMessageContent {

    private String content;

    public CTChatTextMessage() {
    }

    private CTChatTextMessage(String content) {
        this.content = content;
    }

    public static CTChatTextMessage obtain(String content) {
        return new CTChatTextMessage(content);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public CTChatTextMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
    }

    public static final Parcelable.Creator<CTChatTextMessage> CREATOR = new Parcelable.Creator<CTChatTextMessage>() {
        @Override
        public CTChatTextMessage createFromParcel(Parcel source) {
            return new CTChatTextMessage(source);
        }

        @Override
        public CTChatTextMessage[] newArray(int size) {
            return new CTChatTextMessage[size];
        }
    };
}
