/*
 * Holds one product record laid out as a protobuf message. Each public field carries a
 * ProtoBufferField annotation that gives its label, wire type and field number, and the getters
 * only read those fields back. The nested lists hold Tag and TagDto records, so a ProductInfo owns
 * the tags in its tags and coreTags lists. One extra flag, hasExposured, has no annotation and is
 * the only field with a setter. Defaults are set where the fields are declared, so a fresh object
 * has non-null strings and lists.
 */
package ctrip.link.ctlocal.tcp.commonmodel;

import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.link.ctlocal.tcp.base.LocalToneBusinessBean;

import java.util.ArrayList;

public class ProductInfo extends LocalToneBusinessBean {

    /**
     * Field numbers 1 to 38 are each used exactly once. In protobuf the number, not the Java name,
     * identifies a field on the wire, so renumbering a field or reusing a tag breaks the reading
     * of data written with the old layout.
     */
    @ProtoBufferField(label = ProtoBufferField.Label.REQUIRED, type = ProtoBufferField.Datatype.INT64, tag = 1)
    public long productId = 0;

    /**
     * This REQUIRED string starts as empty, so it is not null on a new object before any data is
     * read into it.
     */
    @ProtoBufferField(label = ProtoBufferField.Label.REQUIRED, type = ProtoBufferField.Datatype.STRING, tag = 2)
    public String productName = "";

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 3)
    public int resourceType;

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 4)
    public int sortNum;

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 5)
    public int sourceFrom;

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT64, tag = 6)
    public long sourceId;

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 7)
    public String sourceName = "";

    /**
     * score and minPrice (tag 12) use the 32-bit FLOAT type, which keeps about seven significant
     * digits; for example, 16777217 cannot be held exactly and becomes 16777216.
     */
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.FLOAT, tag = 8)
    public float score;

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.BOOL, tag = 9)
    public boolean showComment;

    /**
     * comment is a 64-bit integer kept apart from the showComment flag at tag 9 and the commentUrl
     * string at tag 11; nothing in this class ties the three together.
     */
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT64, tag = 10)
    public long comment;

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 11)
    public String commentUrl = "";

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.FLOAT, tag = 12)
    public float minPrice;

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT64, tag = 13)
    public long poiId;

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 14)
    public String poiName = "";

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 15)
    public String poiAddress = "";

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT64, tag = 16)
    public long sightId;

    /**
     * Coordinates are stored as strings, not numbers, so they pass through unparsed. lat/lon and
     * the three further pairs at tags 28 to 33 are independent fields, each with its own tag.
     */
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 17)
    public String lat = "";

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 18)
    public String lon = "";

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 19)
    public String distanceDesc = "";

    /**
     * This is the only REQUIRED boolean, and it starts as true, so an object that is never filled
     * in reads as active.
     */
    @ProtoBufferField(label = ProtoBufferField.Label.REQUIRED, type = ProtoBufferField.Datatype.BOOL, tag = 20)
    public boolean isActive = true;

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 21)
    public String imgUrl = "";

    /**
     * This is a repeated list of Tag messages that starts empty rather than null, so callers can
     * iterate over it without a null check.
     */
    @ProtoBufferField(label = ProtoBufferField.Label.REPEATED, type = ProtoBufferField.Datatype.MESSAGE, tag = 22)
    public ArrayList<Tag> tags = new ArrayList<>();

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 23)
    public String advisorUid = "";

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT64, tag = 24)
    public long advisorId;

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 25)
    public int calendarAddDays;

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 26)
    public String characteristic = "";

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 27)
    public String timingDesc = "";

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 28)
    public String bDLat = "";

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 29)
    public String bDLon = "";

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 30)
    public String gDLat = "";

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 31)
    public String gDLon = "";

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 32)
    public String gGLat = "";

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 33)
    public String gGLon = "";

    /**
     * salesChannel defaults to 1, not 0, so an object left unfilled reports channel 1.
     */
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 34)
    public int salesChannel = 1;

    /**
     * The city id is INT64 (long), while the country id at tag 37 is INT32 (int).
     */
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT64, tag = 35)
    public long destinationCityId;

    /**
     * coreTags holds TagDto, which adds an iconUrl, while tags at tag 22 holds Tag.
     */
    @ProtoBufferField(label = ProtoBufferField.Label.REPEATED, type = ProtoBufferField.Datatype.MESSAGE, tag = 36)
    public ArrayList<TagDto> coreTags = new ArrayList<>();

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 37)
    public int destinationCountryId;

    /**
     * 是否立即确认
     */
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.BOOL, tag = 38)
    public boolean isImmediatelyConfirm = false;

    /**
     * This field is package-private and unannotated, so it is not one of the numbered message
     * fields. It starts false and changes only through setHasExposured or through code in this
     * package.
     */
    boolean hasExposured = false;

    public long getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getResourceType() {
        return resourceType;
    }

    public int getSortNum() {
        return sortNum;
    }

    public int getSourceFrom() {
        return sourceFrom;
    }

    public long getSourceId() {
        return sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public float getScore() {
        return score;
    }

    public boolean isShowComment() {
        return showComment;
    }

    public long getComment() {
        return comment;
    }

    public String getCommentUrl() {
        return commentUrl;
    }

    public float getMinPrice() {
        return minPrice;
    }

    public long getPoiId() {
        return poiId;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getPoiAddress() {
        return poiAddress;
    }

    public long getSightId() {
        return sightId;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getDistanceDesc() {
        return distanceDesc;
    }

    public boolean isActive() {
        return isActive;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Returns the live list, not a copy, so adding or removing items through the result changes
     * this object's tags.
     */
    public ArrayList<Tag> getTags() {
        return tags;
    }

    public String getAdvisorUid() {
        return advisorUid;
    }

    public long getAdvisorId() {
        return advisorId;
    }

    public int getCalendarAddDays() {
        return calendarAddDays;
    }

    public String getCharacteristic() {
        return characteristic;
    }

    public String getTimingDesc() {
        return timingDesc;
    }

    public String getBDLat() {
        return bDLat;
    }

    public String getBDLon() {
        return bDLon;
    }

    public String getGDLat() {
        return gDLat;
    }

    public String getGDLon() {
        return gDLon;
    }

    public String getGGLat() {
        return gGLat;
    }

    public String getGGLon() {
        return gGLon;
    }

    public int getSalesChannel() {
        return salesChannel;
    }

    public long getDestinationCityId() {
        return destinationCityId;
    }

    public boolean isHasExposured() {
        return hasExposured;
    }

    /**
     * This is the only setter in the class; every other field is changed by assigning to the
     * public field directly.
     */
    public void setHasExposured(boolean hasExposured) {
        this.hasExposured = hasExposured;
    }

    /**
     * Like getTags, this returns the stored list itself.
     */
    public ArrayList<TagDto> getCoreTags() {
        return coreTags;
    }

    public int getDestinationCountryId() {
        return destinationCountryId;
    }

    public boolean isImmediatelyConfirm() {
        return isImmediatelyConfirm;
    }
}
