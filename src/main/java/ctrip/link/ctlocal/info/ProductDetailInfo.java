/*
 * Holds the fields for one product as plain mutable properties, each read and written through a
 * matching getter and setter with no checks. Callers fill it with setters and read it back. Any
 * logic that depends on the non-zero defaults must check them itself, since the methods only store
 * and return values. The tags list and the hasExposured flag are the only state a caller might
 * change after the object is filled in, such as by adding tags or marking it exposed.
 */
package ctrip.link.ctlocal.info;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductDetailInfo implements Serializable {
    /**
     * Starts at -2 rather than the long default of 0, so a caller can spot an id that was never
     * set by checking for -2.
     */
    long productId = -2;
    String productName = "";
    String resourceType = "";
    String sourceFrom = "";
    String sourceId = "";
    String sourceName = "";
    /**
     * The score is kept as text and is never parsed here, so any number format the setter receives
     * comes back unchanged.
     */
    String score = "";
    /**
     * Starts false. The flag and comment are stored separately, and nothing here links them, so a
     * non-empty comment can sit beside a false flag.
     */
    boolean showComment = false;
    String comment = "";
    /**
     * Starts at -2, like productId, so an unset price can be told apart from a real 0.
     */
    double minPrice = -2;
    /**
     * Stays 0 until set. Unlike productId, it has no negative default.
     */
    int poiId = 0;
    String poiName = "";
    /**
     * Lat and lon are strings with no numeric parsing or range check; an empty string means
     * neither setter has run.
     */
    String lat = "";
    String lon = "";
    String distanceDesc = "";
    /**
     * Starts true, so a new product reads as active until setIsActive(false) runs.
     */
    boolean isActive = true;
    String imgUrl = "";
    /**
     * Declared as the concrete ArrayList type and starts empty. getTags returns this same list, so
     * additions through it change this object.
     */
    ArrayList<ProductDetailTagsInfo> tags = new ArrayList<>();
    String advisorId = "";
    /**
     * Starts at -1, unlike the other counters here, which start at 0 or stay unset.
     */
    int calendarAddDays = -1;

    /**
     * These five text fields start empty and are only stored and returned.
     */
    String characteristic = "";
    String timingDesc = "";
    String poiAddress = "";
    String commentUrl = "";
    String advisorUid = "";

    /**
     * Six more coordinate strings, independent of lat and lon. Nothing here keeps the pairs
     * consistent with each other or with those two.
     */
    String bDLat = "";
    String bDLon = "";
    String gDLat = "";
    String gDLon = "";
    String gGLat = "";
    String gGLon = "";
    /**
     * Starts at 1 rather than 0, so an object whose setter never runs still reports channel 1.
     */
    int salesChannel = 1;
    /**
     * Starts false for each new object. Nothing here resets it, so once set true it stays true
     * until setHasExposured(false) is called.
     */
    boolean hasExposured = false;//埋点使用，记录该商品是否已曝光

    public boolean isHasExposured() {
        return hasExposured;
    }

    public void setHasExposured(boolean hasExposured) {
        this.hasExposured = hasExposured;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getSourceFrom() {
        return sourceFrom;
    }

    public void setSourceFrom(String sourceFrom) {
        this.sourceFrom = sourceFrom;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public boolean isShowComment() {
        return showComment;
    }

    public void setShowComment(boolean showComment) {
        this.showComment = showComment;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(double minPrice) {
        this.minPrice = minPrice;
    }

    public int getPoiId() {
        return poiId;
    }

    public void setPoiId(int poiId) {
        this.poiId = poiId;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getDistanceDesc() {
        return distanceDesc;
    }

    public void setDistanceDesc(String distanceDesc) {
        this.distanceDesc = distanceDesc;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * The setter is named setIsActive, while the getter is isActive(), matching the field name.
     */
    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public ArrayList<ProductDetailTagsInfo> getTags() {
        return tags;
    }

    /**
     * Replaces the list reference outright. Passing null makes getTags return null, since no
     * default is restored.
     */
    public void setTags(ArrayList<ProductDetailTagsInfo> tags) {
        this.tags = tags;
    }

    public String getAdvisorId() {
        return advisorId;
    }

    public void setAdvisorId(String advisorId) {
        this.advisorId = advisorId;
    }

    public int getCalendarAddDays() {
        return calendarAddDays;
    }

    public void setCalendarAddDays(int calendarAddDays) {
        this.calendarAddDays = calendarAddDays;
    }

    public String getCharacteristic() {
        return characteristic;
    }

    public void setCharacteristic(String characteristic) {
        this.characteristic = characteristic;
    }

    public String getTimingDesc() {
        return timingDesc;
    }

    public void setTimingDesc(String timingDesc) {
        this.timingDesc = timingDesc;
    }

    public String getPoiAddress() {
        return poiAddress;
    }

    public void setPoiAddress(String poiAddress) {
        this.poiAddress = poiAddress;
    }

    public String getCommentUrl() {
        return commentUrl;
    }

    public void setCommentUrl(String commentUrl) {
        this.commentUrl = commentUrl;
    }

    public String getAdvisorUid() {
        return advisorUid;
    }

    public void setAdvisorUid(String advisorUid) {
        this.advisorUid = advisorUid;
    }

    public String getBDLat() {
        return bDLat;
    }

    public void setBDLat(String bDLat) {
        this.bDLat = bDLat;
    }

    public String getBDLon() {
        return bDLon;
    }

    public void setBDLon(String bDLon) {
        this.bDLon = bDLon;
    }

    public String getGDLat() {
        return gDLat;
    }

    public void setGDLat(String gDLat) {
        this.gDLat = gDLat;
    }

    public String getGDLon() {
        return gDLon;
    }

    public void setGDLon(String gDLon) {
        this.gDLon = gDLon;
    }

    public String getGGLat() {
        return gGLat;
    }

    public void setGGLat(String gGLat) {
        this.gGLat = gGLat;
    }

    public String getGGLon() {
        return gGLon;
    }

    public void setGGLon(String gGLon) {
        this.gGLon = gGLon;
    }

    public int getSalesChannel() {
        return salesChannel;
    }

    public void setSalesChannel(int salesChannel) {
        this.salesChannel = salesChannel;
    }
}
