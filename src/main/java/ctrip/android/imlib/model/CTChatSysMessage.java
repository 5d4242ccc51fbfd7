package ctrip.android.imlib.model;

import ctrip.android.imlib.chatenum.SysMessageType;
import android.os.Parcel;
import android.os.Parcelable;
import ctrip.android.imlib.utils.ParcelUtils;

/**
 * System message (group invite/quit/kick, read receipts, notices ...).
 */
public class CTChatSysMessage extends CTChatMessageContent {

    private String content;
    private SysMessageType type;

    public CTChatSysMessage() {
    }

    public static CTChatSysMessage obtain(String content, SysMessageType type) {
        CTChatSysMessage message = new CTChatSysMessage();
        message.content = content;
        message.type = type;
        return message;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public SysMessageType getType() {
        return type;
    }

    public void setType(SysMessageType type) {
        this.type = type;
    }

    public CTChatSysMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
        type = SysMessageType.fromValue(ParcelUtils.readIntFromParcel(in));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, type == null ? SysMessageType.SYS_DEFAULT.getValue() : type.getValue());
    }

    public static final Parcelable.Creator<CTChatSysMessage> CREATOR = new Parcelable.Creator<CTChatSysMessage>() {
        @Override
        public CTChatSysMessage createFromParcel(Parcel source) {
            return new CTChatSysMessage(source);
        }

        @Override
        public CTChatSysMessage[] newArray(int size) {
            return new CTChatSysMessage[size];
        }
    };
}
