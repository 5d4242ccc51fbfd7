/*
 * Pairs a group id with a user id, both stored as given.
 */
package ctrip.android.imkit.viewmodel.events;

public class UpdateGroupUserNickEvent {
    public String groupId;
    public String userId;

    public UpdateGroupUserNickEvent(String groupId, String userId){
        this.groupId = groupId;
        this.userId = userId;
    }
}
