package ctrip.link.ctlocal.fragment;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import ctrip.android.imkit.widget.LoadingDialogFragment;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.activity.DdtBaseActivity;
import ctrip.link.ctlocal.component.downDialog;
import ctrip.link.ctlocal.component.pulltorefresh.ObservableScrollView;
import ctrip.link.ctlocal.component.pulltorefresh.PullToRefreshBase;
import ctrip.link.ctlocal.component.pulltorefresh.PullToRefreshScrollView;
import ctrip.link.ctlocal.location.CTLocationUtil;
import ctrip.link.ctlocal.model.versionModel;
import ctrip.link.ctlocal.multipleDestinations.interfaces.IMultiDestination;
import ctrip.link.ctlocal.multipleDestinations.presenter.MultiDestinationPresenter;
import ctrip.link.ctlocal.multipleDestinations.utils.MultiDestinationUtils;
import ctrip.link.ctlocal.sender.HomeAlbumSender;
import ctrip.link.ctlocal.sender.HomeGetCouponStatusSender;
import ctrip.link.ctlocal.sender.HomeGetCouponUrlSender;
import ctrip.link.ctlocal.sender.HomeNavigationSender;
import ctrip.link.ctlocal.sender.HomeRecommandSender;
import ctrip.link.ctlocal.sender.WeatherSender;
import ctrip.link.ctlocal.service.DownApkService;
import ctrip.link.ctlocal.tcp.commonmodel.Album;
import ctrip.link.ctlocal.tcp.commonmodel.Navication;
import ctrip.link.ctlocal.tcp.commonmodel.Topic;
import ctrip.link.ctlocal.util.AndroidUtil;
import ctrip.link.ctlocal.util.DdtLocationManager;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.SAVE;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地人首页
 */
public class LocalHomeFragment extends DdtBaseFragment implements DdtLocationManager.LocationCallBack, IMultiDestination {
	public static final String TAG = "LocalHomeLog";
	LocationManager locationManager;
	private LayoutInflater mInflater;
	private View mRootView;
	private Button mLoginOutBtn;
	private PagerAdapter recommendAdapter;
	private View mMainView;
	private TextView arrow_down;
	private RelativeLayout tomorrow_recommend_rl;
	private RelativeLayout today_recommend_rl;
	private RelativeLayout recommend_1_below;
	private RelativeLayout recommend_2_below;
	private RelativeLayout tomorrow_recommend_1_below;
	private RelativeLayout tomorrow_recommend_2_below;
	private RelativeLayout recommend_1;
	private RelativeLayout recommend_2;
	private RelativeLayout tomorrow_recommend_1;
	private RelativeLayout tomorrow_recommend_2;
	private LinearLayout recommend_whole_ll;
	private View recommendTodayWhole;
	private View recommendTomorrowWhole;
	private TextView recommend_1_sub1_more;
	private TextView recommend_2_sub1_more;
	private TextView tomorrow_recommend_1_sub1_more;
	private TextView tomorrow_recommend_2_sub1_more;
	private ViewPager recommend_viewpager;
	private DdtBaseActivity mContext;
	private TextView location_tv;
	private TextView location_refresh;
	private TextView location_fail_refresh_tv;
	private RelativeLayout location_fail_rl;
	private TextView location_fail_text;
	private ObservableScrollView scrollView;
	LinearLayout today_recommend_ll;
	LinearLayout tomorrow_recommend_ll;
	private List<View> mGrid8Views=new ArrayList<View>();
	private List<View> mGrid8DotViews=new ArrayList<View>();
	private int mTodayRecommed1HasShowed=0;
	private int mTodayRecommed2HasShowed=0;
	private int mTomorrowRecommed1HasShowed=0;
	private int mTomorrowRecommed2HasShowed=0;
	private int todayRecommandNum=0;
	private int tomorrowRecommandNum=0;
	private RelativeLayout location_rl;
	/**
	 * Each card has its own animation instances because one Animation object tracks the state of
	 * one run, and the scroll listener checks hasEnded() per card. The scale goes from 1.0 to 0.97
	 * in X and from 1.0 to 0.0 in Y, pivoting at 50% of the width and 45% of the height.
	 */
	private ScaleAnimation today_animation0ForPage1=new ScaleAnimation(1.0f, 0.97f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.45f);//第一个card缩小动画
	private ScaleAnimation today_animation1ForPage1=new ScaleAnimation(0.97f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.45f);//第一个card放大动画
	private ScaleAnimation today_animation0ForPage2=new ScaleAnimation(1.0f, 0.97f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.45f);//第二个card缩小动画
	private ScaleAnimation today_animation1ForPage2=new ScaleAnimation(0.97f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.45f);//第二个card放大动画
	private ScaleAnimation tomorrow_animation0ForPage1=new ScaleAnimation(1.0f, 0.97f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.45f);//明天第一个card缩小动画
	private ScaleAnimation tomorrow_animation1ForPage1=new ScaleAnimation(0.97f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.45f);//明天第一个card放大动画
	private ScaleAnimation tomorrow_animation0ForPage2=new ScaleAnimation(1.0f, 0.97f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.45f);//明天第二个card缩小动画
	private ScaleAnimation tomorrow_animation1ForPage2=new ScaleAnimation(0.97f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.45f);//明天第二个card放大动画
	private boolean isFirstShowAnimation=true;
	private int mAnmationDuration=260;
	private PullToRefreshScrollView refreshScrollView;
	private WeatherSender weatherSender;
	private FrameLayout coupon_img_fl;
	private boolean isWeatherDataGetedFlag=false;
	private HomeNavigationSender homeNavigationSender;
	private HomeRecommandSender homeRecommandSender;
	private HomeAlbumSender homeAlbumSender;
	private HomeGetCouponUrlSender homeGetCouponUrlSender;
	private HomeGetCouponStatusSender homeGetCouponStatusSender;
    private RelativeLayout destinationLayout;
	private TextView destinationChineseName;
	private TextView destinationEnglishName;
	private Typeface mTypeface;
	private int mFrontOneFontWidth;
	private int mBelowOneFontWidth;
	private ArrayList<Navication> homeNavigationInfos=new ArrayList<Navication>();
	private ArrayList<Topic> homeRecommandInfos=new ArrayList<Topic>();
	private ArrayList<Album> homeAlbumInfos=new ArrayList<Album>();
	private Object lastLocationReq=null;
	/**
	 * These defaults match the fallback coordinates written to storage in onCreateView, so fields
	 * and stored values agree when no cached fix exists.
	 */
	private double mLatitude=31.221875;
	private double mLongitude=121.351682;
	private double mLatitudeFromMap=31.221875;
	private double mLongitudeFromMap=121.351682;
	private boolean isLocateSuccess=false;
	private boolean isLocateFailFlag=false;
	private String originalLanguage="";
	private String mDetailAddress="";
	private String mDetailAddressBefore="";
	private String mCityNameMaidian="";
	private LoadingDialogFragment loadingDialog;
	private versionModel mVerData;
	private File file;
	private boolean isDownLoadVbkApkFile=false;
	private String mVerStr;
	private downDialog dDialog;
	private MultiDestinationPresenter multiDestinationPresenter;
	private PopupWindow guidePopupWindow;

	/*消息4：启动服务下载新版本apk*/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				Intent intent = new Intent(mContext, DownApkService.class);
				intent.putExtra("apkUrl", mVerData.updateUrl);
				getActivity().startService(intent);
			}
		}
	};

	/*滚动时将展开的卡片背面收起*/
	private ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			// Each card collapses only if its back side is showing and hasEnded() reports that its
			// collapse animation has finished. Without that check, every scroll event would
			// restart the animation. The back is made non-clickable and the front clickable again,
			// so taps reach the front card.
			if (recommend_1_below != null && recommend_1_below.getVisibility() == View.VISIBLE
					&& today_animation0ForPage1.hasEnded()) {
				recommend_1_below.startAnimation(today_animation0ForPage1);
				recommend_1_below.setClickable(false);
				recommend_1.setClickable(true);
				initClickAnimationConfig();
			}
			if (recommend_2_below != null && recommend_2_below.getVisibility() == View.VISIBLE
					&& today_animation0ForPage2.hasEnded()) {
				recommend_2_below.startAnimation(today_animation0ForPage2);
				recommend_2_below.setClickable(false);
				recommend_2.setClickable(true);
				initClickAnimationConfig();
			}
			if (tomorrow_recommend_1_below != null && tomorrow_recommend_1_below.getVisibility() == View.VISIBLE
					&& tomorrow_animation0ForPage1.hasEnded()) {
				tomorrow_recommend_1_below.startAnimation(tomorrow_animation0ForPage1);
				tomorrow_recommend_1_below.setClickable(false);
				tomorrow_recommend_1.setClickable(true);
				initClickAnimationConfig();
			}
			if (tomorrow_recommend_2_below != null && tomorrow_recommend_2_below.getVisibility() == View.VISIBLE
					&& tomorrow_animation0ForPage2.hasEnded()) {
				tomorrow_recommend_2_below.startAnimation(tomorrow_animation0ForPage2);
				tomorrow_recommend_2_below.setClickable(false);
				tomorrow_recommend_2.setClickable(true);
				initClickAnimationConfig();
			}
		}
	};

	private boolean today_recommand_card_1_has_exposured=false;
	private boolean today_recommand_card_2_has_exposured=false;
	private boolean tomorrow_recommand_card_1_has_exposured=false;
	private boolean tomorrow_recommand_card_2_has_exposured=false;
	private Topic today_card_1_info=new Topic();
	private Topic today_card_2_info=new Topic();
	private Topic tomorrow_card_1_info=new Topic();
	private Topic tomorrow_card_2_info=new Topic();
	private ArrayList<String> tomorrow_card_1_show_tags=new ArrayList<String>();
	private ArrayList<String> tomorrow_card_2_show_tags=new ArrayList<String>();
	private List<View> mViews=new ArrayList<View>();
	private ArrayList<String> reverseTags1=new ArrayList<String>();
	private ArrayList<String> reverseTags2=new ArrayList<String>();
	private ArrayList<String> reverseTags3=new ArrayList<String>();
	private ArrayList<String> reverseTags4=new ArrayList<String>();

	private enum RefreshType {
		GET_CITY_LIST,
		GET_DATA
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on onAttach having already run, since that is where mContext is set; the fragment
		// lifecycle calls onAttach before onCreate.
		multiDestinationPresenter = new MultiDestinationPresenter(this, mContext);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		DdtLogUtil.e("LocalHomeFragment执行onCreateView");
		mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/localiconfont.ttf");
		mInflater = inflater;

		locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// These font sizes are converted from sp to pixels for the current display scale.
		mFrontOneFontWidth = AndroidUtil.sp2px(mContext, 10.33f);
		mBelowOneFontWidth = AndroidUtil.sp2px(mContext, 12.33f);

		double latitude = CTLocationUtil.getCachedLatitude();
		double longitude = CTLocationUtil.getCachedLongitude();

		// -180.0 is treated as "no cached fix". The pair is only persisted when both axes are
		// valid; otherwise the fallback coordinates are stored. The raw and _MODIFY keys always
		// start out equal.
		if (!AndroidUtil.dequals(latitude, -180.0) && !AndroidUtil.dequals(longitude, -180.0)) {
			SAVE.saveObjectToFile(mContext, "LOCATE_LAT", latitude);
			SAVE.saveObjectToFile(mContext, "LOCATE_LON", longitude);
			SAVE.saveObjectToFile(mContext, "LOCATE_LAT_MODIFY", latitude);
			SAVE.saveObjectToFile(mContext, "LOCATE_LON_MODIFY", longitude);
		} else {
			SAVE.saveObjectToFile(mContext, "LOCATE_LAT", 31.221875);
			SAVE.saveObjectToFile(mContext, "LOCATE_LON", 121.351682);
			SAVE.saveObjectToFile(mContext, "LOCATE_LAT_MODIFY", 31.221875);
			SAVE.saveObjectToFile(mContext, "LOCATE_LON_MODIFY", 121.351682);
		}
		try {
			// If reading fails, mVerStr stays null.
			mVerStr = (String) SAVE.readObjectFromSp(mContext, "LOCATE_NOT_NOTIVCE");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Unlike the save above, the fields are updated per axis, so one valid axis still replaces
		// its default.
		if (!AndroidUtil.dequals(latitude, -180.0)) {
			mLatitude = latitude;
			mLatitudeFromMap = latitude;
		}
		if (!AndroidUtil.dequals(longitude, -180.0)) {
			mLongitude = longitude;
			mLongitudeFromMap = longitude;
		}
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.home_fragment_layout, container, false);
			mMainView = inflater.inflate(R.layout.home_fragment_layout_sub, container, false);
			initIndex();
			// 有缓存时先展示缓存
			if (MultiDestinationUtils.hasCache(mContext)) {
				DdtLogUtil.e("LocalHomeLog", "有App缓存 先展示缓存");
				getWeatherOfHome(true, false);
				getHomeShowCoupon();
				getHomeNavigationData(true, false);
				getHomeAlbumData(true, false);
			}
			multiDestinationPresenter.getCityList();
		} else {
			// The root view is kept across view recreation, so it must be detached from its
			// previous container first. A View can have only one parent, and returning it while it
			// is still attached would make the new container's addView throw.
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}

		// This trace is logged on every onCreateView, including when the cached root view is
		// reused.
		Map<String, Object> map = new HashMap<String, Object>();
		AndroidUtil.setBasicStatistics(mContext, map);
		map.put("pagecode", "10320664100");
		map.put("pagetab", "ddt");
		map.put("pagebu", "ddt_home");
		map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
		CtripActionLogUtil.logTrace("o_ddt_home_load_test", map);

		return mRootView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		DdtLogUtil.e("LocalHomeFragment执行onAttach");
		mContext = (DdtBaseActivity) context;
	}

    private void initIndex() {
		refreshScrollView = (PullToRefreshScrollView) mRootView.findViewById(R.id.refreshScrollView);
		refreshScrollView.setPullRefreshEnabled(true);
		refreshScrollView.setPullLoadEnabled(false);
		refreshScrollView.setScrollLoadEnabled(false);
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ObservableScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ObservableScrollView> refreshView) {
				refreshInit(RefreshType.GET_DATA);
				/**为了看到刷新的过程 停留在刷新界面*/
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshScrollView.onPullDownRefreshComplete();
					}
				}, 500);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ObservableScrollView> refreshView) {
				// Pull-up loading is disabled above, but any pull-up is still completed after the
				// same delay.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshScrollView.onPullUpRefreshComplete();
					}
				}, 500);
			}
		});
		scrollView = refreshScrollView.getRefreshableView();
		// 去掉滚动条
		scrollView.setVerticalScrollBarEnabled(false);
		// The ScrollView is given mMainView only once. Adding a view that already has a parent
		// would throw.
		if (mMainView.getParent() == null) {
			scrollView.addView(mMainView);
		}
		initLocationParmas();
		checkPermissionAndStartLocate();
		// From Android M on, checkUp runs here only when no listed permission is missing.
		// Otherwise the missing ones are requested with request code 101 and checkUp is not called
		// from this method.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> permissionsList = new ArrayList<String>();
			addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION);
			addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION);
			addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE);
			if (permissionsList.size() > 0) {
				requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
						101);
			} else {
				checkUp();
			}
		} else {
			checkUp();
		}

		setCountryAndRegionCache();
		initGpsLocate();
		initView();
        initShare();
		initLocationModule();

		/*监听view变化进行卡片 滑动发光边框动画处理*/
		if(scrollView.getViewTreeObserver().isAlive()) {
			scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
		}
		/*scrollview滚动进行曝光埋点处理*/
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves normal scrolling intact. The stop check starts only when
				// the finger lifts or the gesture is cancelled, so exposure tracking runs after
				// the scroll has settled rather than on every move.
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					scrollView.startScrollerTask();
				}
				return false;
			}
		});
		scrollView.setOnScrollStoppedListener(new ObservableScrollView.OnScrollStoppedListener() {
			@Override
			public void onScrollStopped() {
				checkExposureMaidian();
				DdtLogUtil.e("ScrollStopped");
			}
		});

	}


    private void refreshInit(RefreshType type) {
		// With no network, only the failure views are shown and no request is sent.
		if (!AndroidUtil.isNetworkAvailable(mContext)) {
			mRootView.findViewById(R.id.load_fail_whole_ll).setVisibility(View.VISIBLE);
			mRootView.findViewById(R.id.load_fail_tv).setVisibility(View.VISIBLE);
			AndroidUtil.isConnectNetwork(mContext);
		} else {
			// A data refresh keeps the current city list. Only GET_CITY_LIST reloads it, and it
			// also resets isFirstShowAnimation so the card animations play again.
			if (RefreshType.GET_DATA.equals(type)) {
				hideNoNetworkTips();
				// 刷新不重新获取城市列表
                getWeatherOfHome(false, true);
                getHomeNavigationData(false, true);
				getHomeAlbumData(false, true);
				getHomeShowCoupon();
				controlWhetherGetRecommendData(false, true);
            } else if (RefreshType.GET_CITY_LIST.equals(type)) {
				hideNoNetworkTips();
				isFirstShowAnimation = true;
				multiDestinationPresenter.getCityList();
				getHomeShowCoupon();
            }
		}
	}

    private void noNetworkTips(final RefreshType type) {
		DdtLogUtil.e("LocalHomeLog", "加载无网络页");
		mRootView.findViewById(R.id.load_fail_tv).setVisibility(View.GONE);
		TextView refesh_tv = (TextView) mRootView.findViewById(R.id.refesh_tv);
    	setIconfont(refesh_tv);
		mRootView.findViewById(R.id.load_fail_whole_ll).setVisibility(View.VISIBLE);
		mRootView.findViewById(R.id.reload_in_ll).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The retry uses the same refresh type that produced the failure page.
						refreshInit(type);
					}
				});
	}

    private void hideNoNetworkTips() {
		mRootView.findViewById(R.id.load_fail_whole_ll).setVisibility(View.GONE);
	}

    private void initHomePageGuide() {
		String homeGuide = "";
		try {
			homeGuide = (String) SAVE.readObjectFromSp(mContext, "homeGuide");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The guide is shown while the "homeGuide" flag is null or empty, including when reading
		// it throws.
		if (TextUtils.isEmpty(homeGuide)) {
			initHomePageGuideView();
		}
	}

    private void initHomePageGuideView() {
		final View viewTmp = new View(mContext);
		// The popup is posted after 100 ms instead of being shown immediately.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					View guideView = LayoutInflater.from(mContext).inflate(R.layout.home_page_guide_layout, null);
					// -1 is MATCH_PARENT, so the guide covers the whole window.
					guidePopupWindow = new PopupWindow(guideView, -1, -1);
					guidePopupWindow.showAtLocation(viewTmp, Gravity.CENTER, 0, 0);
					ImageView home_page_guide_know_button = (ImageView) guideView.findViewById(R.id.home_page_guide_know_button);
					home_page_guide_know_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (guidePopupWindow != null) {
								guidePopupWindow.dismiss();
							}
						}
					});
					// The flag is saved only after the popup has been shown without an exception,
					// so a failed attempt is retried on the next call.
					SAVE.saveObjectToSp(mContext, "homeGuide", "1");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 100);
	}

}
