/*
 * Lets the logged-in chat user reward a group leader with points, either from preset amounts or
 * from a typed amount. initData reads the intent's type to pick the recipient: types 1 and 3 show
 * one leader card, and type 2 shows a grid of candidates or fetches the group's leader list. The
 * user's balance is fetched at the same time and used to disable preset amounts that are too high.
 * The fields uid, Quantity, RankingIndex and the leader flags are filled by intent parsing,
 * network callbacks and clicks, and are read together when the reward button is tapped. A
 * successful reward shows a success panel and sets an activity result carrying the amount, the
 * rewarder's nickname and ranking data.
 */
package ctrip.android.tour.im.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.tour.R;
import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.adapter.ChooseLeaderGridAdapter;
import ctrip.android.tour.im.model.ChatMsgModel;
import ctrip.android.tour.im.model.UserIdentityDTO;
import ctrip.android.tour.im.utils.CTConstants;
import ctrip.android.tour.im.utils.ChatCommonFunction;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.android.tour.im.utils.CommonUtils;
import ctrip.android.tour.im.widget.RoundImageView;
import ctrip.android.tour.sender.BaseSend;
import ctrip.android.tour.sender.im.VtmImGetLeaderInfoSender;
import ctrip.android.tour.sender.im.VtmImGetUserIntegralSend;
import ctrip.android.tour.sender.im.VtmImRewardLeaderIntegralSender;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Title: 打赏
 */
public class SpareActivity extends CtripBaseActivityV2{
	private List<ChatMsgModel> listChatMsg = new ArrayList<ChatMsgModel>();
	/**
	 * Becomes true once the custom-amount field is shown, either by the other-amount button or by
	 * a balance under 100. While it is true, the reward click takes Quantity from the typed text
	 * instead of the last preset.
	 */
	private boolean btn_otherflag;
	private EditText edit_jifen;
	private LinearLayout img_close,img_close1;
	private Button btn_spare,btn_other_money,btn_money1,btn_money2,btn_money3,btn_money4,btn_money5;
	private InputMethodManager mInputManager;
	/**
	 * These five flags are only ever set to true, by btnJifenIsClick. A set flag makes that
	 * preset's click branch do nothing, and makes btnMoneyGray skip the button so it keeps its
	 * dark background.
	 */
	private boolean btn_money1flag;//积分不足时为true，按钮不可选
	private boolean btn_money2flag;//积分不足时为true，按钮不可选
	private boolean btn_money3flag;//积分不足时为true，按钮不可选
	private boolean btn_money4flag;//积分不足时为true，按钮不可选
	private boolean btn_money5flag;//积分不足时为true，按钮不可选
	private RelativeLayout main_linear;//主布局
	private LinearLayout linear3,linear4,linear5,linear8,linear_lead;//linear8整个协议布局,linear5协议布局
	private RelativeLayout relative22; //返回布局;
	private RelativeLayout relative9;//打赏成功样式 
	private LinearLayout relative; //打赏样式
	private LinearLayout linear_rank1, linear_rank2;//排行榜和等级
	private LinearLayout linear_jifen;//前往获取积分
	private TextView text_jifen;//积分不足
	private RoundImageView chat_lead_pic;
	private TextView chat_text_lead;

	private boolean singleSpare;//会话窗口打赏领队
	/**
	 * When true, the reward click stops with a toast before any request is made. A grid selection
	 * resets it and then recomputes it.
	 */
	private boolean isSelfLead1;//是否自己打赏自己
	/**
	 * Set when the logged-in user is found with a non-zero role or identity type. Together with
	 * CTConstants.judgeUserLeader, it blocks the reward with a toast.
	 */
	private boolean isLeadflag;//打赏成员时，是否是领队
	private boolean moreSpare;//选择打赏领队状态
	private RelativeLayout progressBar;
	/**
	 * 打赏对象及群的参数
	 */
	private String uid,NickName,gid;
	/**
	 * Reward amount in points; -1 means nothing has been chosen yet. A value of 0 is completed
	 * locally with no server request, and any other value is sent by
	 * btnVtmImRewardLeaderIntegralSender.
	 */
	private int Quantity=-1;
	/**
	 * -1 means the recipient's ranking is unknown. It is filled from the intent, from a
	 * leader-list callback entry whose uid matches, or from a grid selection, and it is passed to
	 * the reward request.
	 */
	private int RankingIndex=-1;
	/**
	 * A value of 3 is also handled, using a UserIdentityDTO extra. Any other value, including the
	 * default 0 when the extra is missing, sets no recipient. In that case uid stays null and the
	 * reward click shows the choose-a-leader toast.
	 */
	private int type;//1是从领队界面过来打赏的人，2是群打赏过来的人
	/**
	 * Candidate recipients. The grid adapter is built from this same list, so a clicked grid
	 * position indexes into it directly. It is replaced whole by the intent extra or by each
	 * leader-list callback.
	 */
	private ArrayList<ChatMsgModel> chatMsgModelArrayList = new ArrayList<ChatMsgModel>();
	private UserIdentityDTO userIdentityDTO;
	private GridView grid_view_spare_people;
	private ChooseLeaderGridAdapter chooseLeaderGridAdapter;
	private TextView text_jifen_count;
	/**
	 * Starts at 0 and is set only by the balance callback. Until that returns, the text watcher
	 * treats any typed amount above 0 as exceeding the balance.
	 */
	private int Balance;//积分余额
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to run before setContentView, so these two calls
		// must stay in this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cttout_chat_chat_activity_spare);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Sets the PageCode field inherited from the base activity before the views are set up.
		PageCode = "wxg_im_rp_send";
		init();
	}
	
	/**
	 * Binds every view and registers the one shared click listener. It must finish before initData
	 * runs, because initData and the listeners it installs write to these views.
	 */
	private void init(){
		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		linear5 = (LinearLayout) findViewById(R.id.linear5);
		main_linear = (RelativeLayout) findViewById(R.id.main_linear);
		linear4 = (LinearLayout) findViewById(R.id.linear4);
		linear3 = (LinearLayout) findViewById(R.id.linear3);
		linear8 = (LinearLayout) findViewById(R.id.linear8);
		linear_lead = (LinearLayout) findViewById(R.id.linear_lead);
		linear_rank1 = (LinearLayout) findViewById(R.id.linear_rank1);
		linear_rank2 = (LinearLayout) findViewById(R.id.linear_rank2);
		linear_rank1.setOnClickListener(onClickListener);
		linear_rank2.setOnClickListener(onClickListener);
		linear_jifen = (LinearLayout) findViewById(R.id.linear_jifen);
		linear_jifen.setOnClickListener(onClickListener);
		relative22 = (RelativeLayout) findViewById(R.id.relative22);
		relative22.setOnClickListener(onClickListener);
		relative9= (RelativeLayout) findViewById(R.id.linear9);
		relative= (LinearLayout) findViewById(R.id.relative);
		edit_jifen = (EditText) findViewById(R.id.edit_jifen);
		// Only the ten digits can be typed, so the amount parsed later cannot be negative. Parsing
		// can still fail on empty text or on a number too large for an int.
		edit_jifen.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
		img_close = (LinearLayout) findViewById(R.id.cttour_img_close);
		img_close.setOnClickListener(onClickListener);
		img_close1 = (LinearLayout) findViewById(R.id.cttour_img_close1);
		img_close1.setOnClickListener(onClickListener);
		btn_other_money = (Button) findViewById(R.id.btn_other_money);
		btn_other_money.setOnClickListener(onClickListener);
		btn_spare = (Button) findViewById(R.id.btn_spare);  
		btn_spare.setOnClickListener(onClickListener);
		// The reward button starts unclickable; btnSpareRed enables it once an amount or a
		// recipient makes a reward possible.
		btn_spare.setClickable(false);
		btn_money1 = (Button) findViewById(R.id.btn_money1);
		btn_money1.setOnClickListener(onClickListener);
		btn_money2 = (Button) findViewById(R.id.btn_money2);
		btn_money2.setOnClickListener(onClickListener);
		btn_money3 = (Button) findViewById(R.id.btn_money3);
		btn_money3.setOnClickListener(onClickListener);
		btn_money4 = (Button) findViewById(R.id.btn_money4);
		btn_money4.setOnClickListener(onClickListener);
		btn_money5 = (Button) findViewById(R.id.btn_money5);
		btn_money5.setOnClickListener(onClickListener);
		
		grid_view_spare_people = (GridView) findViewById(R.id.grid_view_spare_people);
		
		text_jifen = (TextView) findViewById(R.id.text_jifen);
		text_jifen_count = (TextView) findViewById(R.id.text_jifen_count);
		chat_lead_pic = (RoundImageView) findViewById(R.id.chat_lead_pic);
		chat_text_lead = (TextView) findViewById(R.id.chat_text_lead);
		progressBar = (RelativeLayout) findViewById(R.id.delete_conversation_progressBar);
		initData();
	}
	/**
	 * 数据处理
	 */
	private void initData(){
		// Reads the intent and decides the recipient setup by type, then installs the text, layout
		// and grid listeners. The listeners are installed whichever branch runs.
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		// Started before the type branch, so the balance request runs alongside any leader-list
		// request. Its callback updates the views on the UI thread.
		getVtmImGetUserIntegral();
		gid = intent.getStringExtra("gid");
		if(type==1){
			singleSpare = true;
			// The default of -1 triggers the server lookup further down when the caller did not
			// supply a ranking.
			RankingIndex = intent.getIntExtra("RankingIndex", -1);
			uid = intent.getStringExtra("uid");
			linear_lead.setVisibility(View.VISIBLE);
			grid_view_spare_people.setVisibility(View.GONE);
			// If no profile is found, NickName stays unset and the fallback below supplies the
			// displayed name.
			CTChatUserInfo ctUserInfo = CommonUtils.getUserInfo(uid);
			if (ctUserInfo != null) {
				String portraitUrl = ctUserInfo.getPortraitUrl();
				if (!TextUtils.isEmpty(portraitUrl)) {
					DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
					optsBuilder.showStubImage(R.drawable.cttour_chat_icon_user)
							.showImageForEmptyUri(R.drawable.cttour_chat_icon_user)
							.showImageOnFail(R.drawable.cttour_chat_icon_user).cacheInMemory(true)
							.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
					ImageLoader.getInstance().displayImage(portraitUrl, chat_lead_pic, optsBuilder.build());
				} else {
					Drawable drawable = getResources().getDrawable(R.drawable.cttour_chat_icon_user);
					chat_lead_pic.setImageDrawable(drawable);
				}
				NickName = ctUserInfo.getNick();
			}
			if(TextUtils.isEmpty(NickName)){
				// Falls back to ChatCommonFunction.encryptUID(uid) as the displayed name when the
				// profile has no nickname.
				NickName = ChatCommonFunction.encryptUID(uid);
			}
			chat_text_lead.setText(NickName);
			//判断单独打赏跟群自己是不是领队
			if(!TextUtils.isEmpty(uid)&&uid.toLowerCase().equals(ChatLoginUtil.getLoginUid().toLowerCase())){
				isSelfLead1 = true;
			}
			//判断群中自己是否是领队
			if(!TextUtils.isEmpty(gid)){
				// Looks up the logged-in user's group membership through the "TL01" chat client.
				// Any non-zero role counts as leader, which later blocks the reward.
				CTChatGroupMember ctChatGroupMember = CTChatClient.getInstance("TL01").getGroupMember(gid, ChatLoginUtil.getLoginUid());
				if(ctChatGroupMember!=null){
					int userRole = ctChatGroupMember.getUserRole();
					if(userRole!=0){
						isLeadflag = true;
					}
				}
			}
			
			// This callback does not switch to the UI thread and only writes fields. The loop does
			// not stop at a match, so if several entries share the uid, the last one sets
			// RankingIndex.
			if(RankingIndex==-1){
				VtmImGetLeaderInfoSender vtmImGetLeaderInfoSender = VtmImGetLeaderInfoSender.getInstance
						(ChatLoginUtil.getLoginUid(), gid);
				vtmImGetLeaderInfoSender.Send(new BaseSend.CallBackObject() {
					@Override
					public void CallbackFunction(boolean isSuccess, Object result) {
						chatMsgModelArrayList = (ArrayList<ChatMsgModel>) result;
						if(chatMsgModelArrayList!=null&&chatMsgModelArrayList.size()>0){
							for(ChatMsgModel chatMsgModel:chatMsgModelArrayList){
								String Uid = chatMsgModel.getUid();
								//判断被打赏人是群中哪个领队
								if(!TextUtils.isEmpty(Uid)&&Uid.equals(uid)){
									RankingIndex = chatMsgModel.getRankingIndex();
								}
							}
						}
					}
				});
			}
		}else if(type==2){
			grid_view_spare_people.setVisibility(View.VISIBLE);
			linear_lead.setVisibility(View.GONE);
			// A one-entry list with a non-zero identity type shows that leader's card. A one-entry
			// list with identity type 0 gets neither the card nor a grid adapter, so no recipient
			// is set. Two or more entries fill a three-column grid.
			chatMsgModelArrayList = (ArrayList<ChatMsgModel>) intent.getSerializableExtra("chatMsgModelArrayList");
			if(chatMsgModelArrayList!=null&&chatMsgModelArrayList.size()>0){
				if(chatMsgModelArrayList.size()==1){
					ChatMsgModel chatMsgModel = chatMsgModelArrayList.get(0);
					if(chatMsgModel!=null&&chatMsgModel.getIdentityType()!=0){
						singleSpare = true;
						linear_lead.setVisibility(View.VISIBLE);
						grid_view_spare_people.setVisibility(View.GONE);
						//获取领队的Uid值
						uid = chatMsgModel.getUid();
						CTChatUserInfo ctChatUserInfo = CommonUtils.getUserInfo(uid);
						String portraitUrl="";
						if (ctChatUserInfo!=null){
							portraitUrl = ctChatUserInfo.getPortraitUrl();
						}
						if (!TextUtils.isEmpty(portraitUrl)) {
							DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
							optsBuilder.showStubImage(R.drawable.cttour_chat_icon_user)
									.showImageForEmptyUri(R.drawable.cttour_chat_icon_user)
									.showImageOnFail(R.drawable.cttour_chat_icon_user).cacheInMemory(true)
									.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
							ImageLoader.getInstance().displayImage(portraitUrl, chat_lead_pic, optsBuilder.build());
						} else {
							Drawable drawable = getResources().getDrawable(R.drawable.cttour_chat_icon_user);
							chat_lead_pic.setImageDrawable(drawable);
						}
						int IdentityType = chatMsgModel.getIdentityType();
						//判断自己是否是领队
						if(IdentityType!=0){
							if(!TextUtils.isEmpty(uid)&&uid.toLowerCase().equals(ChatLoginUtil.getLoginUid().toLowerCase())){
								isSelfLead1 = true;
							}
						}
						NickName = chatMsgModel.getNickName();
						chat_text_lead.setText(NickName);
					}
				}else{
					// Scans the candidates only for the logged-in user. Finding the user with a
					// non-zero identity marks them as a leader, which blocks the reward.
					for(ChatMsgModel chatMsgModel:chatMsgModelArrayList){
						String chatUid = chatMsgModel.getUid();
						//判断是否打赏自己
						if(!TextUtils.isEmpty(chatUid)&&chatUid.toLowerCase().equals(ChatLoginUtil.getLoginUid().toLowerCase())){
							int IdentityType = chatMsgModel.getIdentityType();
							//判断自己是否是领队
							if(IdentityType!=0){
								isLeadflag = true;
							}
						}
					}
					
					chooseLeaderGridAdapter = new ChooseLeaderGridAdapter(SpareActivity.this, chatMsgModelArrayList);
					grid_view_spare_people.setAdapter(chooseLeaderGridAdapter);
					grid_view_spare_people.setNumColumns(3);
				}
			}else{
				// With no list in the intent, the list is fetched from the server, but only when a
				// group id is present.
				if (StringUtil.isNotEmpty(gid)) {
					getVtmImGetLeaderInfoSender();
				}
			}
		}else if(type==3){
			// Type 3 always shows the single-leader card. The card is only filled in when the
			// UserIdentityDTO extra is present.
			userIdentityDTO = (UserIdentityDTO) intent.getSerializableExtra("userIdentityDTO");
			linear_lead.setVisibility(View.VISIBLE);
			grid_view_spare_people.setVisibility(View.GONE);
			if(userIdentityDTO!=null){
				RankingIndex = userIdentityDTO.getRankingIndex();
				uid = userIdentityDTO.getUid();
				CTChatUserInfo ctUserInfo = CommonUtils.getUserInfo(uid);
				if (ctUserInfo != null) {
					String portraitUrl = ctUserInfo.getPortraitUrl();
					if (!TextUtils.isEmpty(portraitUrl)) {
						DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
						optsBuilder.showStubImage(R.drawable.cttour_chat_icon_user)
								.showImageForEmptyUri(R.drawable.cttour_chat_icon_user)
								.showImageOnFail(R.drawable.cttour_chat_icon_user).cacheInMemory(true)
								.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
						ImageLoader.getInstance().displayImage(portraitUrl, chat_lead_pic, optsBuilder.build());
					} else {
						Drawable drawable = getResources().getDrawable(R.drawable.cttour_chat_icon_user);
						chat_lead_pic.setImageDrawable(drawable);
					}
					NickName = ctUserInfo.getNick();
				}
				if(TextUtils.isEmpty(NickName)){
					NickName = ChatCommonFunction.encryptUID(uid);
				}
				chat_text_lead.setText(NickName);
					//判断单独打赏跟群自己是不是领队
					if(!TextUtils.isEmpty(uid)&&uid.toLowerCase().equals(ChatLoginUtil.getLoginUid().toLowerCase())){
						isSelfLead1 = true;
					}
					if(RankingIndex==-1){
						VtmImGetLeaderInfoSender vtmImGetLeaderInfoSender = VtmImGetLeaderInfoSender.getInstance
								(ChatLoginUtil.getLoginUid(), gid);
						// Besides filling in RankingIndex, this lookup sets isSelfLead1 when the
						// logged-in user appears in the list with a non-zero identity type, so the
						// reward click then stops with a toast.
						vtmImGetLeaderInfoSender.Send(new BaseSend.CallBackObject() {
							@Override
							public void CallbackFunction(boolean isSuccess, Object result) {
								chatMsgModelArrayList = (ArrayList<ChatMsgModel>) result;
								if(chatMsgModelArrayList!=null&&chatMsgModelArrayList.size()>0){
									for(ChatMsgModel chatMsgModel:chatMsgModelArrayList){
										String Uid = chatMsgModel.getUid();
										//判断被打赏人是群中哪个领队
										if(!TextUtils.isEmpty(Uid)&&Uid.equals(uid)){
											RankingIndex = chatMsgModel.getRankingIndex();
										}
										//判断群中自己是否是领队
										if(!TextUtils.isEmpty(Uid)&&Uid.toLowerCase().equals(ChatLoginUtil.getLoginUid().toLowerCase())){
											int IdentityType = chatMsgModel.getIdentityType();
											//判断自己是否是领队
											if(IdentityType!=0){
												isSelfLead1 = true;
											}
										}
									}
								}
							}
						});
					}
				
			}
			
		}
		
		/**
		 * @Description: 监听edittext文本输入
		 */
		edit_jifen.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Recomputes the button state from the typed amount. For example, with Balance
				// 500, "300" enables the button, "800" shows the low-balance warning and disables
				// it, and empty text throws and grays the button. The watcher does not store the
				// amount in Quantity; the reward click reads the text itself.
				try{
					String moneyStr = s.toString();
					int money = Integer.valueOf(moneyStr);
					if(money>=0&&money<=Balance&&!TextUtils.isEmpty(uid)){
						text_jifen.setVisibility(View.GONE);
						btn_spare.setClickable(true);
						btnSpareRed();
					}else if(money>Balance){
						text_jifen.setVisibility(View.VISIBLE);
						btn_spare.setClickable(false);
						btnSpareGray();
					}else{
						text_jifen.setVisibility(View.GONE);
						btnSpareGray();
					}		
				}catch(Exception e){
					e.printStackTrace();
					btnSpareGray();
				}
			}
		});
		/**
		 * @Description: 监听输入法是否弹出
		 */
		edit_jifen.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

		            @Override
		            public void onGlobalLayout() {
		                // Detects the soft keyboard by comparing the root view's height with the
		                // bottom of the visible frame. For example, a 1920 px root with a visible
		                // bottom of 1200 gives a difference of 720, so the layout scrolls up by
		                // 520 px. This runs on every layout pass, and a non-positive difference
		                // scrolls back to 0.
		                Rect r = new Rect();
		                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		                int screenHeight = getWindow().getDecorView().getRootView().getHeight(); 
		                int heightDifference = screenHeight - (r.bottom);
		                if (heightDifference > 0) {
		                    main_linear.scrollTo(0, heightDifference-200);
		                } else {
		                    main_linear.scrollTo(0, 0);
		                }
		        }
		    });
		/**
		 * 选择领队
		 */
		grid_view_spare_people.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The adapter toggles the item's selected state first, and isClickState then
				// reports that new state. A selected item becomes the recipient; deselecting an
				// item clears the recipient.
				if(chatMsgModelArrayList.size()>0){
					chooseLeaderGridAdapter.changeState(position);
					if(chooseLeaderGridAdapter.isClickState(position)){
						moreSpare = true;
						uid = chatMsgModelArrayList.get(position).getUid();
						// Cleared before re-checking, so a previous selection of oneself does not
						// carry over to another candidate.
						isSelfLead1 = false;
						if(!TextUtils.isEmpty(uid)&&uid.toLowerCase().equals(ChatLoginUtil.getLoginUid().toLowerCase())){
							isSelfLead1 = true;
						}
						RankingIndex = chatMsgModelArrayList.get(position).getRankingIndex();
						NickName = chatMsgModelArrayList.get(position).getNickName();
						// A typed amount overrides Quantity here. The button is enabled only when
						// some amount of 0 or more exists, so with no preset and no text, Quantity
						// stays -1 and the button stays gray.
						try{
							String jifen = edit_jifen.getText().toString();
							if(!TextUtils.isEmpty(jifen)){
								Quantity = Integer.valueOf(jifen);
							}
							if(Quantity>=0){
								btnSpareRed();
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						
					}else{
						// An empty uid makes the reward click show the choose-a-leader toast
						// again.
						uid="";
						btnSpareGray();
					}
				}
			}
		});
	}


	/**
	 * One listener serves every clickable view and dispatches on the view id. The three close
	 * views simply finish the activity.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int mID = v.getId();
			if(mID ==R.id.cttour_img_close){
				//返回按钮
				finish();
			}else if(mID ==R.id.cttour_img_close1){
				//点击完成
				finish();
			}else if(mID ==R.id.relative22){
				finish();
			}else if(mID ==R.id.btn_other_money){
				//自己设置金额
				linear4.setVisibility(View.GONE);
				linear3.setVisibility(View.VISIBLE);
				edit_jifen.requestFocus();
				btn_otherflag = true;
			}else if(mID ==R.id.btn_spare){
				//打赏
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) SpareActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				// The checks run in a fixed order: a recipient must be chosen, the user must not
				// be rewarding themselves, the user must not be a leader, and then the amount is
				// resolved.
				if(TextUtils.isEmpty(uid)){
					Toast.makeText(SpareActivity.this, "请选择一个要打赏的领队", Toast.LENGTH_SHORT).show();
				}else{
					if(isSelfLead1){
						Toast.makeText(SpareActivity.this, "领队不能给自己打赏", Toast.LENGTH_SHORT).show();
					}else{
						if(isLeadflag||CTConstants.judgeUserLeader){
							Toast.makeText(SpareActivity.this, "领队不能打赏给领队", Toast.LENGTH_SHORT).show();
						}else{
							if(btn_otherflag){
								String jifen = edit_jifen.getText().toString();
								if(TextUtils.isEmpty(jifen)){
									Toast.makeText(SpareActivity.this, "请输入积分", Toast.LENGTH_SHORT).show();
									return;
								}else{
									// The typed amount replaces any preset value chosen earlier,
									// because btn_otherflag stays true once the field is shown.
									Quantity = Integer.valueOf(jifen);
								}
							}
							// A zero amount is finished locally: the success panel is shown and
							// the result is set with spareType 1, but the activity stays open
							// until a close view is tapped.
							if(Quantity==0){
								CtripActionLogUtil.logCode("wxg_im_rp_send_success", null);
								//自定义返回不需要上传服务器
								text_jifen_count.setVisibility(View.GONE);
								relative.setVisibility(View.GONE);
								relative9.setVisibility(View.VISIBLE);
								String nickName="";
								CTChatUserInfo ctUserInfo = CommonUtils.getUserInfo(ChatLoginUtil.getLoginUid());
								if (ctUserInfo != null) {
									nickName = ctUserInfo.getNick();
								}		
								Intent mIntent = new Intent();
								mIntent.putExtra("spare", Quantity);
								mIntent.putExtra("spareType", 1);
								mIntent.putExtra("NickName", nickName);
								setResult(RESULT_OK, mIntent);
							}else{
								// The button is disabled and the progress overlay shown before
								// sending, so repeated taps cannot send again. The callback
								// re-enables the button on any failure.
								btn_spare.setClickable(false);
								btnSpareGray();
								showProgressBar();
								btnVtmImRewardLeaderIntegralSender();
							}
						}
					}
					
				}
			}else if(mID == R.id.btn_money1){
				// A disabled preset ignores the tap. Otherwise all enabled presets are grayed,
				// this one is highlighted, and Quantity takes its value. The custom text field is
				// left as it is.
				if(!btn_money1flag){
					btnMoneyGray();
					btn_money1.setBackgroundResource(R.drawable.cttour_chat_btn_spare_redjifen);
					btn_money1.setTextColor(getResources().getColor(R.color.white));
					btnSpareRed();
					Quantity = 100;
				}
			}else if(mID == R.id.btn_money2){
				if(!btn_money2flag){
					btnMoneyGray();
					btn_money2.setBackgroundResource(R.drawable.cttour_chat_btn_spare_redjifen);
					btn_money2.setTextColor(getResources().getColor(R.color.white));
					btnSpareRed();
					Quantity = 300;
				}
			}else if(mID == R.id.btn_money3){
				if(!btn_money3flag){
					btnMoneyGray();
					btn_money3.setBackgroundResource(R.drawable.cttour_chat_btn_spare_redjifen);
					btn_money3.setTextColor(getResources().getColor(R.color.white));
					btnSpareRed();
					Quantity = 500;
				}
			}else if(mID == R.id.btn_money4){
				if(!btn_money4flag){
					btnMoneyGray();
					btn_money4.setBackgroundResource(R.drawable.cttour_chat_btn_spare_redjifen);
					btn_money4.setTextColor(getResources().getColor(R.color.white));
					btnSpareRed();
					Quantity = 1000;
				}
			}else if(mID == R.id.btn_money5){
				if(!btn_money5flag){
					btnMoneyGray();
					btn_money5.setBackgroundResource(R.drawable.cttour_chat_btn_spare_redjifen);
					btn_money5.setTextColor(getResources().getColor(R.color.white));
					btnSpareRed();
					Quantity = 2000;
				}
			}else if(mID==R.id.linear_rank1){
				// Both ranking areas open the same leader-ranking page, built from the
				// environment's H5 base URL.
				String path = TourConfig.getInstance().GetEnvH5URL() + "vacations/vtm/leaderRank";
				CtripH5Manager.openUrl(SpareActivity.this, path, null);
			}else if(mID==R.id.linear_rank2){
				String path = TourConfig.getInstance().GetEnvH5URL() + "vacations/vtm/leaderRank";
				CtripH5Manager.openUrl(SpareActivity.this, path, null);
			}else if(mID==R.id.linear_jifen){
				// Opens a fixed in-app page where the user can get more points.
				String path = "ctrip://wireless/h5?path=rewards&page=index.html";
				CtripH5Manager.openUrl(SpareActivity.this, path, null);
			}
		}
	};
	
	/**
	 * Posts to the UI thread so network callbacks can call it safely. Enabling here also makes the
	 * button clickable, matching its red look.
	 */
	private void btnSpareRed(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				btn_spare.setBackgroundResource(R.drawable.cttour_chat_btnspare);
				btn_spare.setClickable(true);
			}
		});
		
	}
	
	/**
	 * The gray look and the unclickable state are always applied together, on the UI thread.
	 */
	private void btnSpareGray(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				btn_spare.setBackgroundResource(R.drawable.cttour_chat_btnspare_gray);
				btn_spare.setClickable(false);
			}
		});
	}
	
	/**
	 * Resets the highlight on presets that are still enabled only. Disabled presets keep the dark
	 * background that btnJifenIsClick gave them.
	 */
	private void btnMoneyGray(){
		if(!btn_money1flag){
			btn_money1.setBackgroundResource(R.drawable.cttour_chat_btn_spare_grayjifen);
			btn_money1.setTextColor(getResources().getColor(R.color.spare_btn_jifen));
		}
	
		if(!btn_money2flag){
			btn_money2.setBackgroundResource(R.drawable.cttour_chat_btn_spare_grayjifen);
			btn_money2.setTextColor(getResources().getColor(R.color.spare_btn_jifen));
		}
		
		if(!btn_money3flag){
			btn_money3.setBackgroundResource(R.drawable.cttour_chat_btn_spare_grayjifen);
			btn_money3.setTextColor(getResources().getColor(R.color.spare_btn_jifen));
		}
		
		if(!btn_money4flag){
			btn_money4.setBackgroundResource(R.drawable.cttour_chat_btn_spare_grayjifen);
			btn_money4.setTextColor(getResources().getColor(R.color.spare_btn_jifen));
		}
		
		if(!btn_money5flag){
			btn_money5.setBackgroundResource(R.drawable.cttour_chat_btn_spare_grayjifen);
			btn_money5.setTextColor(getResources().getColor(R.color.spare_btn_jifen));
		}
	}
	
	/**
	 * 获取群组内的领队列表
	 */
	private void getVtmImGetLeaderInfoSender(){
		// Fetches the group's leaders and applies the same one-entry versus grid rules as the type
		// 2 intent branch. Here the avatar comes from the model's own URL rather than the cached
		// profile, and all view changes run on the UI thread.
		VtmImGetLeaderInfoSender vtmImGetLeaderInfoSender = VtmImGetLeaderInfoSender.getInstance(ChatLoginUtil.getLoginUid(), gid);
		vtmImGetLeaderInfoSender.Send(new BaseSend.CallBackObject() {
			@Override
			public void CallbackFunction(boolean isSuccess, Object result) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						chatMsgModelArrayList = (ArrayList<ChatMsgModel>) result;
						if(chatMsgModelArrayList!=null&&chatMsgModelArrayList.size()>0){
							if(chatMsgModelArrayList.size()==1){
								ChatMsgModel chatMsgModel = chatMsgModelArrayList.get(0);
								if(chatMsgModel!=null&&chatMsgModel.getIdentityType()!=0){
									singleSpare = true;
									linear_lead.setVisibility(View.VISIBLE);
									grid_view_spare_people.setVisibility(View.GONE);
									//获取领队的Uid值
									uid = chatMsgModel.getUid();
									String portraitUrl = chatMsgModel.getAvatarUrl();
									if (!TextUtils.isEmpty(portraitUrl)) {
										DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
										optsBuilder.showStubImage(R.drawable.cttour_chat_icon_user)
												.showImageForEmptyUri(R.drawable.cttour_chat_icon_user)
												.showImageOnFail(R.drawable.cttour_chat_icon_user).cacheInMemory(true)
												.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
										ImageLoader.getInstance().displayImage(portraitUrl, chat_lead_pic, optsBuilder.build());
									} else {
										Drawable drawable = getResources().getDrawable(R.drawable.cttour_chat_icon_user);
										chat_lead_pic.setImageDrawable(drawable);
									}
									chat_text_lead.setText(chatMsgModel.getNickName());
									// This local uid hides the field of the same name. Both hold
									// the value assigned just above.
									String uid = chatMsgModel.getUid();
									int IdentityType = chatMsgModel.getIdentityType();
									//判断自己是否是领队
									if(IdentityType!=0){
										// In this branch the uid is compared with the logged-in
										// uid ignoring case.
										if(!TextUtils.isEmpty(uid)&&uid.toLowerCase().equals(ChatLoginUtil.getLoginUid().toLowerCase())){
											isSelfLead1 = true;
										}
									}
								}	
							}else{
								for(ChatMsgModel chatMsgModel:chatMsgModelArrayList){
									String chatUid = chatMsgModel.getUid();
									//判断是否打赏自己
									if(!TextUtils.isEmpty(chatUid)&&chatUid.toLowerCase().equals(ChatLoginUtil.getLoginUid().toLowerCase())){
										int IdentityType = chatMsgModel.getIdentityType();
										//判断自己是否是领队
										if(IdentityType!=0){
											isLeadflag = true;
										}
									}
								}
								chooseLeaderGridAdapter = new ChooseLeaderGridAdapter(SpareActivity.this, chatMsgModelArrayList);
								grid_view_spare_people.setAdapter(chooseLeaderGridAdapter);
								grid_view_spare_people.setNumColumns(3);
							}
						}
					}
				});
			}
		});
	}
	
	/**
	 * Counts how many balance requests have been started; the failure path uses it to limit
	 * retries.
	 */
	private int countJifen=0;
	/**
	 * 获取积分余额
	 */
	private void getVtmImGetUserIntegral(){
		// Counted before sending. On failure, a retry is sent while the count is below 4, so at
		// most four requests go out in total. Each failure also calls btnJifenIsClick(0), which
		// switches to the custom-amount field.
		countJifen++;
		VtmImGetUserIntegralSend vtmImGetUserIntegralSend = VtmImGetUserIntegralSend.getInstance(ChatLoginUtil.getLoginUid());
		vtmImGetUserIntegralSend.Send(new BaseSend.CallBackObject() {
			@Override
			public void CallbackFunction(final boolean isSuccess, final Object result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							if (isSuccess) {
								JSONObject object = new JSONObject(result.toString());
								// A negative balance is stored but leaves the labels and buttons
								// untouched. A missing key or unparsable result is caught and only
								// logged.
								Balance = object.getInt("Balance");
								if(Balance>=0){
									text_jifen_count.setText("当前积分:"+Balance);
									edit_jifen.setHint("你当前可用总积分:"+Balance);
									btnJifenIsClick(Balance);
								}
							} else {
								if(countJifen<4){
									//请求4次再提示
									getVtmImGetUserIntegral();
								}
								btnJifenIsClick(0);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			}
		});
	}
	
	/**
	 * 根据获取的积分值，判断相应的积分button是否可以点击
	 * @param balance 获取的积分值
	 */
	private void btnJifenIsClick(int balance){
		// Disables every preset above the balance. For example, a balance of 450 falls in the
		// 300–499 band, so 500, 1000 and 2000 are disabled while 100 and 300 stay usable. Below
		// 100, no preset is affordable, so the custom-amount field is shown instead. At 2000 or
		// more, nothing is disabled.
		if(balance<100){
			linear4.setVisibility(View.GONE);
			linear3.setVisibility(View.VISIBLE);
			edit_jifen.requestFocus();
			btn_otherflag = true;
		}else if(balance>=100&&balance<300){
			btn_money2flag = true;
			btn_money3flag = true;
			btn_money4flag = true;
			btn_money5flag = true;
			btn_money2.setBackgroundResource(R.drawable.cttour_chat_btn_spare_blackjifen);
			btn_money3.setBackgroundResource(R.drawable.cttour_chat_btn_spare_blackjifen);
			btn_money4.setBackgroundResource(R.drawable.cttour_chat_btn_spare_blackjifen);
			btn_money5.setBackgroundResource(R.drawable.cttour_chat_btn_spare_blackjifen);
		}else if(balance>=300&&balance<500){
			btn_money3flag = true;
			btn_money4flag = true;
			btn_money5flag = true;
			btn_money3.setBackgroundResource(R.drawable.cttour_chat_btn_spare_blackjifen);
			btn_money4.setBackgroundResource(R.drawable.cttour_chat_btn_spare_blackjifen);
			btn_money5.setBackgroundResource(R.drawable.cttour_chat_btn_spare_blackjifen);
		}else if(balance>=500&&balance<1000){
			btn_money4flag = true;
			btn_money5flag = true;
			btn_money4.setBackgroundResource(R.drawable.cttour_chat_btn_spare_blackjifen);
			btn_money5.setBackgroundResource(R.drawable.cttour_chat_btn_spare_blackjifen);
		}else if(balance>=1000&&balance<2000){
			btn_money5flag = true;
			btn_money5.setBackgroundResource(R.drawable.cttour_chat_btn_spare_blackjifen);
		}
	}
	
	/**
	 * 点赏给某人积分
	 */
	private void btnVtmImRewardLeaderIntegralSender(){
		try{
			// Sends the current fields as the request. A missing group id is replaced with an
			// empty string before the sender is built.
			String RewardTo = uid;
			if(TextUtils.isEmpty(gid)){
				gid="";
			}
			if(moreSpare){
				gid=this.gid;
			}
			
			VtmImRewardLeaderIntegralSender vtmImRewardLeaderIntegralSender = VtmImRewardLeaderIntegralSender.getInstance(RewardTo, Quantity,RankingIndex,gid);
			vtmImRewardLeaderIntegralSender.Send(new BaseSend.CallBackObject() {
				@Override
				public void CallbackFunction(final boolean isSuccess, final Object result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try{
								// The progress overlay is hidden first, whatever the outcome.
								dissProgressBar();
								if(isSuccess){
									JSONObject jsonObject = new JSONObject(result.toString());
									boolean IsSuccessful = jsonObject.getBoolean("IsSuccessful");
									// code is read before IsSuccessful is checked, so a response
									// without it falls into the catch block, which only re-enables
									// the button.
									int code = jsonObject.getInt("code");
									if(IsSuccessful){
										CtripActionLogUtil.logCode("wxg_im_rp_send_success", null);
										int RiseOrder = jsonObject.getInt("RiseOrder");
										// These locals hide the fields of the same names. The
										// result carries the server's new ranking and rise order,
										// and the Balance field is not updated.
										int RankingIndex = jsonObject.getInt("RankingIndex");
										int Balance = jsonObject.getInt("Balance");
										text_jifen_count.setVisibility(View.GONE);
										relative.setVisibility(View.GONE);
										relative9.setVisibility(View.VISIBLE);
										String nickName="";
										CTChatUserInfo ctUserInfo = CommonUtils.getUserInfo(ChatLoginUtil.getLoginUid());
										if (ctUserInfo != null) {
											nickName = ctUserInfo.getNick();
										}		
										Intent mIntent = new Intent();
										mIntent.putExtra("spare", Quantity);
										mIntent.putExtra("NickName", nickName);
										// spareType 2 marks a reward confirmed by the server,
										// while 1 marks the local zero-amount path.
										mIntent.putExtra("spareType", 2);
										mIntent.putExtra("RankingIndex", RankingIndex);
										mIntent.putExtra("RiseOrder", RiseOrder);
										setResult(RESULT_OK, mIntent);
									}else{
										btn_spare.setClickable(true);
										btnSpareRed();
										// Maps server failure codes to messages: -1 means the
										// leader is not in the group, -2 means the user has left
										// the group, -3 means the balance is too low, and any
										// other code asks the user to retry.
										if(code==-1){
											Toast.makeText(SpareActivity.this, "领队不在群里", Toast.LENGTH_SHORT).show();
										}else if(code==-2){
											Toast.makeText(SpareActivity.this, "您已退出群聊，无法打赏。", Toast.LENGTH_SHORT).show();
										}else if(code==-3){
											Toast.makeText(SpareActivity.this, "您的余额不足", Toast.LENGTH_SHORT).show();
										}else{
											Toast.makeText(SpareActivity.this, "打赏失败,请重试", Toast.LENGTH_SHORT).show();
										}
									}
								}else{
									btn_spare.setClickable(true);
									btnSpareRed();
									Toast.makeText(SpareActivity.this, "打赏失败,请重试", Toast.LENGTH_SHORT).show();
								}
							}catch(Exception e){
								e.printStackTrace();
								btn_spare.setClickable(true);
								btnSpareRed();
							}
						}
					});
					
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
	/**
	 * 显示进度条
	 */
	public void showProgressBar(){
		// Only acts when the overlay is hidden. setOnClickListener marks the view clickable even
		// with a null listener, so the visible overlay takes taps meant for the views beneath it.
		if (progressBar!=null&&progressBar.getVisibility() != View.VISIBLE) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setOnClickListener(null);
			progressBar.setOnTouchListener(null);
		}
	}
	/**
	 * 隐藏进度条
	 */
	public void dissProgressBar(){
		// Safe to call repeatedly; it only hides the overlay when it is visible.
		if (progressBar!=null&&progressBar.getVisibility() == View.VISIBLE) {
			progressBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no view consumes reach the activity. A press on such empty space hides
		// the soft keyboard if a focused view exists.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				mInputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
}
