package ctrip.base.logical.util.map;

import android.os.Parcel;
import android.os.Parcelable;

/** One place shown on the simple map: position, title lines or custom HTML, and a JS callback. */
public class SimpleMapItemInfo implements Parcelable {
    public double latitude;
    public double longitude;
    public String title = "";
    public String subTitle = "";
    public String customContent = "";
    public String callBack = "";

    public SimpleMapItemInfo() {
    }

    protected SimpleMapItemInfo(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        title = in.readString();
        subTitle = in.readString();
        customContent = in.readString();
        callBack = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(customContent);
        dest.writeString(callBack);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SimpleMapItemInfo> CREATOR = new Creator<SimpleMapItemInfo>() {
        @Override
        public SimpleMapItemInfo createFromParcel(Parcel in) {
            return new SimpleMapItemInfo(in);
        }

        @Override
        public SimpleMapItemInfo[] newArray(int size) {
            return new SimpleMapItemInfo[size];
        }
    };
}
