/*
 * Serializable description of one guide bar entry: its button label, the page it opens, and the
 * flags and ids that decide its badge and what a tap does. GroupGuideRecycleAdapter reads every
 * field, and nothing here validates.
 */
package ctrip.android.tour.im.model;

import java.io.Serializable;

/**
 * 引导栏
 */
public class ToolBarDTO implements Serializable {
    private String Name;
    private String Url;
    /**
     * A value above 0 shows this count as the badge; at 0 or below, the new-topic dot may show
     * instead.
     */
    private int NotifyNumber;
    private boolean HasNewTopic;//是否有新主题
    /**
     * Only a value above 0 makes a tap send the view-time update, together with DestCityId and
     * ViewType.
     */
    private int BusinessType;
    private int DestCityId;
    private int ViewType;
    /**
     * When true, a tap goes through the adapter's cached blacklist check before opening Url; when
     * false, Url opens at once.
     */
    private boolean NeedCheckBlackList;//是否查黑名单

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        this.Url = url;
    }

    public int getNotifyNumber() {
        return NotifyNumber;
    }

    public void setNotifyNumber(int notifyNumber) {
        this.NotifyNumber = notifyNumber;
    }

    public boolean isHasNewTopic() {
        return HasNewTopic;
    }

    public void setHasNewTopic(boolean hasNewTopic) {
        this.HasNewTopic = hasNewTopic;
    }

    public int getBusinessType() {
        return BusinessType;
    }

    public void setBusinessType(int businessType) {
        this.BusinessType = businessType;
    }

    public int getDestCityId() {
        return DestCityId;
    }

    public void setDestCityId(int destCityId) {
        this.DestCityId = destCityId;
    }

    public int getViewType() {
        return ViewType;
    }

    public void setViewType(int viewType) {
        this.ViewType = viewType;
    }

    public boolean isNeedCheckBlackList() {
        return NeedCheckBlackList;
    }

    public void setNeedCheckBlackList(boolean needCheckBlackList) {
        NeedCheckBlackList = needCheckBlackList;
    }
}
