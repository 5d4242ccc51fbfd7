/*
 * Builds a share list of normal conversations that loads in pages of 20, using as its cursor the
 * last activity time of the last entry that is not of type "message_center". refresh empties the
 * list so the load starts from "0", while loadMore continues from the current cursor. Each page is
 * merged into the held list, which is re-sorted and handed to the view. The view is then told
 * whether a full page came back. Before each load, a cloned snapshot of the list is stored in
 * tempConversationInfos.
 */
package ctrip.android.imkit.presenter;

import android.text.TextUtils;
import android.view.View;

import ctrip.android.imkit.contract.ShareListContract;
import ctrip.android.imkit.utils.LogUtil;
import ctrip.android.imkit.utils.diffutil.DiffUtil;
import ctrip.android.imkit.widget.pulltorefresh.PullToRefreshLayout;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.model.CTConversationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareListPresenter  extends BasePresenter<ShareListContract.View> implements ShareListContract.Presenter {

    /**
     * Sorted by CTConversationInfo's natural order after every merge; the merge holds this list's
     * lock while it changes it.
     */
    private List<CTConversationInfo> conversationInfos = new ArrayList<>();
    /**
     * Holds clones of the list as it was just before the latest load started.
     */
    private List<CTConversationInfo> tempConversationInfos = new ArrayList<>();
    /**
     * Page size; a page exactly this long is taken to mean more may follow.
     */
    public static final int DEFAULT_LOAD_LIMIT = 20;

    public ShareListPresenter(ShareListContract.View view) {
        super(view);
    }

    @Override
    public void refresh(PullToRefreshLayout view) {
        // clear the old data
        fillTempDataSet();
        // Once the list is empty, getLastActivityTime returns "0", so this load starts from the
        // beginning.
        conversationInfos.clear();
        // load data
        getConversations();
    }

    @Override
    public void loadMore(PullToRefreshLayout view) {
        fillTempDataSet();
        getConversations();
    }

    @Override
    public void onClick(View view, CTConversationInfo conversationInfo) {
        mView.onClick(view, conversationInfo);
    }

    /**
     * 得到会话列表调用得到的异步接口
     */
    private void getConversations() {
        // The cursor is read at the moment of the call, so a loadMore issued before the previous
        // page merges reuses the same cursor.
        String timeStamp = getLastActivityTime();
        CTChatClient.getInstance(null).loadConversations(ConversationType.normal, false,DEFAULT_LOAD_LIMIT ,timeStamp, false,
                new CTChatResultCallBack() {
                    @Override
                    public void onResult(ErrorCode errorCode, Object o, Exception e) {
                        if (errorCode == ErrorCode.SUCCESS) {
                            if (o != null) {
                                List<CTConversationInfo> conversationInfos = (List<CTConversationInfo>) o;
                                if (conversationInfos.size() > 0) {
                                    addConversationData(conversationInfos);
                                    diffDataSet();
                                }
                                LogUtil.d("ChatListPresenter", "load more conservations!");
                                // Reports a full page as "more may follow": 20 results give true
                                // and 7 give false. An empty successful page skips the merge but
                                // still reports false.
                                mView.refreshHeaderAndFooter(conversationInfos.size() == DEFAULT_LOAD_LIMIT);
                            }
                        } else {
                            // A failed load passes true, the same value as a full page.
                            mView.refreshHeaderAndFooter(true);
                        }
                    }
                });
    }

    private void addConversationData(List<CTConversationInfo> conversationInfos) {
        if (conversationInfos == null || conversationInfos.size() <= 0) {
            return;
        }
        synchronized (this.conversationInfos) {
            for (CTConversationInfo conversationInfo : conversationInfos) {
                // Matching uses CTConversationInfo's equals: a matching entry is replaced in place
                // and anything else is appended. The whole list is then re-sorted.
                if (this.conversationInfos.contains(conversationInfo)) {
                    int position = this.conversationInfos.indexOf(conversationInfo);
                    this.conversationInfos.set(position, conversationInfo);//替换数据项
                } else {
                    this.conversationInfos.add(conversationInfo);//添加数据项
                }
            }
            Collections.sort(this.conversationInfos);
        }
    }

    private void diffDataSet() {
        ShareListContract.View view = mView;
        // The view receives null as the first argument and the live merged list, not a copy.
        view.refreshUI(null, conversationInfos);
    }

    /* 通过 clone 拷贝 CTConversationInfo 数据集 */
    private void fillTempDataSet() {
        // If a clone throws, the exception is swallowed and the snapshot keeps only the items
        // cloned before the failure.
        tempConversationInfos.clear();
        try {
            for (CTConversationInfo model : conversationInfos) {
                tempConversationInfos.add(model.clone());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Treats two items as the same conversation when their partner IDs match ignoring case. Their
     * contents count as equal when title, avatar URL and last activity time all match.
     */
    static class DiffCallback extends DiffUtil.Callback {

        private List<CTConversationInfo> oldDatas;
        private List<CTConversationInfo> mNewDatas;

        DiffCallback(List<CTConversationInfo> oldDatas, List<CTConversationInfo> newDatas) {
            this.oldDatas = oldDatas;
            this.mNewDatas = newDatas;
        }

        @Override
        public int getOldListSize() {
            return oldDatas == null ? 0 : oldDatas.size();
        }

        @Override
        public int getNewListSize() {
            return mNewDatas == null ? 0 : mNewDatas.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldDatas.get(oldItemPosition).getPartnerId().equalsIgnoreCase(mNewDatas.get(newItemPosition).getPartnerId());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            final CTConversationInfo oldData = oldDatas.get(oldItemPosition);
            final CTConversationInfo newData = mNewDatas.get(newItemPosition);
            return oldData.getTitle().equals(newData.getTitle()) && TextUtils.equals(oldData.getAvatarUrl(), newData.getAvatarUrl())
                    && TextUtils.equals(oldData.getLastActivityTime(), newData.getLastActivityTime());
        }

    }

    // 获取最后一条数据的最后活动时间
    private String getLastActivityTime() {
        // Scans from the end and skips null entries and entries whose type is "message_center",
        // ignoring case. For example, [A at 5, B of type message_center] gives A's "5", and an
        // empty list gives "0".
        String time = "0";
        if (conversationInfos != null && conversationInfos.size() > 0) {
            int len = conversationInfos.size();
            for (int i = len - 1; i >= 0; i--) {
                CTConversationInfo info = conversationInfos.get(i);
                if (info != null && !"message_center".equalsIgnoreCase(info.getType())) {
                    time = info.getLastActivityTime();
                    break;
                }
            }
        }
        return time;
    }
}
