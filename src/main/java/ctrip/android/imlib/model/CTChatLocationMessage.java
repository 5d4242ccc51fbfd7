package ctrip.android.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import ctrip.android.imlib.utils.ParcelUtils;

/**
 * Location message body.
 */
public class CTChatLocationMessage extends CTChatMessageContent {

    private String title;
    private String ext;
    private double lng;
    private double lat;
    private String thumburl;
    private String address;
    private String poiname;
    private String city;
    private String country;

    public CTChatLocationMessage() {
    }

    public static CTChatLocationMessage obtain(double lng, double lat, String address, String country) {
        CTChatLocationMessage message = new CTChatLocationMessage();
        message.lng = lng;
        message.lat = lat;
        message.address = address;
        message.country = country;
        return message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getThumburl() {
        return thumburl;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPoiname() {
        return poiname;
    }

    public void setPoiname(String poiname) {
        this.poiname = poiname;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public CTChatLocationMessage(Parcel in) {
        title = ParcelUtils.readFromParcel(in);
        ext = ParcelUtils.readFromParcel(in);
        lng = in.readDouble();
        lat = in.readDouble();
        thumburl = ParcelUtils.readFromParcel(in);
        address = ParcelUtils.readFromParcel(in);
        poiname = ParcelUtils.readFromParcel(in);
        city = ParcelUtils.readFromParcel(in);
        country = ParcelUtils.readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, ext);
        dest.writeDouble(lng);
        dest.writeDouble(lat);
        ParcelUtils.writeToParcel(dest, thumburl);
        ParcelUtils.writeToParcel(dest, address);
        ParcelUtils.writeToParcel(dest, poiname);
        ParcelUtils.writeToParcel(dest, city);
        ParcelUtils.writeToParcel(dest, country);
    }

    public static final Parcelable.Creator<CTChatLocationMessage> CREATOR = new Parcelable.Creator<CTChatLocationMessage>() {
        @Override
        public CTChatLocationMessage createFromParcel(Parcel source) {
            return new CTChatLocationMessage(source);
        }

        @Override
        public CTChatLocationMessage[] newArray(int size) {
            return new CTChatLocationMessage[size];
        }
    };
}
