package ctrip.android.imlib.model;

import android.os.Parcelable;

/**
 * Base of every chat message body. Each kind writes its own fields to a parcel.
 */
public abstract class CTChatMessageContent implements Parcelable {

    private String defaultExtend;

    public String getDefaultExtend() {
        return defaultExtend;
    }

    public void setDefaultExtend(String defaultExtend) {
        this.defaultExtend = defaultExtend;
    }
}
