/*
 * Contract for choosing a conversation to share to. The presenter refreshes, pages and handles
 * clicks. The view applies DiffUtil results to the conversation list and updates the header and
 * footer.
 */
package ctrip.android.imkit.contract;

import ctrip.android.imkit.utils.diffutil.DiffUtil;
import ctrip.android.imkit.widget.pulltorefresh.PullToRefreshLayout;
import ctrip.android.imlib.model.CTConversationInfo;

import java.util.List;

public interface ShareListContract {
    /**
     * Because this interface is named View, android.view.View has to be fully qualified in this
     * file.
     */
    interface View extends BaseView {
        void onClick(android.view.View view, CTConversationInfo info);
        void refreshUI(DiffUtil.DiffResult callBack, List<CTConversationInfo> resultConversations);
        void refreshHeaderAndFooter(boolean firstLoad);
    }

    interface Presenter extends BasePresenter {
        void refresh(PullToRefreshLayout pullToRefreshLayout);
        void loadMore(PullToRefreshLayout pullToRefreshLayout);
        void onClick(android.view.View clickView, CTConversationInfo chatListModel);
    }
}
