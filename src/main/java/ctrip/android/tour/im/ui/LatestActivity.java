package ctrip.android.tour.im.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.CTChatMessageBuilder;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.framework.chatdb.store.CTChatMessageDbStore;
import ctrip.android.imlib.listener.OnConnectionStatusChangedListener;
import ctrip.android.imlib.listener.OnConversationChangedListener;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.tour.R;
import ctrip.android.tour.activity.CTGroupChatActivity;
import ctrip.android.tour.activity.CTSingleChatActivity;
import ctrip.android.tour.im.adapter.LatestAdapter;
import ctrip.android.tour.im.touradd.ConnectivityUtil;
import ctrip.android.tour.im.ui.pull2refresh.XListView;
import ctrip.android.tour.im.utils.CTConstants;
import ctrip.android.tour.im.utils.ChatCommonFunction;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.android.tour.im.utils.ChatRestConfig;
import ctrip.android.tour.im.utils.TimeUtil;
import ctrip.android.tour.im.view.CustomDialog;
import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 聊天列表Activity
 *
 */
@SuppressLint("ClickableViewAccessibility")
public class LatestActivity extends BaseActivity {
	private XListView mListView;
	private LatestAdapter mListAdapter;
	private TextView mTitleView;
	private List<CTConversationInfo> mConversationData;
	private View mEmptyView;
	private RefreshListener mRefreshListener;
	private RelativeLayout progressBar;
	private String idname;
	public static final int ACTIVITY_RESULT_ACTIVE_QUIT_GROUP = 1001;
	public static final String CONVERATION_TYPE_CHAT = "chat";
	public static final String CONVERATION_TYPE_GROUP_CHAT = "groupchat";
	private String mThreadId;
	private String type;
	private View tab;
	private boolean isTabShow = false;
	private ImageView tabDian;
	private static final int TAB_HANDLER = 1;
	public static final String TAB_KTY = "tab";
	/**
	 * Static, so it is shared by all instances and outlives this activity.
	 */
	public static boolean flag = false;
	@Override
	protected void onConnectionStatusChanged(
			OnConnectionStatusChangedListener.ConnectionStatus value) {
	}

	/**
	 * Posted to mHandler, which is created on the main thread. Statuses other than the three shown
	 * leave the title unchanged.
	 */
	private void setCurrentTitle(final OnConnectionStatusChangedListener.ConnectionStatus value) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mTitleView != null) {
					if (value == OnConnectionStatusChangedListener.ConnectionStatus.CONNECTED) {
						mTitleView.setText(R.string.cttour_chat_chat_latest);
					} else if (value == OnConnectionStatusChangedListener.ConnectionStatus.DISCONNECTED) {
						mTitleView
								.setText(R.string.cttour_chat_chat_disconnected);
					} else if (value == OnConnectionStatusChangedListener.ConnectionStatus.CONNECTING) {
						mTitleView
								.setText(R.string.cttour_chat_chat_login_running);
					}
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cttour_chat_chat_activity_latest);
		init();
		addConversationObserver();
		if (ChatLoginUtil.isLogin()) {
			// Conversations load only for a logged-in user: the newest 100, replacing any data.
			getConversations(null, 100, true);
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(isTabShow){
			// Showing the tab triggers a badge query on each start. onStop removes any pending
			// query.
			mHandler.sendEmptyMessage(TAB_HANDLER);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The static flag lets another screen request a reload on return. It is reset before
		// reloading so the reload happens once.
		if(flag&&ChatLoginUtil.isLogin()){
			flag =false;
			getConversations(null, 100, true);
			mListView.setSelection(0);
		}
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Drops a pending badge query so none starts after the activity stops.
		mHandler.removeMessages(TAB_HANDLER);
	}

	private void getTabInfo() {
		String url = ChatRestConfig.getTabInfoURL();
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("head",
				CtripHTTPClient.buildRequestHead(null));
		requestParams.put("ChannelType", "APP");
		ChatCommonFunction.sendAsyncHttpPost(LatestActivity.this,
				url, requestParams, new CtripHTTPCallback() {

					@Override
					public void onResponse(Response response)
							throws IOException {
						try {
							// Runs on the HTTP callback thread, so the badge view is only changed
							// through runOnUiThread. Parse errors and failures are ignored and
							// leave the badge unchanged.
							byte[] bTemp = response.body().bytes();
							String groupInfo = new String(bTemp, "utf-8");
							if (!TextUtils.isEmpty(groupInfo)) {
								JSONObject jsonObject = new JSONObject(
										groupInfo);
								int code = jsonObject.getInt("ResultCode");
								// The dot is shown only when ResultCode is 0 and Count is above 0.
								// It is hidden only when the response body is empty.
								if (code == 0) {
									int count = jsonObject.getInt("Count");
									if(count>0){
										if(tabDian.getVisibility()==View.GONE){
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													tabDian.setVisibility(View.VISIBLE);
												}
											});
											
										}
									}
								}
							}else {
								if(tabDian.getVisibility()==View.VISIBLE){
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											tabDian.setVisibility(View.GONE);											
										}
									});
								}
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(Request request, IOException e) {
					}

				});
	}

	private void init() {
		mConversationData = new ArrayList<CTConversationInfo>();
		mRefreshListener = new RefreshListener();
		mConversationListener = new ConversationObserver();
		tab = findViewById(R.id.tab);
		// The tab bar and its badge queries are active only when the "tab" extra is true.
		isTabShow = getIntent().getBooleanExtra(TAB_KTY, false);
		if(!isTabShow){
			tab.setVisibility(View.GONE);			
		}
		idname = getIntent().getStringExtra("idname");
		type = getIntent().getStringExtra("type");
		tabDian = (ImageView) findViewById(R.id.tab_left_dian);
		findViewById(R.id.tab_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

		mTitleView = (TextView) findViewById(R.id.chat_latest_title_text);
		// In share mode the title reads as a send-to prompt.
		if ("groupname".equals(type)) {// 最近联系人分享
			mTitleView.setText("发送给");
		}
		mListView = (XListView) findViewById(R.id.chat_latest_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View convert,
					int position, long id) {
				try {
					// With a swiped row open, a tap only closes it and does not open a
					// conversation.
					if (mListAdapter.isOpen()) {
						mListAdapter.close();
					} else {
						// Positions include the list headers, so the header count is subtracted to
						// index the data list.
						if (position - mListView.getHeaderViewsCount() >= 0){
							CTConversationInfo info = mConversationData
									.get(position
											- mListView.getHeaderViewsCount());
							if (info != null) {
								forwardTargetPage(info);
							}
						} 
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the list still scrolls and receives clicks after the open row
				// is closed.
				if (mListAdapter.isOpen()) {
					mListAdapter.close();
				}
				return false;
			}
		});
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(mRefreshListener);
		mListAdapter = new LatestAdapter(this);
		mListAdapter.setObersever(new LatestAdapter.DataObersever() {
			@Override
			public void onDataCountChanged(int num) {
				onListCountChanged(num);
			}
		});
		mListView.setAdapter(mListAdapter);
		findViewById(R.id.chat_back_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mEmptyView = findViewById(R.id.chat_no_data_container);
		progressBar = (RelativeLayout) findViewById(R.id.delete_conversation_progressBar);

		addConnectionStatusChangedListener();
		PageCode = "IM_messagelist";
		PageDescription = "ownerId:" + ChatLoginUtil.getLoginUid();
	}

	private void onListCountChanged(int num) {

		// A count of 0 shows the empty container in place of the list.
		if (num == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mEmptyView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	private void refreshUI() {
		// The adapter gets the same list instance that later merges modify.
		mListAdapter.setDataSource(mConversationData);
		int num = 0;
		if (mConversationData != null) {
			num = mConversationData.size();
		}
		onListCountChanged(num);
	}

	private void getConversations(String timeStamp, int size,
								  final boolean isNeedClear) {
		CTChatClient.getInstance("TL01").loadConversations(
				ConversationType.normal, true, size, timeStamp, true,
				new CTChatResultCallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResult(ErrorCode code, Object data, Exception e) {
						final List<CTConversationInfo> list = (List<CTConversationInfo>) data;
						// A null or empty result leaves the list untouched, so a refresh that
						// returns nothing never clears what is shown.
						if (list != null && list.size() > 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Clearing happens on the UI thread in the same step as the
									// merge, so the adapter never sees the list emptied without
									// new data.
									if (isNeedClear) {
										mConversationData.clear();
									}
									Map<String, Object> traceData = new HashMap<String, Object>();
									traceData.put("ChannelCode",
											CTConstants.ChannelCode);
									traceData.put("UID",
											ChatLoginUtil.getLoginUid());
									traceData.put("Amount", list.size());
									traceData.put("Status", "true");
									CtripActionLogUtil.logCode(
											"im_api_getmessagelist", traceData);
									addConversationData(list);
									refreshUI();
								}
							});
						}
					}
				});
	}

	/**
	 * 停止刷新
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		if (ConnectivityUtil.isNetworkAvailable(this)) {
			mListView.setRefreshTime(TimeUtil.buildRefreshTimeString(System.currentTimeMillis()));
		} else {
			Toast.makeText(this, R.string.network_unavailable,
					Toast.LENGTH_LONG).show();
		}
	}

	class RefreshListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			// The refresh stops its header and reloads the first 100 conversations after 1000 ms,
			// replacing the current list.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onLoad();
					getConversations(null, 100, true);
				}
			}, 1000);
			// When offline, an extra onLoad after 500 ms stops the header early and shows the
			// toast. The delayed reload still runs at 1000 ms.
			if (!ConnectivityUtil.isNetworkAvailable(LatestActivity.this)) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						onLoad();
					}
				}, 500);
			}
		}

		@Override
		public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					onLoad();
					// Paging uses the last activity time of the last item as the cursor. It loads
					// 20 more without clearing, so order depends on the sort after each merge.
					// With an empty list nothing is requested.
					if (!mConversationData.isEmpty()) {
						getConversations(mConversationData.get(
								mConversationData.size() - 1)
								.getLastActivityTime(), 20, false);
					}
				}
			}, 1000);
		}
	}

	private void addConversationData(List<CTConversationInfo> list) {
		if (list != null && list.size() > 0) {
			// Observer callbacks and load results both merge into this one list, so merging holds
			// the list's lock.
			synchronized (mConversationData) {
				for (CTConversationInfo conversation : list) {
					// Matching uses CTConversationInfo equality. A known conversation is replaced
					// in place rather than added twice.
					if (mConversationData.contains(conversation)) {
						int index = mConversationData.indexOf(conversation);
						mConversationData.set(index, conversation);
					} else {
						String partnerId = conversation.getPartnerId();//自己的信息不显示,不加入数据列表
						// A conversation is dropped only when type, idname and its partner id are
						// all non-empty and the partner id equals idname. Otherwise it is kept.
						if(TextUtils.isEmpty(type) || TextUtils.isEmpty(idname) || TextUtils.isEmpty(partnerId)){
							mConversationData.add(conversation);
						}else if(!idname.equals(partnerId)){
							mConversationData.add(conversation);
						}
					}
				}
				// Re-sorted after every merge using CTConversationInfo's natural ordering, so the
				// adapter always gets an ordered list.
				Collections.sort(mConversationData);
			}
		}
	}
	/**
	 * Starts at 0, so the first change notification always redraws the list.
	 */
	private long oldTime = 0;
	class ConversationObserver implements OnConversationChangedListener {
		@Override
		public void onChanged(final List<CTConversationInfo> list) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					long newTime = System.currentTimeMillis();
					// oldTime records changes more than 2000 ms apart. Every change is merged and
					// the adapter refreshed, since the adapter shares the merged list.
					if (newTime - oldTime > 2000) {
						oldTime = newTime;
						addConversationData(list);
						refreshUI();
					} else {
						addConversationData(list);
						refreshUI();
						return;
					}
				}
			});
		}
	}

	public void showProgressBar() {
		// Setting a click listener makes the overlay clickable, so while shown it takes the taps
		// meant for the list beneath it.
		if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setOnClickListener(null);
			progressBar.setOnTouchListener(null);
		}
	}

	public void dissProgressBar() {
		if (progressBar != null
				&& progressBar.getVisibility() == View.VISIBLE) {
			progressBar.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The same value serves as request code and result code. A child returning it carries the
		// partner id of a group to remove.
		if (resultCode == ACTIVITY_RESULT_ACTIVE_QUIT_GROUP) {
			String partnerId = data.getStringExtra("partner_id");
			// Removal goes through the iterator so the loop stays valid. Only the first
			// case-insensitive match is removed.
			for (Iterator<CTConversationInfo> i = mConversationData.iterator(); i
					.hasNext();) {
				CTConversationInfo info = i.next();
				if (info.getPartnerId().equalsIgnoreCase(partnerId)) {
					i.remove();
					refreshUI();
					break;
				}
			}
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TAB_HANDLER:
				getTabInfo();
				break;
			}
		}
	};
	/**
	 * 跳转至目标页面
	 *
	 * @param info
	 *            会话
	 */
	private void forwardTargetPage(CTConversationInfo info) {
		// The thread id comes from the newest stored message of the conversation, or is empty when
		// none is stored.
		CTChatMessage targetConverMsg = CTChatMessageDbStore.instance()
				.latestMessageForConversation(info.getPartnerId());
		String targetThreadId = "";
		if (targetConverMsg != null) {
			targetThreadId = targetConverMsg.getThreadId();
		}
		if (CONVERATION_TYPE_CHAT.equals(info.getType())) {
			CTChatUserInfo ctUserInfo = CTChatClient.getInstance("TL01").getUserInfo(
					info.getPartnerId());
			Intent chatIntent = new Intent(this, CTSingleChatActivity.class);
			String partnerId = info.getPartnerId();
			chatIntent.putExtra("uid", partnerId);
			if (ctUserInfo != null) {
				chatIntent.putExtra("bizType",
						ctUserInfo.getBizType());
			}
			// In share mode the card is built from the intent extras. That call assigns
			// sendMessage, so it must come before setThreadId.
			if ("groupname".equals(type)) {// 最近联系人分享
				// 获取聊天信息的拼接文字
				getChatMessage(CONVERATION_TYPE_CHAT, partnerId);
				sendMessage.setThreadId(targetThreadId);
				chatIntent.putExtra("chat_message_share", sendMessage);
				chatIntent.putExtra("mThreadId", targetThreadId);
				startActivity(chatIntent);
			} else if ("personcard".equals(type)) {// 发送名片
				getPersonMessage(CONVERATION_TYPE_CHAT, partnerId);
				sendMessage.setThreadId(targetThreadId);
				chatIntent.putExtra("chat_message_share", sendMessage);
				chatIntent.putExtra("mThreadId", targetThreadId);
				startActivity(chatIntent);
			} else {
				startActivity(chatIntent);
			}
		} else if (CONVERATION_TYPE_GROUP_CHAT.equals(info.getType())) {
			// Group chats are started for a result so a quit-group result comes back to this list.
			Intent chatIntent = new Intent(this, CTGroupChatActivity.class);
			String partnerId = info.getPartnerId();
			chatIntent.putExtra("gid", partnerId);
			if ("groupname".equals(type)) {
				getChatMessage(CONVERATION_TYPE_GROUP_CHAT, partnerId);// 群聊
				sendMessage.setThreadId(targetThreadId);
				chatIntent.putExtra("chat_message_share", sendMessage);
				chatIntent.putExtra("mThreadId", targetThreadId);
				startActivityForResult(chatIntent, ACTIVITY_RESULT_ACTIVE_QUIT_GROUP);
			} else if ("personcard".equals(type)) {
				getPersonMessage(CONVERATION_TYPE_GROUP_CHAT, partnerId);// 群聊
				sendMessage.setThreadId(targetThreadId);
				chatIntent.putExtra("chat_message_share", sendMessage);
				chatIntent.putExtra("mThreadId", targetThreadId);
				startActivityForResult(chatIntent, ACTIVITY_RESULT_ACTIVE_QUIT_GROUP);
			} else {
				startActivityForResult(chatIntent, ACTIVITY_RESULT_ACTIVE_QUIT_GROUP);
			}
		}
	}
	/**
	 * Asks before sending a card. The dialog cannot be dismissed by back or an outside tap.
	 */
	public void createThreadInfo(final String url, final Intent t, final String type, final String partnerId) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("是否发送该名片");

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		builder.setPositiveButton("发送",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						try {
							showProgressBar();
							JSONObject ext = new JSONObject();
							CTChatThreadInfo tinfo = new CTChatThreadInfo();
							ext.put("code", "");
							tinfo.setExtend(ext.toString());
							// The same url is used as the native, H5 and hybrid link of the new
							// thread.
							tinfo.setNativeLink(url);
							tinfo.setH5Link(url);
							tinfo.setHybridLink(url);
							tinfo.setThreadId("");
							tinfo.setSubject("");
							CTChatClient.getInstance("TL01")
									.createMessageThread(tinfo,
											new CTChatResultCallBack<CTChatThreadInfo>() {
												public void onResult(ErrorCode errorCode, CTChatThreadInfo ctChatThreadInfo,
														Exception e) {
													if (errorCode == CTChatResultCallBack.ErrorCode.SUCCESS) {
														try {
															runOnUiThread(new Runnable() {
																public void run() {
																	dissProgressBar();
																}
															});

															mThreadId = ctChatThreadInfo.getThreadId();
															sendMessage.setThreadId(mThreadId);

															t.putExtra(
																	"chat_message_share",
																	sendMessage);
															t.putExtra(
																	"mThreadId",
																	mThreadId);
															// The chat is opened only when the created thread
															// has a non-empty id. A type of "chat" uses
															// startActivity, other types expect a result.
															if (!TextUtils.isEmpty(mThreadId)) {

																if (type
																		.equals("chat")) {
																	startActivity(t);
																} else {
																	startActivityForResult(
																			t,
																			ACTIVITY_RESULT_ACTIVE_QUIT_GROUP);
																}
															}
														} catch (Exception e1) {
															e1.printStackTrace();
															if ("groupname".equals(type)) {
																CtripActionLogUtil
																		.logCode(
																				"im_groupchat_sendshare_failed",
																				null);
															}
															LogUtil.d("Zhaoyifan requestMessageThreadInfo--e1:"
																	+ e1.getMessage());
														}
														if ("groupname".equals(type)) {
															CtripActionLogUtil
																	.logCode(
																			"im_groupchat_sendshare_success",
																			null);
														}
														// After a successful creation this screen closes
														// whether or not the chat was opened.
														finish();
													} else if (errorCode == CTChatResultCallBack.ErrorCode.FAILED) {
														runOnUiThread(new Runnable() {
															public void run() {
																dissProgressBar();
																Toast.makeText(
																		LatestActivity.this,
																		"加载失败，请重试...",
																		Toast.LENGTH_SHORT)
																		.show();
															}
														});
														if ("groupname".equals(type)) {
															// 分享失败
															CtripActionLogUtil
																	.logCode(
																			"im_groupchat_sendshare_failed",
																			null);
														}
													} else {
														// Any error code other than SUCCESS or FAILED hides
														// the progress overlay and asks the user to retry.
														runOnUiThread(new Runnable() {
															public void run() {
																dissProgressBar();
																Toast.makeText(
																		LatestActivity.this,
																		"加载失败，请重试...",
																		Toast.LENGTH_SHORT)
																		.show();
															}
														});
														LogUtil.d("Zhaoyifan createMessageThread--e:"
																+ e.getMessage());
													}
												}

											});
						} catch (Exception e) {
							runOnUiThread(new Runnable() {
								public void run() {
									dissProgressBar();
									Toast.makeText(LatestActivity.this,
											"加载失败，请重试...", Toast.LENGTH_SHORT)
											.show();
								}
							});
							LogUtil.d("Zhaoyifan createMessageThread-22-e:"
									+ e.getMessage());
						}

					}
				});
		CustomDialog cdialog = builder.create();
		cdialog.setCancelable(false);
		cdialog.setCanceledOnTouchOutside(false);
		cdialog.show();
	}
	
	private CTChatMessage sendMessage;
	/**
	 * Missing or empty title, description, picture and link extras become "", so the card never
	 * carries null text.
	 */
	private void getChatMessage(String conversationType, String uid) {
		try {
			Intent intent = this.getIntent();
			String titleText = intent.getStringExtra("textTitle");
			String contentText = intent.getStringExtra("textDesc");
			String urlPic = intent.getStringExtra("urlAvatar");
			String linkUrl = intent.getStringExtra("clickUrl");
			if (TextUtils.isEmpty(titleText)) {
				titleText = "";
			}
			if (TextUtils.isEmpty(contentText)) {
				contentText = "";
			}
			if (TextUtils.isEmpty(urlPic)) {
				urlPic = "";
			}
			if (TextUtils.isEmpty(linkUrl)) {
				linkUrl = "";
			}
			if (conversationType.equals("chat")) {
				sendMessage = CTChatMessageBuilder
						.creatCardMessageWithImageUrl(
								ConversationType.chat, uid, titleText,
								contentText, urlPic, linkUrl);
			} else {
				sendMessage = CTChatMessageBuilder
						.creatCardMessageWithImageUrl(
								ConversationType.group_chat, uid, titleText,
								contentText, urlPic, linkUrl);
			}
			CTChatCardMessage cardMsg = new CTChatCardMessage();
			cardMsg.setTitle(titleText);
			cardMsg.setContent(contentText);
			cardMsg.setImageUrl(urlPic);
			cardMsg.setClickUrl(linkUrl);
			sendMessage.setContent(cardMsg);
		} catch (Exception g) {
			g.printStackTrace();
		}
	}
	private void getPersonMessage(String conversationType, String uid) {
		try {
			Intent intent = this.getIntent();
			String titleText = intent.getStringExtra("nickname");
			String contentText = intent.getStringExtra("location");
			String urlPic = intent.getStringExtra("avatar");
			String linkUrl = intent.getStringExtra("infourl");
			// Missing title, location and avatar extras become "".
			if (TextUtils.isEmpty(titleText)) {
				titleText = "";
			}
			System.out.println("textDesc---------->"+contentText);
			if (TextUtils.isEmpty(contentText)) {
				contentText = "";
			}
			if (TextUtils.isEmpty(urlPic)) {
				urlPic = "";
			}
			if (conversationType.equals("chat")) {
				sendMessage = CTChatMessageBuilder
						.creatCardMessageWithImageUrl(
								ConversationType.chat, uid, titleText,
								contentText, urlPic, linkUrl);
			} else {
				sendMessage = CTChatMessageBuilder
						.creatCardMessageWithImageUrl(
								ConversationType.group_chat, uid, titleText,
								contentText, urlPic, linkUrl);
			}
			CTChatCardMessage cardMsg = new CTChatCardMessage();
			cardMsg.setTitle(titleText);
			cardMsg.setImageUrl(urlPic);
			cardMsg.setClickUrl(linkUrl);
			cardMsg.setContent(contentText);
			sendMessage.setContent(cardMsg);
		} catch (Exception g) {
			g.printStackTrace();
		}
	}
}
