package ctrip.android.tour.im.model;

import java.io.Serializable;

public class ProductInfo implements Serializable {
    private String Title;
    private String Desc;
    private String Avatar;
    private String JumpUrl;
    private String Banner;
    private String RetailPhone;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public String getJumpUrl() {
        return JumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        JumpUrl = jumpUrl;
    }

    public String getBanner() {
        return Banner;
    }

    public void setBanner(String banner) {
        Banner = banner;
    }

    public String getRetailPhone() {
        return RetailPhone;
    }

    public void setRetailPhone(String retailPhone) {
        RetailPhone = retailPhone;
    }
}
