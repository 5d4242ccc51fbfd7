/*
 * Parcelable group model. GroupManager.toCTChatGroupInfo fills it from the database entity, and
 * GroupManager.toGroupInfo merges it back. writeToParcel sends nine values through ParcelUtils in
 * a fixed order: id, name, type, member count, portrait, description, bulletin, bulletin title and
 * extend. The Parcel constructor reads them in that same order, so adding or moving a field needs
 * the same change in both places, or later values land in the wrong fields.
 */
package ctrip.android.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.utils.ParcelUtils;

/**
 *   群组信息
 */
public class CTChatGroupInfo implements Parcelable {
    /**
     * 群id
     */
    private String groupId;
    /**
     * 群名称
     */
    private String groupName;
    /**
     * 群类型
     */
    private String groupType;
    /**
     * 群人数
     */
    private int memberCount;
    /**
     * 群头像
     */
    private String portraitUri;
    /**
     * 群描述信息
     */
    private String desc;
    /**
     * 群公告
     */
    private String bulletin;
    /**
     * 群公告标题
     */
    private String bulletinTitle;
    /**
     * 扩展字段
     */
    private String extend;

    @Override
    public int describeContents() {
        return 0;
    }

    public CTChatGroupInfo() {
    }

    /**
     * memberCount is the only int and is read with readIntFromParcel, matching the int overload
     * used when writing.
     */
    public CTChatGroupInfo(Parcel in) {
        this.setGroupId(ParcelUtils.readFromParcel(in));
        this.setGroupName(ParcelUtils.readFromParcel(in));
        this.setGroupType(ParcelUtils.readFromParcel(in));
        this.setMemberCount(ParcelUtils.readIntFromParcel(in));
        this.setPortraitUri(ParcelUtils.readFromParcel(in));
        this.setDesc(ParcelUtils.readFromParcel(in));
        this.setBulletin(ParcelUtils.readFromParcel(in));
        this.setBulletinTitle(ParcelUtils.readFromParcel(in));
        this.setExtend(ParcelUtils.readFromParcel(in));
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        ParcelUtils.writeToParcel(parcel, this.getGroupId());
        ParcelUtils.writeToParcel(parcel, this.getGroupName());
        ParcelUtils.writeToParcel(parcel, this.getGroupType());
        // Resolves to the int overload of ParcelUtils.writeToParcel, because getMemberCount
        // returns an int.
        ParcelUtils.writeToParcel(parcel, this.getMemberCount());
        ParcelUtils.writeToParcel(parcel, this.getPortraitUri());
        ParcelUtils.writeToParcel(parcel, this.getDesc());
        ParcelUtils.writeToParcel(parcel, this.getBulletin());
        ParcelUtils.writeToParcel(parcel, this.getBulletinTitle());
        ParcelUtils.writeToParcel(parcel, this.getExtend());
    }

    public static final Creator<CTChatGroupInfo> CREATOR = new Creator<CTChatGroupInfo>() {

        @Override
        public CTChatGroupInfo createFromParcel(Parcel source) {
            return new CTChatGroupInfo(source);
        }

        @Override
        public CTChatGroupInfo[] newArray(int size) {
            return new CTChatGroupInfo[size];
        }
    };

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    /**
     * Values that come from GroupManager.decodeGroupInfo default to "0" when the server sends no
     * type.
     */
    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public int getMemberCount() {
        return memberCount;
    }

    /**
     * No range check; GroupManager.toGroupInfo copies this value back to the entity whenever it
     * differs, zero included.
     */
    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBulletin() {
        return bulletin;
    }

    public void setBulletin(String bulletin) {
        this.bulletin = bulletin;
    }

    public String getBulletinTitle() {
        return bulletinTitle;
    }

    public void setBulletinTitle(String bulletinTitle) {
        this.bulletinTitle = bulletinTitle;
    }

    public String getExtend() {
        return extend;
    }

    /**
     * When filled from an entity built by GroupManager.decodeGroupInfo, this holds a JSON object
     * string with msg_block and an optional butype, copied unchanged.
     */
    public void setExtend(String extend) {
        this.extend = extend;
    }
}
