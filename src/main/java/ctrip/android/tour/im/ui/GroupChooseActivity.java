/*
 * Lets the user pick a group member to @-mention, and offers a shortcut to the customer-service
 * web page. On create it reads the group id, the current input text and display flags from the
 * intent, then asynchronously loads the group's members. It drops the current user, puts role-1
 * members first, and hands the list to the adapter on the UI thread. Tapping a row returns the
 * member's nickname and UID as the activity result unless the old text already mentions that
 * nickname. Row images are loaded when the adapter posts messages to imageHandler.
 */
package ctrip.android.tour.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.tour.R;
import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.adapter.MemberAdapter;
import ctrip.android.tour.im.ui.pull2refresh.XListView;
import ctrip.android.tour.im.utils.CTConstants;
import ctrip.android.tour.im.utils.ChatCommonFunction;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.base.logical.util.CtripActionLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupChooseActivity extends Activity {

	private MemberAdapter mAdapter;
	private String mOldEditText;
	private String mGid;
	private XListView mListView;
	private LinearLayout service_layout;
	private int mGType,bTravelGroup;
	/**
	 * Shared by the load callback, which fills it, and the item click listener, which indexes into
	 * it; it is also the list handed to the adapter.
	 */
	private List<CTChatGroupMember> allMembers = new ArrayList<CTChatGroupMember>();
	private String comefrom;
	private String type = "";
	/**
	 * Message what 0 carries an image URL in its data bundle and the target ImageView in obj. The
	 * options show the default user icon while loading, for empty URLs and on failure, cache in
	 * memory and on disk, and decode as RGB_565.
	 */
	private Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String url = msg.getData().getString("url");
				ImageView imageView = (ImageView) msg.obj;
				DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
				optsBuilder.showStubImage(R.drawable.cttour_chat_icon_user)
						.showImageForEmptyUri(R.drawable.cttour_chat_icon_user)
						.showImageOnFail(R.drawable.cttour_chat_icon_user)
						.cacheInMemory(true).cacheOnDisc(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				String imageUrl = url;
				ImageLoader.getInstance().displayImage(
						imageUrl, imageView, optsBuilder.build());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cttour_chat_chat_group_choose_member);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		mOldEditText = intent.getStringExtra("remind_oldtext");
		mGid = intent.getStringExtra("groupname");
		mGType = intent.getIntExtra("GROUP_CHAT_TYPE", 0);
		bTravelGroup = intent.getIntExtra("bTravelGroup", 0);
		comefrom = intent.getStringExtra("comefrom");

		findViewById(R.id.chat_group_choose_member_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		service_layout = (LinearLayout)findViewById(R.id.service_layout);
		findViewById(R.id.service_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click is logged only when comefrom is non-empty and not "1"; the
						// page opens in every case.
						if (!TextUtils.isEmpty(comefrom)
								&& !comefrom.equals("1")) {
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("ChannelCode",
									CTConstants.ChannelCode);
							CtripActionLogUtil.logCode(
									"im_groupchat_clickservice", params);
						}
						String url =TourConfig.getInstance().GetEnvH5URL()+"customerservice/ServiceSelect?groupid="+mGid;
						System.out.println("url---------->" + url);
						CtripH5Manager.openUrl(GroupChooseActivity.this, url, null);
					}
				});

		mListView = (XListView) findViewById(R.id.chat_group_choose_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// XListView counts its header rows in position, so with one header a tap on
				// position 1 maps to allMembers[0].
				CTChatGroupMember ctChatGroupMember = allMembers.get(position
						- mListView.getHeaderViewsCount());
				String remindUid = allMembers.get(
						position - mListView.getHeaderViewsCount()).getUserId();
				String nick = ctChatGroupMember.getNick();
				if (TextUtils.isEmpty(nick)) {
					// A member without a nickname is shown by the UID passed through encryptUID,
					// and that same string is returned.
					nick = ChatCommonFunction.encryptUID(remindUid);
				}
				String tempContent = "@" + nick + " ";
				// If the old input already contains "@nick ", no result is set, so the caller
				// receives the default RESULT_CANCELED. The returned content is the nickname plus
				// a space, without the @.
				if (!mOldEditText.contains(tempContent)) {
					Intent intent = new Intent();
					intent.putExtra("SELECT_TEXT_BODY", nick);
					intent.putExtra("SELECT_REMIND_ID", remindUid);
					intent.putExtra("SELECT_TEXT_CONTENT", nick + " ");
					setResult(Activity.RESULT_OK, intent);
				}
				finish();
			}
		});
		// Both pull gestures are disabled because the member list is loaded once and never paged
		// or refreshed.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mAdapter = new MemberAdapter(this, imageHandler, mGType);
		mListView.setAdapter(mAdapter);
		parsseGroupMember();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void parsseGroupMember() {
		CTChatClient.getInstance("TL01").getActivityGroupMembers(mGid,1000,
				new CTChatResultCallBack<List<CTChatGroupMember>>() {
					@Override
					public void onResult(CTChatResultCallBack.ErrorCode errorCode,
							List<CTChatGroupMember> groupMembers, Exception e) {
						try {
							// On failure or a null list, allMembers and the adapter keep their
							// previous contents.
							if (errorCode == CTChatResultCallBack.ErrorCode.SUCCESS && groupMembers != null) {
								allMembers.clear();
								List<CTChatGroupMember> dataMember = new ArrayList<CTChatGroupMember>();
								List<CTChatGroupMember> leaderTemp = new ArrayList<CTChatGroupMember>();
								int size = groupMembers.size();
								for (int i = 0; i < size; i++) {
									CTChatGroupMember groupMember = groupMembers
											.get(i);
									String uid = groupMember.getUserId();
									int title = groupMember.getUserRole();
									// Members with an empty UID and the logged-in user (compared
									// ignoring case) are skipped, so nobody can mention
									// themselves.
									if(TextUtils.isEmpty(uid)||uid.equalsIgnoreCase(ChatLoginUtil.getLoginUid())){
										continue;
									}
									// Role-1 members go first and each group keeps its server
									// order; for example, members A(0), B(1), C(0), D(1) end up as
									// B, D, A, C.
									if (title == 1) {
										leaderTemp.add(groupMember);
									} else {
										dataMember.add(groupMember);
									}
								}
								if (leaderTemp != null && leaderTemp.size() > 0) {
									allMembers.addAll(leaderTemp);
								}
								if (dataMember != null && dataMember.size() > 0) {
									allMembers.addAll(dataMember);
								}

								setAdapter();
							}
						} catch (Exception e1) {
						}
					}
				});
	}

	private void setAdapter() {
		// runOnUiThread runs at once on the main thread and posts otherwise, so the adapter is
		// updated safely whichever thread delivers the callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.setDataSource(allMembers);
			}
		});
	}

}
