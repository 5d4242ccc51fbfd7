package ctrip.android.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import ctrip.android.imlib.utils.ParcelUtils;

/**
 * @ message: text, sender nick name and the JSON array text of the reminded uids.
 */
public class CTChatRemindMessage extends CTChatMessageContent {

    private String content;
    private String senderNickName;
    private String remindUserList;

    public CTChatRemindMessage() {
    }

    public static CTChatRemindMessage obtain(String content, String senderNickName, String remindUserList) {
        CTChatRemindMessage message = new CTChatRemindMessage();
        message.content = content;
        message.senderNickName = senderNickName;
        message.remindUserList = remindUserList;
        return message;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSenderNickName() {
        return senderNickName;
    }

    public void setSenderNickName(String senderNickName) {
        this.senderNickName = senderNickName;
    }

    public String getRemindUserList() {
        return remindUserList;
    }

    public void setRemindUserList(String remindUserList) {
        this.remindUserList = remindUserList;
    }

    public CTChatRemindMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
        senderNickName = ParcelUtils.readFromParcel(in);
        remindUserList = ParcelUtils.readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, senderNickName);
        ParcelUtils.writeToParcel(dest, remindUserList);
    }

    public static final Parcelable.Creator<CTChatRemindMessage> CREATOR = new Parcelable.Creator<CTChatRemindMessage>() {
        @Override
        public CTChatRemindMessage createFromParcel(Parcel source) {
            return new CTChatRemindMessage(source);
        }

        @Override
        public CTChatRemindMessage[] newArray(int size) {
            return new CTChatRemindMessage[size];
        }
    };
}
