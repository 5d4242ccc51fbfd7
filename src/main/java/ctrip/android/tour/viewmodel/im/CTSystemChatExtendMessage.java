package ctrip.android.tour.viewmodel.im;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.utils.ParcelUtils;

/**
 * A local tip shown in the chat as a system line (never sent), e.g. the "missing profile" hint.
 */
public class CTSystemChatExtendMessage extends CTChatMessageContent {
    private String content;

    public CTSystemChatExtendMessage() {
    }

    public CTSystemChatExtendMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
    }

    public static final Parcelable.Creator<CTSystemChatExtendMessage> CREATOR = new Parcelable.Creator<CTSystemChatExtendMessage>() {
        @Override
        public CTSystemChatExtendMessage createFromParcel(Parcel source) {
            return new CTSystemChatExtendMessage(source);
        }

        @Override
        public CTSystemChatExtendMessage[] newArray(int size) {
            return new CTSystemChatExtendMessage[size];
        }
    };
}
