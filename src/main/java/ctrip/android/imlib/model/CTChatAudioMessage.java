package ctrip.android.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import ctrip.android.imlib.utils.ParcelUtils;

/**
 * Voice message body: local path, remote url, duration in seconds.
 */
public class CTChatAudioMessage extends CTChatMessageContent {

    private String title;
    private String path;
    private int duration;
    private String secret;
    private String ext;
    private String url;
    private String fileName;
    private long size;

    public CTChatAudioMessage() {
    }

    public static CTChatAudioMessage obtain(String title, String path, int duration, String secret, String ext) {
        CTChatAudioMessage message = new CTChatAudioMessage();
        message.title = title;
        message.path = path;
        message.duration = duration;
        message.secret = secret;
        message.ext = ext;
        return message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public CTChatAudioMessage(Parcel in) {
        title = ParcelUtils.readFromParcel(in);
        path = ParcelUtils.readFromParcel(in);
        duration = ParcelUtils.readIntFromParcel(in);
        secret = ParcelUtils.readFromParcel(in);
        ext = ParcelUtils.readFromParcel(in);
        url = ParcelUtils.readFromParcel(in);
        fileName = ParcelUtils.readFromParcel(in);
        size = ParcelUtils.readLongFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, path);
        ParcelUtils.writeToParcel(dest, duration);
        ParcelUtils.writeToParcel(dest, secret);
        ParcelUtils.writeToParcel(dest, ext);
        ParcelUtils.writeToParcel(dest, url);
        ParcelUtils.writeToParcel(dest, fileName);
        ParcelUtils.writeToParcel(dest, size);
    }

    public static final Parcelable.Creator<CTChatAudioMessage> CREATOR = new Parcelable.Creator<CTChatAudioMessage>() {
        @Override
        public CTChatAudioMessage createFromParcel(Parcel source) {
            return new CTChatAudioMessage(source);
        }

        @Override
        public CTChatAudioMessage[] newArray(int size) {
            return new CTChatAudioMessage[size];
        }
    };
}
