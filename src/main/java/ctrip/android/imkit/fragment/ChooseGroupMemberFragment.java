/*
 * Lets the user pick one member of a group and reports the choice over the event bus. When
 * arguments are present, onActivityCreated sets up the list, registers for events and asks
 * ChatGroupManager to load the group. The LoadGroupMemberEvent that follows fills the adapter,
 * with members of role 1 first. Tapping a row posts a ChooseGroupMemberEvent with the request id,
 * the member and true, while cancel posts one with a null member and false; both then close the
 * fragment. Registration is dropped in onDestroyView.
 */
package ctrip.android.imkit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ctrip.android.imkit.R;
import ctrip.android.imkit.manager.ChatGroupManager;
import ctrip.android.imkit.manager.EventBusManager;
import ctrip.android.imkit.manager.ImageLoaderManager;
import ctrip.android.imkit.utils.Utils;
import ctrip.android.imkit.viewmodel.events.ChooseGroupMemberEvent;
import ctrip.android.imkit.viewmodel.events.LoadGroupMemberEvent;
import ctrip.android.imkit.widget.RoundImageView;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ChooseGroupMemberFragment extends BaseFragment {
    /**
     * Argument keys written by newInstance and read back in onActivityCreated.
     */
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_REQUEST_ID = "extra_request_id";
    public static final String EXTRA_GROUP_ID = "extra_group_id";
    private View cancleView;
    private TextView titleView;
    private RecyclerView recyclerView;
    private String title;
    private String groupId;
    private String requestId;
    private ChooseGroupMemberAdapter adapter;

    public static ChooseGroupMemberFragment newInstance(String groupId, String title, String requestId) {
        Bundle bundle = new Bundle();
        ChooseGroupMemberFragment fragment = new ChooseGroupMemberFragment();
        bundle.putString(EXTRA_TITLE, title);
        bundle.putString(EXTRA_REQUEST_ID, requestId);
        bundle.putString(EXTRA_GROUP_ID, groupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.imkit_choose_group_member_fragment, container, false);
        titleView = (TextView) view.findViewById(R.id.chat_group_choose_title_text);
        cancleView = view.findViewById(R.id.chat_group_choose_back_button);
        view.setFitsSystemWindows(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All setup, including event registration and the load, happens only when arguments exist;
        // otherwise no adapter is set and nothing is loaded.
        if (getArguments() != null) {
            title = getArguments().getString(EXTRA_TITLE);
            groupId = getArguments().getString(EXTRA_GROUP_ID);
            requestId = getArguments().getString(EXTRA_REQUEST_ID);
            recyclerView = (RecyclerView) $(getView(), R.id.chat_group_choose_recycler);
            adapter = new ChooseGroupMemberAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
            // Registered before the load is requested, so a result posted during the load call
            // still reaches onEvent.
            EventBusManager.register(this);
            titleView.setText(title);
            cancleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCancelClicked(view);
                }
            });
            ChatGroupManager.instance().loadGroupMembers(groupId);
        }
    }

    @Subscribe
    public void onEvent(LoadGroupMemberEvent event) {
        // Failed events and null lists are ignored, leaving the current rows in place.
        if (event.success && event.groupMembers != null) {
            try {
                List<CTChatGroupMember> dataMember = new ArrayList<>();
                List<CTChatGroupMember> leaderTemp = new ArrayList<>();
                int size = event.groupMembers.size();
                for (int i = 0; i < size; i++) {
                    CTChatGroupMember groupMember = event.groupMembers.get(i);
                    String uid =  groupMember.getUserId();
                    int role = groupMember.getUserRole();
                    // Members with an empty user id are dropped. Role 1 goes to the leader list
                    // and every other role to the rest, each keeping load order; for roles A0, B1,
                    // C0, D1 the result is B, D, A, C.
                    if (!TextUtils.isEmpty(uid)) {
                        if (role == 1){
                            leaderTemp.add(groupMember);
                        }else{
                            dataMember.add(groupMember);
                        }

                    }
                }
                leaderTemp.addAll(dataMember);
                adapter.setGroupMembers(leaderTemp);
            } catch (Exception e) {
                LogUtil.e("error at load group member", e);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusManager.unregister(this);
    }

    public void onCancelClicked(View view) {
        // Posts the request id with a null member and false, the same event type a row tap sends
        // with the member and true.
        EventBusManager.post(new ChooseGroupMemberEvent(requestId, null, false));
        dismissSelf();
    }

    public class ChooseGroupMemberAdapter extends RecyclerView.Adapter<ChooseGroupMemberViewHolder> {
        /**
         * The adapter owns this list; setGroupMembers copies into it rather than keeping the
         * caller's list.
         */
        public List<CTChatGroupMember> groupMembers = new ArrayList<>();

        public void setGroupMembers(List<CTChatGroupMember> groupMembers) {
            // A null argument keeps the old rows but still calls notifyDataSetChanged.
            if (groupMembers != null) {
                this.groupMembers.clear();
                this.groupMembers.addAll(groupMembers);
            }
            notifyDataSetChanged();
        }

        @Override
        public ChooseGroupMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChooseGroupMemberViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_group_member_item, null)
            );
        }

        @Override
        public void onBindViewHolder(ChooseGroupMemberViewHolder holder, int position) {
            holder.setGroupMember(groupMembers.get(position));
        }

        @Override
        public int getItemCount() {
            return groupMembers.size();
        }
    }

    public class ChooseGroupMemberViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView ivAvatar;
        private TextView tvName;
        private TextView tvLeader;

        public ChooseGroupMemberViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (RoundImageView) itemView.findViewById(R.id.chat_group_choose_avatar);
            tvName = (TextView) itemView.findViewById(R.id.chat_group_choose_uid);
            tvLeader = (TextView) itemView.findViewById(R.id.chat_group_member_director);
            // The row is inflated without a parent, so it gets no layout params from its XML root;
            // full screen width and wrap-content height are set here instead.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(itemView.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(lp);
        }

        public void setGroupMember(final CTChatGroupMember member) {
            ImageLoaderManager.instance().displayImage(member.getPortraitUrl(), ivAvatar, R.drawable.chat_user_icon_default);
            String name =  Utils.getUserName(member.getUserId(),member.getNick());
            tvName.setText(name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each bind replaces the click listener, so a recycled row always reports the
                    // member it currently shows.
                    EventBusManager.post(new ChooseGroupMemberEvent(requestId, member, true));
                    dismissSelf();
                }
            });
            // The badge shows for any role above 0, while sorting puts only role 1 first, so a
            // role-2 member carries the badge but stays among the others.
            if (member.getUserRole() > 0) {
                tvLeader.setVisibility(View.VISIBLE);
            } else {
                tvLeader.setVisibility(View.GONE);
            }
        }
    }

    public String getTitle() {
        return title;
    }
}
