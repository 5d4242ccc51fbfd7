package ctrip.android.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import ctrip.android.imlib.utils.ParcelUtils;

/**
 * A message thread: subject and the links that open it.
 */
public class CTChatThreadInfo implements Parcelable {

    private String threadId;
    private String subject;
    private String nativeLink;
    private String hybridLink;
    private String h5Link;
    private String extend;

    public CTChatThreadInfo() {
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getNativeLink() {
        return nativeLink;
    }

    public void setNativeLink(String nativeLink) {
        this.nativeLink = nativeLink;
    }

    public String getHybridLink() {
        return hybridLink;
    }

    public void setHybridLink(String hybridLink) {
        this.hybridLink = hybridLink;
    }

    public String getH5Link() {
        return h5Link;
    }

    public void setH5Link(String h5Link) {
        this.h5Link = h5Link;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public CTChatThreadInfo(Parcel in) {
        threadId = ParcelUtils.readFromParcel(in);
        subject = ParcelUtils.readFromParcel(in);
        nativeLink = ParcelUtils.readFromParcel(in);
        hybridLink = ParcelUtils.readFromParcel(in);
        h5Link = ParcelUtils.readFromParcel(in);
        extend = ParcelUtils.readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, threadId);
        ParcelUtils.writeToParcel(dest, subject);
        ParcelUtils.writeToParcel(dest, nativeLink);
        ParcelUtils.writeToParcel(dest, hybridLink);
        ParcelUtils.writeToParcel(dest, h5Link);
        ParcelUtils.writeToParcel(dest, extend);
    }

    public static final Parcelable.Creator<CTChatThreadInfo> CREATOR = new Parcelable.Creator<CTChatThreadInfo>() {
        @Override
        public CTChatThreadInfo createFromParcel(Parcel source) {
            return new CTChatThreadInfo(source);
        }

        @Override
        public CTChatThreadInfo[] newArray(int size) {
            return new CTChatThreadInfo[size];
        }
    };
}
