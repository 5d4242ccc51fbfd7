package ctrip.android.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import ctrip.android.imlib.utils.ParcelUtils;

/**
 * Custom system message (msgtype 1007) carrying an action code and its ext data.
 */
public class CTChatCustomSysMessage extends CTChatSysMessage {

    private String title;
    private String action;
    private String ext;
    private boolean present;

    public CTChatCustomSysMessage() {
    }

    public static CTChatCustomSysMessage obtain(String title, String action, String ext, boolean isPresent) {
        CTChatCustomSysMessage message = new CTChatCustomSysMessage();
        message.title = title;
        message.action = action;
        message.ext = ext;
        message.present = isPresent;
        return message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    public CTChatCustomSysMessage(Parcel in) {
        title = ParcelUtils.readFromParcel(in);
        action = ParcelUtils.readFromParcel(in);
        ext = ParcelUtils.readFromParcel(in);
        present = ParcelUtils.readIntFromParcel(in) == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, action);
        ParcelUtils.writeToParcel(dest, ext);
        ParcelUtils.writeToParcel(dest, present ? 1 : 0);
    }

    public static final Parcelable.Creator<CTChatCustomSysMessage> CREATOR = new Parcelable.Creator<CTChatCustomSysMessage>() {
        @Override
        public CTChatCustomSysMessage createFromParcel(Parcel source) {
            return new CTChatCustomSysMessage(source);
        }

        @Override
        public CTChatCustomSysMessage[] newArray(int size) {
            return new CTChatCustomSysMessage[size];
        }
    };
}
