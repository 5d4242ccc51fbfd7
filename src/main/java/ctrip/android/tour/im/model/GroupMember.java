/*
 * Holds one group member's profile and chat settings and flattens them into an Android Parcel and
 * back. writeToParcel and CREATOR must handle the same fields in the same order, or values land in
 * the wrong fields on the receiving side.
 */
package ctrip.android.tour.im.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 群成员实体
 *
 */
public class GroupMember implements Parcelable {
    public String uid;
    public String nick;
    public String avatar;
    public int type;
    public int msgBlock;
    public String orderId;
    public String createTime;
    public int weight;

    @Override
    public int describeContents() {
        // Returns 0 because only strings and ints are written, and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is uid, nick, avatar, type, msgBlock, orderId, createTime, weight.
        // Any new field must be added at the same position in createFromParcel.
        dest.writeString(this.uid);
        dest.writeString(this.nick);
        dest.writeString(this.avatar);
        dest.writeInt(this.type);
        dest.writeInt(this.msgBlock);
        dest.writeString(this.orderId);
        dest.writeString(this.createTime);
        dest.writeInt(this.weight);
    }

    public static final Creator<GroupMember> CREATOR = new Creator<GroupMember>() {
        @Override
        public GroupMember createFromParcel(Parcel source) {
            GroupMember groupMember = new GroupMember();
            groupMember.uid = source.readString();
            groupMember.nick = source.readString();
            groupMember.avatar = source.readString();
            groupMember.type = source.readInt();
            groupMember.msgBlock = source.readInt();
            groupMember.orderId = source.readString();
            groupMember.createTime = source.readString();
            groupMember.weight = source.readInt();
            return groupMember;
        }

        @Override
        public GroupMember[] newArray(int size) {
            // A negative size is clamped to 0, so a bad size gives an empty array instead of
            // throwing NegativeArraySizeException.
            return new GroupMember[Math.max(size, 0)];
        }
    };
}
