package ctrip.base.logical.model.exchangeModel;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.business.cache.CacheBean;

/**
 * A page's data handed between fragments. key is "<page>#<cache bean class>"; the view data
 * itself stays in memory (it is not written to the parcel), so after a restore the fragment
 * rebuilds it from the class in key.
 */
public class CtripPageExchangeModel implements Parcelable {
    public String key = "";
    private transient CacheBean viewData;

    public CtripPageExchangeModel() {
    }

    protected CtripPageExchangeModel(Parcel in) {
        key = in.readString();
    }

    public CacheBean getViewData() {
        return viewData;
    }

    public void setViewData(CacheBean viewData) {
        this.viewData = viewData;
        if (viewData != null) {
            key = viewData.getClass().getSimpleName() + "#" + viewData.getClass().getName();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
    }

    public static final Creator<CtripPageExchangeModel> CREATOR = new Creator<CtripPageExchangeModel>() {
        @Override
        public CtripPageExchangeModel createFromParcel(Parcel in) {
            return new CtripPageExchangeModel(in);
        }

        @Override
        public CtripPageExchangeModel[] newArray(int size) {
            return new CtripPageExchangeModel[size];
        }
    };
}
