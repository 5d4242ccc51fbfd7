/*
 * Contract for a group chat settings screen. The presenter is given a group id and loads the group
 * info and members. It handles the block and top toggles, avatar clicks, nickname changes and
 * leaving the group. The view shows the group info, member list, dialog and toggle state.
 */
package ctrip.android.imkit.contract;

import ctrip.android.imkit.viewmodel.ChatSettingViewModel;
import ctrip.android.imkit.viewmodel.GroupChatSettingModel;

public interface GroupChatSettingContract {
    /**
     * Because this interface is named View, android.view.View has to be fully qualified in this
     * file.
     */
    interface View extends BaseView {
        void showGroupInfo(GroupChatSettingModel model);

        void showGroupMembers(GroupChatSettingModel model);

        void refreshDialog(boolean isShow);

        void setBlockChecked(boolean isChecked);
        /**
         * Both sides take a ChatSettingViewModel here, so a member click can pass through from
         * presenter to view unchanged.
         */
        void memberAvatarClick(ChatSettingViewModel clickUser);

        void back();
        void jumpChangeNickPage(String groupId, String nick);
    }

    interface Presenter extends BasePresenter {
        void setGroupId(String groupId);

        void loadGroupInfo();

        String getEncryptUid(String source);

        void messageBlockChanged(android.view.View isChecked, boolean isUserClick);

        void topBlockChanged(android.view.View isChecked, boolean isUserClick);

        void memberAvatarClick(ChatSettingViewModel model);

        void back(android.view.View backButton);
        /**
         * Unlike the view version, this one also receives the clicked view.
         */
        void jumpChangeNickPage(android.view.View clickView, String groupId, String nick);

        void exitGroup(android.view.View exitButton);
    }
}
