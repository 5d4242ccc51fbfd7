/*
 * Lists recent conversations so the user can pick a target for sharing outside content (SHARE) or
 * forwarding an existing chat message (TRANSMIT). newInstance keeps either the card fields or the
 * given message. The presenter fills the list through pull-to-refresh and load-more and hands
 * results back through refreshUI and refreshHeaderAndFooter, which move to the main thread when
 * needed. A tap in onClick builds the card for SHARE, stamps the thread id of the chosen
 * conversation and sends. TRANSMIT sends at once, and SHARE sends only after the preview dialog is
 * confirmed.
 */
package ctrip.android.imkit.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ctrip.android.imkit.R;
import ctrip.android.imkit.adapter.ShareListAdapter;
import ctrip.android.imkit.contract.ShareListContract;
import ctrip.android.imkit.manager.ChatMessageManager;
import ctrip.android.imkit.presenter.ShareListPresenter;
import ctrip.android.imkit.utils.DensityUtils;
import ctrip.android.imkit.utils.ThreadUtils;
import ctrip.android.imkit.utils.URLUtils;
import ctrip.android.imkit.utils.diffutil.DiffUtil;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imkit.widget.FixedLinearLayoutManager;
import ctrip.android.imkit.widget.RecyclerViewDecoration;
import ctrip.android.imkit.widget.pulltorefresh.PtrDefaultListener;
import ctrip.android.imkit.widget.pulltorefresh.PtrRecyclerSupport;
import ctrip.android.imkit.widget.pulltorefresh.PullToRefreshLayout;
import ctrip.android.imkit.widget.pulltorefresh.interfaces.FooterViewFactory;
import ctrip.android.imkit.widget.pulltorefresh.support.PtrFrameLayout;
import ctrip.android.imlib.CTChatMessageBuilder;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.exception.CTChatMessageException;
import ctrip.android.imlib.framework.chatdb.store.CTChatMessageDbStore;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.base.core.util.CommonUtil;
import ctrip.business.share.CTShareModel;

import java.util.List;

/**
 * FileName: ShareListFragment
 * Description:分享/转发时选择会话的列表
 */
public class ShareListFragment extends BasePresenterFragment<ShareListContract.Presenter>
        implements ShareListContract.View {
    public static final String KEY_TITLE = "im_share_title";
    public static final String KEY_CONTENT = "im_share_content";
    public static final String KEY_IMAGE_URL = "im_share_image_url";
    public static final String KEY_WEB_PAGE_URL = "im_share_webpage_url";
    private View mRootView;

    /**
     * Decides whether onClick rebuilds a card message for the tapped conversation or sends the
     * message held from newInstance.
     */
    private ShareType s_Type;
    /**
     * For TRANSMIT this is set once in newInstance. For SHARE it is rebuilt by buildCTChatMessage
     * on each tap.
     */
    private ImkitChatMessage s_ChatMessage;

    private RecyclerView mRecyclerView;
    private ShareListAdapter mShareListAdapter;

    private PullToRefreshLayout mPullLayout;
    private PtrRecyclerSupport.RecyclerAdapterWithHF mPtrAdapter;

    private List<CTConversationInfo> mData;
    //消息卡片数据
    private String title;
    private String message;
    private String imageUrl;
    private String webPageUrl;

    /**
     * Type, card fields and message are set straight on the instance; the bundle stays empty.
     */
    public static ShareListFragment newInstance(ShareType type, CTShareModel model, ImkitChatMessage imkitChatMessage) {
        Bundle bundle = new Bundle();
        ShareListFragment fragment = new ShareListFragment();
        fragment.setArguments(bundle);
        fragment.s_Type = type;
        if (fragment.s_Type == ShareType.SHARE) {
            if (model != null) {
                //消息卡片数据
                fragment.title = model.getTitle();
                fragment.message = model.getMessage();
                fragment.imageUrl = model.getImageUrl();
                fragment.webPageUrl = model.getWebpageUrl();
            }
        } else {
            fragment.s_ChatMessage = ImkitChatMessage.copy(imkitChatMessage);
        }
        return fragment;
    }

    /**
     * Does nothing unless the type is SHARE. If the builder throws, s_ChatMessage keeps its
     * previous value, which is null on the first tap, and onClick then stops.
     */
    private void buildCTChatMessage(ConversationType conversationType, String partnerID) {
        if (s_Type == ShareType.SHARE) {
            try {
                s_ChatMessage = ImkitChatMessage.parse(CTChatMessageBuilder.creatCardMessageWithImageUrl(conversationType, partnerID, title, message, imageUrl, webPageUrl));
                //如果不是网络图片，按base64数据传递
                if (!URLUtils.isNetUrl(imageUrl)) {
                    ((CTChatCardMessage) s_ChatMessage.getContent()).setImageBase64(imageUrl);
                }
            } catch (CTChatMessageException e) {
                // A build failure is only printed; nothing is sent in that case if no earlier
                // message exists.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected ShareListContract.Presenter createPresenter() {
        return new ShareListPresenter(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public enum ShareType {
        SHARE,//分享
        TRANSMIT//转发
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.imkit_fragment_share_list, container, false);
        mRootView.setFitsSystemWindows(true);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRootView.findViewById(R.id.share_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(false);
            }
        });
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.share_list_view);
        mShareListAdapter = new ShareListAdapter(getContext(), mPresenter);
        mPtrAdapter = new PtrRecyclerSupport.RecyclerAdapterWithHF(mShareListAdapter);
        mRecyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        RecyclerViewDecoration decoration = new RecyclerViewDecoration();
        // Rows are split by a divider of size 2 in fully opaque light grey.
        decoration.setSize(2);
        decoration.setColor(0xffdddddd);
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setAdapter(mPtrAdapter);
        mPullLayout = (PullToRefreshLayout) mRootView.findViewById(R.id.share_list_ptr_layout);
        mPullLayout.setLoadMoreEnable(true);
        setupPullToRefreshEvent();
    }

    private void setupPullToRefreshEvent() {
        //首次进来
        mPullLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullLayout.autoRefresh(true);
            }
        }, 100);

        mPullLayout.setPtrListener(new PtrDefaultListener() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPresenter.refresh(mPullLayout);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                boolean canRefresh = super.checkCanDoRefresh(frame, content, header);
                return canRefresh;
            }
        });

        mPullLayout.setOnLoadMoreListener(new FooterViewFactory.LoadMoreListener() {
            @Override
            public void loadMore() {
                // While a refresh is running, load-more is marked done at once, so the two
                // requests never overlap.
                if (mPullLayout.isRefreshing()) {
                    mPullLayout.loadMoreComplete(true, true);
                } else {
                    mPresenter.loadMore(mPullLayout);
                }
            }
        });
    }

    @Override
    public void refreshUI(final DiffUtil.DiffResult diffResult, List<CTConversationInfo> messagelist) {
        // Kept for outScreen, which sizes the list from it.
        mData = messagelist;
        // On the main thread the adapter is updated directly. Otherwise the update is posted to
        // the activity, and it is dropped if the fragment is detached, though mData is already
        // replaced.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (diffResult != null) diffResult.dispatchUpdatesTo(mShareListAdapter);
            // The second argument is true when there is no diff to dispatch.
            mShareListAdapter.setDataSet(mData, diffResult == null);
        } else if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (diffResult != null) diffResult.dispatchUpdatesTo(mShareListAdapter);
                    mShareListAdapter.setDataSet(mData, diffResult == null);
                }
            });
        }
    }

    public void back(boolean isSuccess) {
        // The "share cancelled" toast appears only when a SHARE is left without sending.
        if (!isSuccess && s_Type == ShareType.SHARE){
            CommonUtil.showToast("已取消分享");
        }
        // If the first fragment in the manager is a ShareListFragment, the whole activity is
        // finished. Otherwise only this fragment is dismissed.
        if (getFragmentManager().getFragments().size() > 0 &&
                getFragmentManager().getFragments().get(0).getClass() == ShareListFragment.class) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            dismissSelf();
        }
    }

    @Override
    public void refreshHeaderAndFooter(final boolean hasMore) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // outScreen tells the footer whether the rows already fill the visible height.
            mPullLayout.loadMoreComplete(hasMore, outScreen());
            mPullLayout.refreshComplete();
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPullLayout.loadMoreComplete(hasMore, outScreen());
                    mPullLayout.refreshComplete();
                }
            });
        }
    }

    @Override
    public void onClick(View view, final CTConversationInfo info) {
        // The default is chat. Types other than groupchat or chat keep it and skip rebuilding the
        // message.
        ConversationType conversationType = ConversationType.chat;
        if (info != null) {
            if ("groupchat".equalsIgnoreCase(info.getType())) {
                conversationType = ConversationType.group_chat;
                buildCTChatMessage(conversationType, info.getPartnerId());
            } else if ("chat".equalsIgnoreCase(info.getType())) {
                conversationType = ConversationType.chat;
                buildCTChatMessage(conversationType, info.getPartnerId());
            }
            String threadId = "";
            // The thread id comes from the latest stored message of that conversation, or stays
            // empty if there is none.
            CTChatMessage targetConverMsg = CTChatMessageDbStore.instance().latestMessageForConversation(info.getPartnerId());
            if (null != targetConverMsg) {
                threadId = targetConverMsg.getThreadId();
            }
            // Stops when no message exists: a SHARE whose build failed, or a TRANSMIT given no
            // message.
            if (s_ChatMessage == null) {
                return;
            }
            s_ChatMessage.setThreadId(threadId);
            if (s_Type == ShareType.TRANSMIT) {
                ChatMessageManager.instance().doShareMessage(info.getPartnerId(), conversationType, s_ChatMessage, null, false);
                Toast.makeText(getContext(), "已发送", Toast.LENGTH_SHORT).show();
                back(true);
            } else {
                //分享对话框
                final ConversationType shareType = conversationType;
                // The dialog title falls back to the encrypted partner id when the conversation
                // has no title.
                String shareTitle = TextUtils.isEmpty(info.getTitle())
                        ? ctrip.android.imlib.utils.CommonUtil.encryptUID(info.getPartnerId()) : info.getTitle();
                ChatMessageManager.instance().showSharePreviewDialog(getContext(), shareTitle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatMessageManager.instance().doShareMessage(info.getPartnerId(), shareType, s_ChatMessage, null, true);
                        Toast.makeText(getContext(), "已发送", Toast.LENGTH_SHORT).show();
                        back(true);
                    }
                });
            }
        }
    }

    /**
     * Estimates the list height as 64 dp per row. For example, 10 rows at 3x density are 10 × 192
     * = 1920 px, so a 1800 px layout gives true. An empty or null list gives false.
     */
    private boolean outScreen() {
        boolean outScreen = false;
        if (mData != null && mData.size() > 0) {
            int length = mData.size() * DensityUtils.dp2px(getContext(), 64);
            if (length >= mPullLayout.getHeight()) {
                outScreen = true;
            }
        }
        return outScreen;
    }
}
