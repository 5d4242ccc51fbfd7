/*
 * Contract for a single-chat settings screen: the presenter loads user info, handles the block and
 * top toggles, navigation and user-page jumps, and pushes the results to the view.
 */
package ctrip.android.imkit.contract;

import ctrip.android.imkit.viewmodel.ChatSettingViewModel;

public interface ChatSettingContract {

    /**
     * Because this interface is named View, android.view.View has to be written fully qualified in
     * this file, as the Presenter methods show.
     */
    interface View extends BaseView {
        void showUserInfo(ChatSettingViewModel model);

        void refreshDialog(boolean isShow);

        void setBlockChecked(boolean isChecked);

        void back();
    }

    interface Presenter extends BasePresenter {
        void loadUserInfo();

        String getEncryptUid(String source);

        void messageBlockChanged(android.view.View isChecked, boolean isUserClick);

        void topBlockChanged(android.view.View isChecked, boolean isUserClick);

        void back(android.view.View backButton);

        void jumpUserInfoPage(android.view.View clickView, int position);
    }
}
