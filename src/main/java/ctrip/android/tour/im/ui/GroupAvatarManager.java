/*
 * Fragment that shows a group's members as an avatar grid, together with the group's member count.
 * onCreateView reads the group ID from the arguments and builds the view. It then asks the chat
 * client for the member list asynchronously and for the group info synchronously. The member
 * callback fills displayMembers, and setAdapter shows at most the first 20 on the UI thread; with
 * more, a row showing the full count opens GroupMembersActivity. setGroupView must be called
 * before onCreateView for the group detail view to receive the group info.
 */
package ctrip.android.tour.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.tour.R;
import ctrip.android.tour.im.adapter.GroupAvatarAdapter;
import ctrip.android.tour.im.utils.ChatJumpToH5Util;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.android.tour.im.view.GroupDetaiView;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.chat.CTChatClientProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupAvatarManager extends Fragment implements View.OnClickListener {
	private final String TAG = GroupAvatarManager.class.getName();
	private FragmentActivity context;
	private String gid;
	private int totalNum;
	private List<String> uidList;
	private GridView mGridView;
	private GroupAvatarAdapter adapter;
	/**
	 * Full member list from the latest successful fetch; displayMembersT holds the subset actually
	 * bound to the grid.
	 */
	private List<CTChatGroupMember> displayMembers = new ArrayList<CTChatGroupMember>();
	private LinearLayout groupMembersLayout;
	private List<CTChatGroupMember> displayMembersT = new ArrayList<CTChatGroupMember>();// 需要显示的成员

	private TextView groupNumTv;
	private GroupDetaiView groupDetaiView;
	private static final String SUCCESS = "Success";

	/**
	 * The bundle should carry the group ID under "gid"; without it the fragment uses an empty ID.
	 */
	public static GroupAvatarManager newInstance(Bundle bundle) {
		GroupAvatarManager groupAvatarFragment = new GroupAvatarManager();
		groupAvatarFragment.setArguments(bundle);
		return groupAvatarFragment;
	}

	public void setGroupView(GroupDetaiView groupView) {
		groupDetaiView = groupView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		context = this.getActivity();
		Bundle bundle = getArguments();
		if (bundle != null) {
			gid = bundle.getString("gid");
		}
		// Turning null into an empty string means later client calls and the Intent extra always
		// get a non-null ID.
		if (TextUtils.isEmpty(gid)) {
			gid = "";
		}

		View view = inflater.inflate(R.layout.cttour_chat_chat_group_grid, null);
		mGridView = (GridView) view.findViewById(R.id.chat_group_myGrid);
		groupMembersLayout = (LinearLayout) view.findViewById(R.id.group_member_layout);
		groupNumTv = (TextView) view.findViewById(R.id.group_member_tv);

		groupMembersLayout.setOnClickListener(this);

		// The views must be assigned first, because both calls touch them; getGroupInfo updates
		// groupMembersLayout at once, while the member callback may arrive later.
		getGroupMember();
		getGroupInfo();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Only the all-members row uses this listener; the tap is logged with the channel code and
		// opens the full member list for the same gid.
		if (v.getId() == R.id.group_member_layout) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("ChannelCode", BaseChatActivity.ChannelCode);
			CtripActionLogUtil.logCode("im_groupsetting_clickallmember", params);
			Intent intent = new Intent(context, GroupMembersActivity.class);
			intent.putExtra("gid", gid);
			startActivity(intent);
		}
	}

	/**
	 * Caps the grid at 20 avatars: with 35 members, displayMembersT gets indexes 0 to 19 and the
	 * count row shows 35; with 12 members, all 12 are shown and the row is hidden. It is called
	 * from the member callback, so the UI work is posted to the activity's UI thread.
	 */
	private void setAdapter() {
		displayMembersT.clear();
		if (displayMembers != null && displayMembers.size() > 20) {
			for (int i = 0; i < 20; i++) {
				displayMembersT.add(displayMembers.get(i));
			}
		} else {
			displayMembersT.addAll(displayMembers);
		}
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// A new adapter is built on each fetch, so the grid shows exactly the current
				// displayMembersT.
				adapter = new GroupAvatarAdapter(context, displayMembersT);
				mGridView.setAdapter(adapter);

				mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Indexing displayMembers works because the grid shows its first 20
						// entries in the same order, so grid position and list index match.
						String uid = displayMembers.get(position).getUserId();
						// The logged-in user goes to their own page; any other member opens that
						// user's page within this group.
						if (!ChatLoginUtil.getLoginUid().toLowerCase().equalsIgnoreCase(uid)) {
							System.out.println("mGid----------->" + gid);
							ChatJumpToH5Util.jumpUserChatPage(context, uid, gid, "2", "other");
						} else {
							ChatJumpToH5Util.jumpUserChatPage(context, null, null, "self");
						}
					}
				});

				if (displayMembers != null && displayMembers.size() > 20) {
					groupMembersLayout.setVisibility(View.VISIBLE);
					groupNumTv.setText(getString(R.string.cttour_chat_chat_group_members) + "（" + displayMembers.size() + "）");
				} else {
					groupMembersLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 刷新群成员人数
	 * 
	 * @param groupInfo
	 */
	private void refreshView(final CTChatGroupInfo groupInfo) {
		// Uses the same 20-member threshold as setAdapter, but based on the server's member count,
		// so the count row can appear before the member list arrives.
		if (groupInfo != null && groupInfo.getMemberCount() > 20) {
			groupMembersLayout.setVisibility(View.VISIBLE);
			groupNumTv.setText(getString(R.string.cttour_chat_chat_group_members) + "（" + groupInfo.getMemberCount() + "）");
		} else {
			groupMembersLayout.setVisibility(View.GONE);
		}
	}

	private void refreshAdapter() {
		if (adapter != null) {
			adapter.setMembers(displayMembers);
		}
	}

	private void getGroupMember() {
		// The result arrives through the callback; errors and null lists are ignored, which leaves
		// the previous members on screen.
		CTChatClientProxy.getInstance("TL01").getActivityGroupMembers(gid, 1000, new CTChatResultCallBack<List<CTChatGroupMember>>() {
			@Override
			public void onResult(ErrorCode errorCode, List<CTChatGroupMember> groupMembers, Exception e) {
				if (errorCode == ErrorCode.SUCCESS && groupMembers != null) {
					try {
						// This replaces the list contents with each successful callback's
						// members.
						displayMembers.clear();
						displayMembers.addAll(groupMembers);
						setAdapter();
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			}
		});
	}

	private void getGroupInfo() {
		// Synchronous lookup; groupInfo may be null, which refreshView treats like 20 or fewer
		// members and so hides the count row.
		CTChatGroupInfo groupInfo = CTChatClientProxy.getInstance("TL01").getGroupInfo(gid);
		if (groupDetaiView != null) {
			groupDetaiView.refreshView(groupInfo);
		}
		refreshView(groupInfo);
	}

	/**
	 * Matches the member by user ID, ignoring case, copies the nickname onto the first match,
	 * hands displayMembers to the adapter and stops; an unknown ID changes nothing.
	 */
	protected void refreshNickName(final CTChatGroupMember member) {
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (displayMembers != null && member != null) {
					for (int i = 0; i < displayMembers.size(); i++) {
						CTChatGroupMember groupMember = displayMembers.get(i);
						if (groupMember != null) {
							if (groupMember.getUserId().equalsIgnoreCase(member.getUserId())) {
								groupMember.setNick(member.getNick());
								refreshAdapter();
								return;
							}
						}
					}
				}

			}
		});
	}
}
