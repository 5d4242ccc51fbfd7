/*
 * Runs the home screen fragment of a local travel guide. It restores cached coordinates and cached
 * section data, asks the multi-destination presenter for the city list, and lets the presenter and
 * location callbacks choose which city's content to load. Each section (weather, navigation grid,
 * albums, coupon, recommendations) has its own sender, which is cancelled and replaced on every
 * request. Results are cached to file through SAVE and drawn on the UI thread. Today and tomorrow
 * recommendation cards sit in a ViewPager and flip between front and back through paired scale
 * animations. Exposure and click events go to the trace logger, most after a 1500 ms visibility
 * check.
 */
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
import ctrip.link.ctlocal.util.DdtConst;
import ctrip.link.ctlocal.util.DdtLocationManager;
import ctrip.link.ctlocal.util.DdtLogUtil;
import ctrip.link.ctlocal.util.SAVE;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.graphics.Rect;
import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.link.ctlocal.component.ConfirmDialog;
import ctrip.link.ctlocal.info.HomeGetCouponStatusInfo;
import ctrip.link.ctlocal.info.HomeWeatherInfo;
import ctrip.link.ctlocal.multipleDestinations.model.AroundCity;
import ctrip.link.ctlocal.multipleDestinations.model.City;
import ctrip.link.ctlocal.multipleDestinations.model.DestinationCountry;
import ctrip.link.ctlocal.sender.BaseSend;
import ctrip.link.ctlocal.sender.GetVersionSender;
import ctrip.link.ctlocal.util.StaticData;
import java.util.Iterator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import ctrip.link.ctlocal.activity.SettingsActivity;
import ctrip.link.ctlocal.config.LocalConfig;
import ctrip.link.ctlocal.util.ShareUtil;
import org.json.JSONArray;
import org.json.JSONObject;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import ctrip.link.ctlocal.adapter.HomeGridEightAdapter;
import ctrip.link.ctlocal.adapter.HomeGridPagerAdapter;
import ctrip.link.ctlocal.activity.DetailPageActivity;
import ctrip.link.ctlocal.tcp.commonmodel.Tag;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import ctrip.link.ctlocal.adapter.HomeAlbumRecyclerAdapter;
import ctrip.link.ctlocal.location.CTCoordinate2D;
import ctrip.link.ctlocal.location.CTLocation;
import ctrip.link.ctlocal.map.LocalMapActivity;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;
import ctrip.base.core.util.permission.PermissionUtils;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.CtripConfig;
import ctrip.link.ctlocal.location.CTLocationManager;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 本地人首页
 */
public class LocalHomeFragment extends DdtBaseFragment implements DdtLocationManager.LocationCallBack, IMultiDestination {
	public static final String TAG = "LocalHomeLog";
	/**
	 * System LocationManager, fetched in onCreateView. initGpsLocate uses it to decide whether to
	 * show the "turn on GPS" dialog, and onResume uses it to hide the failure banner once the GPS
	 * provider is enabled.
	 */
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
	/**
	 * Assigned in onAttach by casting the host, so the host activity must be a DdtBaseActivity or
	 * attaching throws ClassCastException. onAttach runs before onCreate, which is why onCreate
	 * can already pass it to the presenter.
	 */
	private DdtBaseActivity mContext;
	private TextView location_tv;
	private TextView location_refresh;
	private TextView location_fail_refresh_tv;
	private RelativeLayout location_fail_rl;
	private TextView location_fail_text;
	private ObservableScrollView scrollView;
	LinearLayout today_recommend_ll;
	LinearLayout tomorrow_recommend_ll;
	/**
	 * One GridView per navigation page, rebuilt by initGrid8 and handed to HomeGridPagerAdapter.
	 * removeGrid8 clears it so pages from an earlier data set do not pile up.
	 */
	private List<View> mGrid8Views=new ArrayList<View>();
	/**
	 * Page indicator dots, kept in page order so onPageSelected can highlight the dot at the same
	 * index as the selected page.
	 */
	private List<View> mGrid8DotViews=new ArrayList<View>();
	/**
	 * Per-card count of back-side tags already shown, indexed the same way as showReverseTags' num
	 * argument (1 and 2 for today, 3 and 4 for tomorrow). Each "change" click shows the next slice
	 * starting at this offset. The counter wraps to 0 once every tag has been shown, and the
	 * location refresh button also resets it.
	 */
	private int mTodayRecommed1HasShowed=0;
	private int mTodayRecommed2HasShowed=0;
	private int mTomorrowRecommed1HasShowed=0;
	private int mTomorrowRecommed2HasShowed=0;
	/**
	 * Number of topics whose recommendMode is "1" (today) or "2" (tomorrow), recomputed by
	 * constructViewToday/constructViewTomorrow. Values of 1 and 2 switch on the first and second
	 * card of a page, and 0 leaves that page out of the ViewPager.
	 */
	private int todayRecommandNum=0;
	private int tomorrowRecommandNum=0;
	private RelativeLayout location_rl;
	/**
	 * Each card owns a pair. "0" squeezes the face to zero height (Y 1→0, X 1→0.97, pivot at
	 * 50%/45% of the view), and "1" grows the other face back. The shrink animation's listener
	 * swaps which face is visible and starts the grow animation, so one shrink is one flip in
	 * either direction. Separate instances per card keep listeners and hasEnded() state from
	 * interfering.
	 */
	private ScaleAnimation today_animation0ForPage1=new ScaleAnimation(1.0f, 0.97f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.45f);//第一个card缩小动画
	private ScaleAnimation today_animation1ForPage1=new ScaleAnimation(0.97f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.45f);//第一个card放大动画
	private ScaleAnimation today_animation0ForPage2=new ScaleAnimation(1.0f, 0.97f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.45f);//第二个card缩小动画
	private ScaleAnimation today_animation1ForPage2=new ScaleAnimation(0.97f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.45f);//第二个card放大动画
	private ScaleAnimation tomorrow_animation0ForPage1=new ScaleAnimation(1.0f, 0.97f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.45f);//明天第一个card缩小动画
	private ScaleAnimation tomorrow_animation1ForPage1=new ScaleAnimation(0.97f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.45f);//明天第一个card放大动画
	private ScaleAnimation tomorrow_animation0ForPage2=new ScaleAnimation(1.0f, 0.97f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.45f);//明天第二个card缩小动画
	private ScaleAnimation tomorrow_animation1ForPage2=new ScaleAnimation(0.97f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.45f);//明天第二个card放大动画
	/**
	 * When true, initStrongRecommend2 plays an automatic flip-and-return demo on today's cards.
	 * Pull refresh, city-list retry, location refresh, language change and every recommendation
	 * request set it. The second card's demo clears it.
	 */
	private boolean isFirstShowAnimation=true;
	/**
	 * Length in ms of each half flip. It also sets the delays of the first-time demo (duration +
	 * 50 before flipping back, duration * 2 + 1525 before the second card starts).
	 */
	private int mAnmationDuration=260;
	private PullToRefreshScrollView refreshScrollView;
	private WeatherSender weatherSender;
	private FrameLayout coupon_img_fl;
	/**
	 * Set by initWeatherModule. Until weather has been drawn, ClickSwitchRecommandHead leaves the
	 * weather rows alone.
	 */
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
	/**
	 * Estimated pixel width of one character on front tags (10.33sp) and back tags (12.33sp), set
	 * in onCreateView. Tag layout uses it to decide how many tags fit in a row.
	 */
	private int mFrontOneFontWidth;
	private int mBelowOneFontWidth;
	/**
	 * Latest server results. homeAlbumInfos also supplies the share image, and
	 * constructViewToday/Tomorrow read homeRecommandInfos directly.
	 */
	private ArrayList<Navication> homeNavigationInfos=new ArrayList<Navication>();
	private ArrayList<Topic> homeRecommandInfos=new ArrayList<Topic>();
	private ArrayList<Album> homeAlbumInfos=new ArrayList<Album>();
	/**
	 * Handle returned by DdtLocationManager.startLocating; onDestroy passes it to cancelLocating.
	 */
	private Object lastLocationReq=null;
	/**
	 * Device coordinates used by the section senders. They start at fixed defaults and are
	 * replaced in onCreateView when the location utility has a cached fix other than the -180
	 * sentinel.
	 */
	private double mLatitude=31.221875;
	private double mLongitude=121.351682;
	/**
	 * Coordinates handed to the map picker. setDataFromMap replaces them with the picked point,
	 * and the location refresh button copies the device coordinates back.
	 */
	private double mLatitudeFromMap=31.221875;
	private double mLongitudeFromMap=121.351682;
	/**
	 * Set by locateSuccess. controlWhetherGetRecommendData requests recommendations only after
	 * this becomes true and hides the section before that.
	 */
	private boolean isLocateSuccess=false;
	private boolean isLocateFailFlag=false;
	/**
	 * Language value last acted on. onResume compares it with the stored "language" value and
	 * refetches sections when they differ.
	 */
	private String originalLanguage="";
	/**
	 * Current address text and the one before it; both are replaced whenever a new address arrives
	 * from the locator or the map.
	 */
	private String mDetailAddress="";
	private String mDetailAddressBefore="";
	/**
	 * City name sent as "blcity" in location click logs and to the map activity; set from locate
	 * and map results.
	 */
	private String mCityNameMaidian="";
	private LoadingDialogFragment loadingDialog;
	private versionModel mVerData;
	private File file;
	private boolean isDownLoadVbkApkFile=false;
	/**
	 * Versions the user has declined, joined with '#', for example "2.4.0#2.5.0". It is read in
	 * onCreateView and extended and saved under "LOCATE_NOT_NOTIVCE" by the update dialog's cancel
	 * button.
	 */
	private String mVerStr;
	private downDialog dDialog;
	/**
	 * Created in onCreate. It loads the city list and around-city data and reports back through
	 * the IMultiDestination callbacks of this class.
	 */
	private MultiDestinationPresenter multiDestinationPresenter;
	/**
	 * Kept so onDestroy can dismiss the guide if it is still showing.
	 */
	private PopupWindow guidePopupWindow;

	/*消息4：启动服务下载新版本apk*/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 4 is sent by the update dialog's confirm button. The download URL is read
			// from mVerData, which that dialog leaves set.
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
			// On any scroll, each card whose back face is showing is flipped back to its front.
			// The hasEnded() check keeps a flip already in progress from being restarted on every
			// scroll event. initClickAnimationConfig is re-run so the normal click listeners
			// replace the ones installed for the first-time demo.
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

	/**
	 * Once-per-load flags for front-side exposure logs. initStrongRecommend2 resets them, and each
	 * is set before its delayed check, so a card that is not visible at check time is not checked
	 * again for that load.
	 */
	private boolean today_recommand_card_1_has_exposured=false;
	private boolean today_recommand_card_2_has_exposured=false;
	private boolean tomorrow_recommand_card_1_has_exposured=false;
	private boolean tomorrow_recommand_card_2_has_exposured=false;
	/**
	 * Topic behind each card, kept for the type field ("1" → entertainment label, "2" → food
	 * label) in click and exposure logs.
	 */
	private Topic today_card_1_info=new Topic();
	private Topic today_card_2_info=new Topic();
	private Topic tomorrow_card_1_info=new Topic();
	private Topic tomorrow_card_2_info=new Topic();
	/**
	 * Tags actually drawn on each tomorrow front. They are filled during layout and logged later
	 * by tomorrowCardExposured, because tomorrow's cards are only exposed when their page is
	 * selected.
	 */
	private ArrayList<String> tomorrow_card_1_show_tags=new ArrayList<String>();
	private ArrayList<String> tomorrow_card_2_show_tags=new ArrayList<String>();
	private List<View> mViews=new ArrayList<View>();
	/**
	 * Back-side tags shown but not yet logged, one list per card in showReverseTags order. The
	 * reverse-exposure methods log and clear a list only when the back face is visible, so
	 * unlogged tags carry over to the next flip.
	 */
	private ArrayList<String> reverseTags1=new ArrayList<String>();
	private ArrayList<String> reverseTags2=new ArrayList<String>();
	private ArrayList<String> reverseTags3=new ArrayList<String>();
	private ArrayList<String> reverseTags4=new ArrayList<String>();

	/**
	 * GET_CITY_LIST fetches the city list again, which is used when no city cache exists. GET_DATA
	 * reloads the section data for the current city.
	 */
	private enum RefreshType {
		GET_CITY_LIST,
		GET_DATA
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after onAttach, so mContext is already the host activity here.
		multiDestinationPresenter = new MultiDestinationPresenter(this, mContext);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		DdtLogUtil.e("LocalHomeFragment执行onCreateView");
		// Icon-font typeface. setIconfont applies it so glyph text in arrows, refresh and share
		// buttons draws as icons.
		mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/localiconfont.ttf");
		mInflater = inflater;

		locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// Converted once here and reused by every tag layout pass.
		mFrontOneFontWidth = AndroidUtil.sp2px(mContext, 10.33f);
		mBelowOneFontWidth = AndroidUtil.sp2px(mContext, 12.33f);

		// The location utility's cached fix uses -180.0 to mean "none". When both values are real
		// they become both the raw and the map-modified saved coordinates; otherwise the fixed
		// defaults are saved.
		double latitude = CTLocationUtil.getCachedLatitude();
		double longitude = CTLocationUtil.getCachedLongitude();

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
			// Read failures are swallowed and leave mVerStr null; checkUp tests it with
			// TextUtils.isEmpty, which treats null as empty.
			mVerStr = (String) SAVE.readObjectFromSp(mContext, "LOCATE_NOT_NOTIVCE");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Unlike the save above, which needs both values, each coordinate is adopted on its own
		// when it is not the sentinel.
		if (!AndroidUtil.dequals(latitude, -180.0)) {
			mLatitude = latitude;
			mLatitudeFromMap = latitude;
		}
		if (!AndroidUtil.dequals(longitude, -180.0)) {
			mLongitude = longitude;
			mLongitudeFromMap = longitude;
		}
		// The view tree is built once and reused. When the fragment view is created again, the old
		// root is detached from its previous parent first, because a view can have only one parent
		// and adding it again would throw IllegalStateException.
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
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}

		// Page-load trace event, sent on every onCreateView, including when the cached root is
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
		// mContext must be set before onCreate and onCreateView, which both dereference it.
		mContext = (DdtBaseActivity) context;
	}

    private void initIndex() {
		// Only pull-down refresh is enabled; pull-up and scroll-to-load are switched off.
		refreshScrollView = (PullToRefreshScrollView) mRootView.findViewById(R.id.refreshScrollView);
		refreshScrollView.setPullRefreshEnabled(true);
		refreshScrollView.setPullLoadEnabled(false);
		refreshScrollView.setScrollLoadEnabled(false);
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ObservableScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ObservableScrollView> refreshView) {
				// Data requests run asynchronously. The refresh header is closed after a fixed 500
				// ms whether or not they have finished or succeeded.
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
				// Pull-up is disabled above; this handler only closes the footer after 500 ms.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshScrollView.onPullUpRefreshComplete();
					}
				}, 500);
			}
		});
		// The inner ObservableScrollView carries the page content; mMainView is added only if it
		// has no parent yet, so a reused root is not given a second copy.
		scrollView = refreshScrollView.getRefreshableView();
		// 去掉滚动条
		scrollView.setVerticalScrollBarEnabled(false);
		if (mMainView.getParent() == null) {
			scrollView.addView(mMainView);
		}
		// Location parameters are configured before checkPermissionAndStartLocate starts the
		// shared location manager.
		initLocationParmas();
		checkPermissionAndStartLocate();
		// On API 23+ any of the four location and storage permissions not yet granted are
		// requested with code 101. In this method checkUp (the version check) runs only when all
		// four are already granted or the device is below API 23.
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

		// Order matters: initView assigns the views that the coupon, weather and grid loaders
		// write to. Those loaders run only after initIndex returns, and initLocationModule sets
		// the failure banner views used by later location callbacks.
		setCountryAndRegionCache();
		initGpsLocate();
		initView();
        initShare();
		initLocationModule();

		/*监听view变化进行卡片 滑动发光边框动画处理*/
		if(scrollView.getViewTreeObserver().isAlive()) {
			// Registered once per view build and removed in onDestroy.
			scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
		}
		/*scrollview滚动进行曝光埋点处理*/
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Finger-up or cancel starts the scroll view's scroller task, which reports
				// through onScrollStopped. Returning false leaves the touch to the scroll view.
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					scrollView.startScrollerTask();
				}
				return false;
			}
		});
		scrollView.setOnScrollStoppedListener(new ObservableScrollView.OnScrollStoppedListener() {
			@Override
			public void onScrollStopped() {
				// Album exposures are checked each time scrolling settles.
				checkExposureMaidian();
				DdtLogUtil.e("ScrollStopped");
			}
		});

	}


    private void refreshInit(RefreshType type) {
		// Offline: the failure block and its text are shown and no requests are sent.
		if (!AndroidUtil.isNetworkAvailable(mContext)) {
			mRootView.findViewById(R.id.load_fail_whole_ll).setVisibility(View.VISIBLE);
			mRootView.findViewById(R.id.load_fail_tv).setVisibility(View.VISIBLE);
			AndroidUtil.isConnectNetwork(mContext);
		} else {
			if (RefreshType.GET_DATA.equals(type)) {
				// Refresh does not reload the city list; recommendations load only if locating has
				// already succeeded.
				hideNoNetworkTips();
				// 刷新不重新获取城市列表
                getWeatherOfHome(false, true);
                getHomeNavigationData(false, true);
				getHomeAlbumData(false, true);
				getHomeShowCoupon();
				controlWhetherGetRecommendData(false, true);
            } else if (RefreshType.GET_CITY_LIST.equals(type)) {
				hideNoNetworkTips();
				// The city list reply (getCityListSuccess) starts the section loads, so only the
				// coupon is requested directly here.
				isFirstShowAnimation = true;
				multiDestinationPresenter.getCityList();
				getHomeShowCoupon();
            }
		}
	}

    private void noNetworkTips(final RefreshType type) {
		DdtLogUtil.e("LocalHomeLog", "加载无网络页");
		// Shows the retry block without the plain failure text. The reload button calls
		// refreshInit with the same type, so a failed city list retries the city list and a data
		// failure retries the data.
		mRootView.findViewById(R.id.load_fail_tv).setVisibility(View.GONE);
		TextView refesh_tv = (TextView) mRootView.findViewById(R.id.refesh_tv);
    	setIconfont(refesh_tv);
		mRootView.findViewById(R.id.load_fail_whole_ll).setVisibility(View.VISIBLE);
		mRootView.findViewById(R.id.reload_in_ll).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refreshInit(type);
					}
				});
	}

    private void hideNoNetworkTips() {
		mRootView.findViewById(R.id.load_fail_whole_ll).setVisibility(View.GONE);
	}

    private void initHomePageGuide() {
		// The guide shows until the "homeGuide" entry is non-empty; a read failure leaves "" and
		// the guide shows.
		String homeGuide = "";
		try {
			homeGuide = (String) SAVE.readObjectFromSp(mContext, "homeGuide");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(homeGuide)) {
			initHomePageGuideView();
		}
	}

    private void initHomePageGuideView() {
		// Anchor for showAtLocation; the popup appears after
		// DdtConst.POPUP_WINDOW_POST_DELAYED_TIME.
		final View viewTmp = new View(mContext);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					View guideView = LayoutInflater.from(mContext).inflate(R.layout.home_page_guide_layout, null);
					guidePopupWindow = new PopupWindow(guideView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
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
					// Stored only after showAtLocation returns inside the try, so if showing
					// throws, the flag stays unset and the guide is tried again next time.
					SAVE.saveObjectToSp(mContext, "homeGuide", "1");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, DdtConst.POPUP_WINDOW_POST_DELAYED_TIME);
	}


    /**
     * Public because the album rows call it too. After 1500 ms every view registered in
     * StaticData's exposure list is tested; getLocalVisibleRect fills the rect and returns true
     * when any part of the view is on screen, and each such view is logged.
     */
    public void checkExposureMaidian() {
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect locRect = new Rect();
                scrollView.getHitRect(locRect);

                try {
                    Iterator<View> iter = StaticData.getExprosureViews().iterator();
                    while (iter.hasNext()) {
                        View exprView = iter.next();
                        if (exprView.getLocalVisibleRect(locRect)) {
                            maiDianExposure(exprView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1500);
    }


    /**
     * The view tag must be a Map with "name", "id" and "pos". After logging, "name" is set to "",
     * so later checks skip this view until its tag is rebuilt; each view is logged at most once.
     */
    private void maiDianExposure(View v) {
        Map<String, Object> maidianData = (Map<String, Object>) v.getTag();
        if (maidianData != null) {
            String tabName = String.valueOf(maidianData.get("name"));
            if (!TextUtils.isEmpty(tabName)) {
                Map<String, Object> maidianMap = new HashMap<String, Object>();
                AndroidUtil.setBasicStatistics(mContext, maidianMap);
                maidianMap.put("pagecode", "10320664100");
                maidianMap.put("pagetab", "ddt");
                maidianMap.put("pagebu", "ddt_home");
                maidianMap.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                maidianMap.put("tab", tabName);
                maidianMap.put("pkg", maidianData.get("id"));
                maidianMap.put("pos", maidianData.get("pos"));
                CtripActionLogUtil.logTrace("o_ddt_home_thm_expo", maidianMap);
                DdtLogUtil.e("营销专辑的曝光埋点：" + maidianMap.toString());
                maidianData.put("name", "");
            }
        }
    }


    /**
     * Version check. The reply may arrive off the main thread, so the work moves to the UI thread,
     * and the getActivity() check keeps a detached fragment from touching views.
     */
    private void checkUp() {
        GetVersionSender.getInstance().Send("", AndroidUtil.getVersionName(mContext), new BaseSend.CallBackObject() {
            public void CallbackFunction(final boolean callSuc, final Object data) {
                if (callSuc && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mVerData = (versionModel) data;
                            if (mVerData != null) {
                                String vv = AndroidUtil.getVersionName(mContext);
                                if (!TextUtils.isEmpty(mVerData.version) && !TextUtils.isEmpty(mVerData.updateUrl)) {
                                    // Versions compare numerically, component by component.
                                    // For example "2.3.0" sorts before "2.4.0", so 2.4.0 would be
                                    // offered to a 2.3.0 install. A version already in the
                                    // '#'-joined dismissed list is not offered again.
                                    if ((compareVersion(vv, mVerData.version) < 0) && (TextUtils.isEmpty(mVerStr) || !mVerStr.contains(mVerData.version))) {
                                        // Captured as a final local so the confirm handler sends
                                        // the URL of the model this dialog was built for.
                                        final versionModel list = mVerData;
                                        final ConfirmDialog conDialog = new ConfirmDialog(mContext, mVerData.description, mVerData.displayImageUrl, mVerData.version, new ConfirmDialog.ClickListenerInterface() {

                                            @Override
                                            public void doNotNotivce() {


                                            }

                                            @Override
                                            public void doConfirm() {

                                                Message dialogMsg = new Message();
                                                dialogMsg.what = 4;
                                                dialogMsg.obj = list.updateUrl;
                                                mHandler.sendMessage(dialogMsg);
                                            }

                                            @Override
                                            public void doCancel() {

                                                // Appends the declined version to the '#'-joined
                                                // list and saves it, for example "" → "2.4.0" →
                                                // "2.4.0#2.5.0". checkUp then skips any version the
                                                // list contains.
                                                if (TextUtils.isEmpty(mVerStr)) {
                                                    mVerStr = mVerData.version;
                                                } else {
                                                    mVerStr = mVerStr + "#" + mVerData.version;
                                                }
                                                SAVE.saveObjectToSp(mContext, "LOCATE_NOT_NOTIVCE", mVerStr);
                                            }
                                        });

                                        // Off Wi-Fi the dialog is never forced. On Wi-Fi a server
                                        // force flag is dropped when the installed version sorts
                                        // after forceUpdateMaxVersion by String.compareTo, which
                                        // is character by character: "2.5.0" against a max of
                                        // "2.4.0" gives > 0, so the dialog can be dismissed.
                                        if (!AndroidUtil.isWifi(mContext)) {
                                            conDialog.setForceOf(false);
                                        } else {
                                            if (mVerData.force) {
                                                if (!TextUtils.isEmpty(mVerData.forceUpdateMaxVersion) && vv.compareTo(mVerData.forceUpdateMaxVersion) > 0) {
                                                    mVerData.force = false;
                                                }
                                            }

                                            conDialog.setForceOf(mVerData.force);
                                        }
                                        conDialog.show();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Splits both strings on dots, pads the shorter with "0" and compares part by part, returning
     * the first non-zero result. For example "2.10.0" vs "2.9.0": 10 vs 9 gives a positive result;
     * "2.3" vs "2.3.1": 0 vs 1 gives negative. A part that is not an integer falls back to string
     * comparison.
     */
    private int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i].trim() : "0";
            String y = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                c = Integer.valueOf(x).compareTo(Integer.valueOf(y));
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }


    /**
     * Pull refresh may have been disabled by getCityListFail. With exactly one city, its info is
     * saved, every section reloads for it and the header is made non-switchable. With more cities,
     * locating starts and the locate callbacks pick the city.
     */
    @Override
    public void getCityListSuccess(List<DestinationCountry> data) {
        refreshScrollView.setPullRefreshEnabled(true);
        hideNoNetworkTips();
        if (MultiDestinationUtils.hasOnlyOneCity(data)) {
            DdtLogUtil.e("hsq", "城市列表数量=1");
            City cityInfo = MultiDestinationUtils.getOnlyOneCity(data);
            if (cityInfo != null) {
                MultiDestinationUtils.saveCityInfoThroughCityId(mContext, cityInfo.getCityId() + "");
                getWeatherOfHome(false, true);
                getHomeNavigationData(false, true);
                getHomeAlbumData(false, true);
                getHomeShowCoupon();
                controlWhetherGetRecommendData(false, true);
                setHeader(false, cityInfo.getCityName(), cityInfo.getEnCityName());
            }
        } else {
            lastLocationReq = DdtLocationManager.startLocating(mContext, this);
        }
    }


    /**
     * No city cache: fixed default header names, retry wired to GET_CITY_LIST and pull refresh
     * disabled, so only the retry button can recover. With a cache the retry reloads data for the
     * cached city.
     */
    @Override
    public void getCityListFail() {
        DdtLogUtil.e("hsq", "获取城市列表失败");
        if (!MultiDestinationUtils.hasCache(mContext)) {
            setHeader(false, "普吉岛", "Phuket");
            noNetworkTips(RefreshType.GET_CITY_LIST);
            refreshScrollView.setPullRefreshEnabled(false);
        } else {
            noNetworkTips(RefreshType.GET_DATA);
        }
    }


    /**
     * Acts only when needToRefresh is true. The located id is revised against the around-city data
     * and saved, and multiDestinationInit runs 500 ms later; exceptions there are printed, not
     * thrown.
     */
    @Override
    public void getAroundCitiesSuccess(final int cityId, boolean needToRefresh, List<AroundCity> aroundCities) {
        if (needToRefresh) {
            final int revisedCityId = MultiDestinationUtils.reviseCityId(mContext, cityId);
            MultiDestinationUtils.saveRevisedCityId(mContext, revisedCityId);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        multiDestinationInit(revisedCityId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
    }


    /**
     * On failure the unrevised located id is used for the same delayed init.
     */
    @Override
    public void getAroundCitiesFail(final int cityId, boolean needToRefresh) {
        if (needToRefresh) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        multiDestinationInit(cityId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
    }


    /**
     * canSwitch controls the dropdown arrow and whether tapping the header opens the destination
     * dialog. Only null names get the fixed defaults; an empty string is shown as is.
     */
    private void setHeader(boolean canSwitch, String cnName, String enName) {
        if (canSwitch) {
            arrow_down.setVisibility(View.VISIBLE);
            destinationLayout.setClickable(true);
        } else {
            arrow_down.setVisibility(View.GONE);
            destinationLayout.setClickable(false);
        }
        destinationChineseName.setText(cnName == null ? "普吉岛" : cnName);
        destinationEnglishName.setText(enName == null ? "Phuket" : enName);
    }


    /**
     * Coupon entry, hidden first. Step 1 asks the coupon status: if it is unavailable, or the
     * member is logged in and has already taken it, nothing more happens. Step 2 asks the image
     * URL, draws it and reveals the entry 2 s later. Each step cancels the previous sender of its
     * kind before sending.
     */
    private void getHomeShowCoupon() {
        coupon_img_fl.setVisibility(View.GONE);
        if (homeGetCouponStatusSender != null) {
            homeGetCouponStatusSender.cancelSender();
        }
        homeGetCouponStatusSender = new HomeGetCouponStatusSender();
        homeGetCouponStatusSender.send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean callSuc, Object data) {
                if (callSuc) {
                    final HomeGetCouponStatusInfo info = (HomeGetCouponStatusInfo) data;
                    if (info != null && info.isAvailable()) {
                        // A logged-in member who has taken the coupon sees no entry; a guest gets
                        // the entry whatever isTaken reports.
                        if (CtripLoginManager.isMemberLogin() && info.isTaken()) {
                            return;
                        }
                        if (homeGetCouponUrlSender != null) {
                            homeGetCouponUrlSender.cancelSender();
                        }
                        homeGetCouponUrlSender = new HomeGetCouponUrlSender();
                        homeGetCouponUrlSender.send(new BaseSend.CallBackObject() {
                            @Override
                            public void CallbackFunction(boolean callSuc, Object data) {
                                if (callSuc) {
                                    final String urlInfo = (String) data;
                                    if (!TextUtils.isEmpty(urlInfo) && getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ImageView home_coupon = (ImageView) mRootView.findViewById(R.id.home_coupon);
                                                AndroidUtil.showUrlImageCommon(home_coupon, urlInfo, true);

                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        coupon_img_fl.setVisibility(View.VISIBLE);
                                                    }
                                                }, 2000);

                                                coupon_img_fl.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Guests are sent to login with request code
                                                        // DdtConst.HOME_COUPON; logged-in members open the
                                                        // IM page directly. The click is logged with the
                                                        // promotion id either way.
                                                        if (!CtripLoginManager.isMemberLogin()) {
                                                            CtripLoginModel.LoginModelBuilder loginBuilder = new CtripLoginModel.LoginModelBuilder(3);
                                                            loginBuilder.setShowMemberOrNot(false);
                                                            CtripLoginModel loginModel = loginBuilder.creat();
                                                            CtripLoginManager.goLogin(loginModel, mContext, DdtConst.HOME_COUPON);
                                                        } else {
                                                            AndroidUtil.nativeOpenImPage(mContext, 2, "0102000800", 0L, "", "", "", "", "");
                                                        }
                                                        Map<String, Object> maidianMap = new HashMap<String, Object>();
                                                        AndroidUtil.setBasicStatistics(mContext, maidianMap);
                                                        maidianMap.put("pagecode", "10320664100");
                                                        maidianMap.put("pagetab", "ddt");
                                                        maidianMap.put("pagebu", "ddt_home");
                                                        maidianMap.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                                                        maidianMap.put("couponid", info.getPromotionId());
                                                        CtripActionLogUtil.logTrace("o_ddt_home_coupon_click", maidianMap);
                                                        DdtLogUtil.e("点击优惠券的埋点：" + maidianMap.toString());
                                                    }
                                                });
                                            }
                                        });
                                    }
                                } else {
                                    DdtLogUtil.e("homeGetCouponUrlSender的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                                }
                            }
                        });
                    }
                } else {
                    DdtLogUtil.e("getHomeShowCoupon()的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                }
            }
        });
    }


    /**
     * Cache-then-network loader. isNeedGetCache draws the cached weather first. A request goes out
     * when no cache exists or isNeedGetServerData is true, so (true, false) with a cache only
     * draws it, and (false, true) always fetches. A successful non-null reply is drawn and
     * replaces the cache; a cache of the wrong type throws inside the try and nothing is fetched.
     */
    private void getWeatherOfHome(boolean isNeedGetCache, final boolean isNeedGetServerData) {
        try {
            final HomeWeatherInfo homeWeatherInfo = (HomeWeatherInfo) SAVE.readObjectFromFile(mContext, "HOME_WEATHER_DATA_CACHE");
            if (homeWeatherInfo != null && isNeedGetCache) {
                initWeatherModule(homeWeatherInfo);
            }

            if (homeWeatherInfo == null || isNeedGetServerData) {
                if (weatherSender != null) {
                    weatherSender.cancelSender();
                }
                weatherSender = new WeatherSender(mContext);
                weatherSender.send(new BaseSend.CallBackObject() {
                    @Override
                    public void CallbackFunction(boolean callSuc, Object data) {
                        if (callSuc) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final HomeWeatherInfo homeWeatherInfo = (HomeWeatherInfo) data;
                                    if (homeWeatherInfo != null) {
                                        initWeatherModule(homeWeatherInfo);
                                        SAVE.saveObjectToFile(mContext, "HOME_WEATHER_DATA_CACHE", homeWeatherInfo);
                                        DdtLogUtil.e("getWeatherOfHome()函数中请求成功,显示天气模块");
                                    } else {
                                        DdtLogUtil.e("getWeatherOfHome()函数中请求成功但无数据");
                                    }
                                }
                            });
                        } else {
                            DdtLogUtil.e("getWeatherOfHome()的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same pattern as the weather loader. The sender carries the current mLatitude/mLongitude, and
     * a successful reply replaces homeNavigationInfos, is cached and rebuilds the grid.
     */
    private void getHomeNavigationData(boolean isNeedGetCache, final boolean isNeedGetServerData) {
        try {
            final ArrayList<Navication> homeNavigation = (ArrayList<Navication>) SAVE.readObjectFromFile(mContext, "HOME_NAVIGATION_DATA_CACHE");
            if (homeNavigation != null && isNeedGetCache) {
                initGrid8(homeNavigation);
            }

            if (homeNavigation == null || isNeedGetServerData) {
                if (homeNavigationSender != null) {
                    homeNavigationSender.cancelSender();
                }
                homeNavigationSender = new HomeNavigationSender(mContext, mLatitude, mLongitude);
                homeNavigationSender.send(new BaseSend.CallBackObject() {
                    @Override
                    public void CallbackFunction(boolean callSuc, Object data) {
                        if (callSuc) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (homeNavigationInfos != null) {
                                        homeNavigationInfos.clear();
                                    }
                                    homeNavigationInfos = (ArrayList<Navication>) data;
                                    SAVE.saveObjectToFile(mContext, "HOME_NAVIGATION_DATA_CACHE", homeNavigationInfos);
                                    initGrid8(homeNavigationInfos);
                                    DdtLogUtil.e("getHomeNavigationData()函数中请求成功");
                                }
                            });
                        } else {
                            DdtLogUtil.e("getHomeNavigationData()的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Recommendations depend on a successful fix. Before that the section is hidden and no request
     * is made; after it the first-time flip demo is re-armed and the data is loaded.
     */
    private void controlWhetherGetRecommendData(boolean isNeedGetCache, final boolean isNeedGetServerData) {
        if (isLocateSuccess) {
            isFirstShowAnimation = true;
            getHomeRecommandData(isNeedGetCache, isNeedGetServerData);
        } else {
            recommend_whole_ll.setVisibility(View.GONE);
        }
    }


    /**
     * Same cache-then-network pattern, with StaticData's valid located city id added to the
     * request. A null reply is not cached but still goes to initStrongRecommend2, which then hides
     * the section.
     */
    private void getHomeRecommandData(boolean isNeedGetCache, final boolean isNeedGetServerData) {
        try {
            final ArrayList<Topic> homeRecommand = (ArrayList<Topic>) SAVE.readObjectFromFile(mContext, "HOME_RECOMMAND_DATA_CACHE");
            if (homeRecommand != null && isNeedGetCache) {
                initStrongRecommend2(homeRecommand);
            }

            if (homeRecommand == null || isNeedGetServerData) {
                if (homeRecommandSender != null) {
                    homeRecommandSender.cancelSender();
                }
                homeRecommandSender = new HomeRecommandSender(mContext, mLatitude, mLongitude, StaticData.getValidLocateCityId());
                homeRecommandSender.send(new BaseSend.CallBackObject() {
                    @Override
                    public void CallbackFunction(boolean callSuc, Object data) {
                        if (callSuc) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (homeRecommandInfos != null) {
                                        homeRecommandInfos.clear();
                                    }
                                    homeRecommandInfos = (ArrayList<Topic>) data;
                                    if (homeRecommandInfos != null) {
                                        SAVE.saveObjectToFile(mContext, "HOME_RECOMMAND_DATA_CACHE", homeRecommandInfos);
                                        DdtLogUtil.e("getHomeRecommandData()函数中请求数据成功，存入缓存");
                                    } else {
                                        DdtLogUtil.e("getHomeRecommandData()函数中请求成功但无数据，不存入缓存");
                                    }
                                    initStrongRecommend2(homeRecommandInfos);
                                }
                            });

                        } else {
                            DdtLogUtil.e("getHomeRecommandData()函数中的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * needRefreshCache draws the cached albums. With a cache and no forceRefresh the method stops
     * there; for example (true, false) with a cache makes no request. A successful reply is saved
     * and drawn when it is non-null.
     */
    private void getHomeAlbumData(boolean needRefreshCache, boolean forceRefresh) {

        try {
            ArrayList<Album> doories_cache_list = (ArrayList<Album>) SAVE.readObjectFromFile(mContext, "HOME_ALBUM_DATA_CACHE");
            if (doories_cache_list != null && needRefreshCache) {
                // 有缓存时先用缓存初始化
                initAlbumModule(doories_cache_list);
            }

            if (doories_cache_list != null && !forceRefresh) {
                // 有缓存且不强制刷新时不再请求
                return;
            }

            if (homeAlbumSender != null) {
                homeAlbumSender.cancelSender();
            }
            homeAlbumSender = new HomeAlbumSender(mContext, mLatitude, mLongitude);
            homeAlbumSender.send(new BaseSend.CallBackObject() {
                @Override
                public void CallbackFunction(boolean isSuccess, final Object obj) {
                    if (isSuccess) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (homeAlbumInfos != null)
                                    homeAlbumInfos.clear();
                                homeAlbumInfos = (ArrayList<Album>) obj;
                                SAVE.saveObjectToFile(mContext, "HOME_ALBUM_DATA_CACHE", homeAlbumInfos);
                                if (homeAlbumInfos != null) {
                                    initAlbumModule(homeAlbumInfos);
                                } else {
                                    DdtLogUtil.e("getHomeAlbumData()函数中请求成功但无数据");
                                }
                            }
                        });
                    } else {
                        DdtLogUtil.e("getHomeAlbumData()的CallbackFunction()中，从服务器请求坐标数据请求接口错误");
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shown only when the GPS provider is off. "Cancel" swaps the dialog for an inline banner
     * whose button logs the click and opens location settings. "Go to settings" opens them
     * directly with request code 0.
     */
    private void initGpsLocate() {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog dlg = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).create();
            dlg.setTitle("当前位置无法获取");
            dlg.setMessage("建议您开启系统位置权限，请在系统设置里打开");
            dlg.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    location_fail_rl.setVisibility(View.VISIBLE);
                    location_fail_text.setText("开启GPS定位服务，发现身边景点美食");
                    location_fail_refresh_tv.setText("立即开启");
                    location_fail_refresh_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            AndroidUtil.setBasicStatistics(mContext, params);
                            params.put("pagecode", "10320664100");
                            params.put("pagetab", "ddt");
                            params.put("pagebu", "ddt_home");
                            params.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                            params.put("kwd", "立即开启");
                            params.put("blcity", "");
                            params.put("alcity", "");
                            CtripActionLogUtil.logTrace("o_ddt_home_locate_click", params);

                            DdtLogUtil.e("点击立即开启按钮埋点：" + params.toString());

                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 0); //此为设置完成后返回到获取界面
                        }
                    });
                }
            });
            dlg.setButton(AlertDialog.BUTTON_POSITIVE, "去设置", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //跳转GPS设置界面
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0); //此为设置完成后返回到获取界面
                }
            });
            dlg.show();
            // getButton returns the button only after show(), so the colour is set afterwards.
            dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF008CE6);
        }
    }

    /**
     * Both recommendation pages inflate the same layout, so the today and tomorrow fields are
     * found by the same ids in two separate trees. All card faces start hidden until data arrives.
     * The header starts from the cached city names and can be switched.
     */
    private void initView() {

        coupon_img_fl = (FrameLayout) mRootView.findViewById(R.id.coupon_img_fl);
        LinearLayout settings_icon_ll = (LinearLayout) mRootView.findViewById(R.id.settings_icon_ll);

        recommendTodayWhole = mInflater.inflate(R.layout.recommend_view_pager_item, null);
        recommendTomorrowWhole = mInflater.inflate(R.layout.recommend_view_pager_item, null);
        today_recommend_ll = (LinearLayout) recommendTodayWhole.findViewById(R.id.today_recommend_ll);
        tomorrow_recommend_ll = (LinearLayout) recommendTomorrowWhole.findViewById(R.id.today_recommend_ll);
        today_recommend_ll.setVisibility(View.GONE);
        tomorrow_recommend_ll.setVisibility(View.GONE);

        recommend_whole_ll = (LinearLayout) mRootView.findViewById(R.id.recommend_whole);

        recommend_1 = (RelativeLayout) recommendTodayWhole.findViewById(R.id.recommend_1);
        recommend_1_below = (RelativeLayout) recommendTodayWhole.findViewById(R.id.recommend_1_below);
        recommend_2 = (RelativeLayout) recommendTodayWhole.findViewById(R.id.recommend_2);
        recommend_2_below = (RelativeLayout) recommendTodayWhole.findViewById(R.id.recommend_2_below);
        tomorrow_recommend_1 = (RelativeLayout) recommendTomorrowWhole.findViewById(R.id.recommend_1);
        tomorrow_recommend_1_below = (RelativeLayout) recommendTomorrowWhole.findViewById(R.id.recommend_1_below);
        tomorrow_recommend_2 = (RelativeLayout) recommendTomorrowWhole.findViewById(R.id.recommend_2);
        tomorrow_recommend_2_below = (RelativeLayout) recommendTomorrowWhole.findViewById(R.id.recommend_2_below);

        recommend_1_sub1_more = (TextView) recommendTodayWhole.findViewById(R.id.recommend_1_sub1_more);
        recommend_2_sub1_more = (TextView) recommendTodayWhole.findViewById(R.id.recommend_2_sub1_more);

        tomorrow_recommend_1_sub1_more = (TextView) recommendTomorrowWhole.findViewById(R.id.recommend_1_sub1_more);
        tomorrow_recommend_2_sub1_more = (TextView) recommendTomorrowWhole.findViewById(R.id.recommend_2_sub1_more);


        // Cards stay GONE until initStrongRecommend2 and initRecommandAnimationStatusBefore show
        // the ones that have data.
        recommend_1.setVisibility(View.GONE);
        recommend_1_below.setVisibility(View.GONE);
        recommend_2.setVisibility(View.GONE);
        recommend_2_below.setVisibility(View.GONE);
        tomorrow_recommend_1.setVisibility(View.GONE);
        tomorrow_recommend_1_below.setVisibility(View.GONE);
        tomorrow_recommend_2.setVisibility(View.GONE);
        tomorrow_recommend_2_below.setVisibility(View.GONE);

        // The settings entry is hidden, though its handler is still wired: members open settings,
        // guests go to login with code 1000.
        settings_icon_ll.setVisibility(View.GONE);
        settings_icon_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CtripLoginManager.isMemberLogin()) {
                    Intent intent = new Intent(mContext, SettingsActivity.class); //“设置”页
                    startActivity(intent);
                } else {
                    CtripLoginModel.LoginModelBuilder builder = new CtripLoginModel.LoginModelBuilder(3);
                    builder.setShowMemberOrNot(false);
                    CtripLoginModel loginmodel = builder.creat();
                    CtripLoginManager.goLogin(loginmodel, mContext, 1000);
                }
            }
        });

        LinearLayout layout1 = (LinearLayout) mRootView.findViewById(R.id.location_and_recommand_ll);

        // Durations must be set before any flip starts; the delays in the first-time demo are
        // computed from the same value.
        today_animation0ForPage1.setDuration(mAnmationDuration);
        today_animation1ForPage1.setDuration(mAnmationDuration);
        today_animation0ForPage2.setDuration(mAnmationDuration);
        today_animation1ForPage2.setDuration(mAnmationDuration);

        tomorrow_animation0ForPage1.setDuration(mAnmationDuration);
        tomorrow_animation1ForPage1.setDuration(mAnmationDuration);
        tomorrow_animation0ForPage2.setDuration(mAnmationDuration);
        tomorrow_animation1ForPage2.setDuration(mAnmationDuration);

        location_rl = (RelativeLayout) mRootView.findViewById(R.id.location_rl);
        location_rl.setVisibility(View.GONE);

        arrow_down = (TextView) mRootView.findViewById(R.id.multi_destination_arrow);
        setIconfont(arrow_down);

        destinationChineseName = (TextView) mRootView.findViewById(R.id.place_name_cn);
        destinationEnglishName = (TextView) mRootView.findViewById(R.id.place_name_english);

        destinationLayout = (RelativeLayout) mRootView.findViewById(R.id.destination_layout);

        // The header text comes from the city saved by earlier destination choices.
        String currentCityName = SAVE.readStringFromFile(mContext, "CITY_CHINESE_NAME");
        String currentCityEnName = SAVE.readStringFromFile(mContext, "CITY_ENGLISH_NAME");
        setHeader(true, currentCityName, currentCityEnName);

        destinationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiDestinationUtils.click2showMultiDestinationDialog(LocalHomeFragment.this);
            }
        });

    }


    /**
     * Builds one share entry per channel. All seven share the same link and image and differ in
     * channel name and text, which embeds the cached city name. Any failure while building is
     * printed and nothing is shared.
     */
    private void initShare() {
        TextView local_share = (TextView) mRootView.findViewById(R.id.local_share);
        setIconfont(local_share);
        local_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String currentCityName = SAVE.readStringFromFile(mContext, "CITY_CHINESE_NAME");
                    JSONArray ja = new JSONArray();
                    String longUrl = "";
                    // The host depends on the environment string: "fat", "uat", or production for
                    // anything else.
                    if ("fat".equals(LocalConfig.GetAppEnv())) {
                        longUrl = "https://m.fat.travel-app.example/webapp/vacations/localtone/index";
                    } else if ("uat".equals(LocalConfig.GetAppEnv())) {
                        longUrl = "https://m.uat.travel-app.example/webapp/vacations/localtone/index";
                    } else {
                        longUrl = "https://m.travel-app.example/webapp/vacations/localtone/index";
                    }
                    // Without a cached city id a fixed fallback id is appended.
                    String currentCityID = SAVE.readStringFromFile(mContext, "CITY_ID");
                    if (!TextUtils.isEmpty(currentCityID)) {
                        longUrl += "?cityid=" + currentCityID;
                    } else {
                        longUrl += "?cityid=725";
                    }
                    String imgUrl = "";
                    // The image is the first product of the first album; a missing product throws
                    // inside the inner try and leaves the image URL empty.
                    if (homeAlbumInfos != null && homeAlbumInfos.size() > 0) {
                        try {
                            imgUrl = homeAlbumInfos.get(0).products.get(0).imgUrl;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    JSONObject jo = new JSONObject();
                    jo.put("linkUrl", longUrl);
                    jo.put("shareType", "WeixinFriend");
                    jo.put("title", "你们还在搜刮" + currentCityName + "攻略，我却用它变身高级玩家……");
                    jo.put("text", "最热酷玩、地道吃喝，痛快一手掌握！还要什么老司机，你就是" + currentCityName + "通！");
                    jo.put("imageUrl", imgUrl);
                    ja.put(jo);

                    jo = new JSONObject();
                    jo.put("linkUrl", longUrl);
                    jo.put("shareType", "WeixinCircle");
                    jo.put("title", "小白如何装成老司机？秒懂！上次去" + currentCityName + "，要是有它该多好。");
                    jo.put("text", "");
                    jo.put("imageUrl", imgUrl);
                    ja.put(jo);

                    jo = new JSONObject();
                    jo.put("linkUrl", longUrl);
                    jo.put("shareType", "QQ");
                    jo.put("title", "快要去" + currentCityName + "了，却还在为怎么玩发愁？快来见识一下我新发现的黑科技……");
                    jo.put("text", "");
                    jo.put("imageUrl", imgUrl);
                    ja.put(jo);

                    jo = new JSONObject();
                    jo.put("linkUrl", longUrl);
                    jo.put("shareType", "QQZone");
                    jo.put("title", "你以为不看攻略不做行程，有它就能秒变" + currentCityName + "老司机吗？");
                    jo.put("text", "告诉你，还真是！把它装在手心，" + currentCityName + "最热酷玩、地道吃喝，统统不叫事儿！");
                    jo.put("imageUrl", imgUrl);
                    ja.put(jo);

                    jo = new JSONObject();
                    jo.put("linkUrl", longUrl);
                    jo.put("shareType", "SMS");
                    jo.put("title", "快要去" + currentCityName + "了，却还在为怎么玩发愁？快来见识一下小伙伴们新发现的黑科技……");
                    jo.put("text", "");
                    jo.put("imageUrl", imgUrl);
                    ja.put(jo);

                    jo = new JSONObject();
                    jo.put("linkUrl", longUrl);
                    jo.put("shareType", "Email");
                    jo.put("title", "你以为不看攻略不做行程，有它就能秒变" + currentCityName + "老司机吗？ ");
                    jo.put("text", "告诉你，还真是！把它装在手心，" + currentCityName + "最热酷玩、地道吃喝，统统不叫事儿！");
                    jo.put("imageUrl", imgUrl);
                    ja.put(jo);

                    jo = new JSONObject();
                    jo.put("linkUrl", longUrl);
                    jo.put("shareType", "Copy");
                    jo.put("title", "快要去" + currentCityName + "了，却还在为怎么玩发愁？快来见识一下小伙伴们新发现的黑科技……");
                    jo.put("text", "");
                    jo.put("imageUrl", imgUrl);
                    ja.put(jo);

                    ShareUtil.homeCallCustomShare(ja, mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Pages of 8 navigation items. For 19 items: pagerNum = 2, remain = 3, so two full pages plus
     * a third adapter starting at page 2 with 3 items, three pages and three dots. An empty or
     * null list removes the grid.
     */
    private void initGrid8(final ArrayList<Navication> infos) {
        if (infos != null && infos.size() > 0) {
            initHomePageGuide();
            // Old pages are dropped before rebuilding.
            removeGrid8();
            int showSize = infos.size();
            final int pagerNum = showSize / 8;
            int remain = showSize - pagerNum * 8;
            int showPagerNum = pagerNum;
            RelativeLayout grid_8_rl = (RelativeLayout) mRootView.findViewById(R.id.grid_8_rl);
            grid_8_rl.setVisibility(View.VISIBLE);
            View view = null;
            GridView gridView = null;
            for (int i = 0; i < pagerNum; i++) {

                view = mInflater.inflate(R.layout.grid_8_gridview_layout, null);
                gridView = (GridView) view.findViewById(R.id.grid_8_gridview);

                // The adapter gets the whole list plus a page index and item count, so page i
                // shows items i*8 to i*8+count-1.
                gridView.setAdapter(new HomeGridEightAdapter(mContext, infos, i, 8));
                // Transparent selector, so touched cells show no highlight.
                gridView.setSelector(new ColorDrawable(0));
                mGrid8Views.add(gridView);
            }
            if (remain > 0) {
                showPagerNum++;
                view = mInflater.inflate(R.layout.grid_8_gridview_layout, null);
                gridView = (GridView) view.findViewById(R.id.grid_8_gridview);
                gridView.setAdapter(new HomeGridEightAdapter(mContext, infos, pagerNum, showSize - pagerNum * 8));
                gridView.setSelector(new ColorDrawable(0));
                mGrid8Views.add(gridView);
            }
            final ViewPager viewPager = (ViewPager) mRootView.findViewById(R.id.grid_viewpager);
            LinearLayout grid_dot_ll = (LinearLayout) mRootView.findViewById(R.id.grid_dot_ll);
            grid_dot_ll.removeAllViews();
            // With one page no dots are shown; with more, dot 0 starts selected.
            if (showPagerNum <= 1) {
                grid_dot_ll.setVisibility(View.GONE);
            } else if (showPagerNum > 1) {
                grid_dot_ll.setVisibility(View.VISIBLE);
                if (mGrid8DotViews != null) {
                    mGrid8DotViews.clear();
                }
                for (int j = 0; j < showPagerNum; j++) {
                    View dot = new View(mContext);
                    if (j == 0) {
                        dot.setBackgroundResource(R.drawable.grid_dot);
                    } else {
                        dot.setBackgroundResource(R.drawable.grid_dot_not_select);
                    }
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            AndroidUtil.dp2px(mContext, 5.77f), AndroidUtil.dp2px(mContext, 5.77f));
                    layoutParams.setMargins(AndroidUtil.dp2px(mContext, 4.8f), 0, AndroidUtil.dp2px(mContext, 4.8f), 0);
                    grid_dot_ll.addView(dot, layoutParams);
                    mGrid8DotViews.add(dot);
                }
            }
            final int finalShowPagerNum = showPagerNum;
            final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(final int position) {
                    // Highlights the dot at the selected index. 1500 ms later, if the pager is on
                    // screen, each item on that page not yet logged is logged once. For page 2 of
                    // 19 items the range is 16 to 18, since the last page ends at infos.size().
                    for (int i = 0; i < finalShowPagerNum; i++) {
                        if (i == position) {
                            mGrid8DotViews.get(i).setBackgroundResource(R.drawable.grid_dot);
                        } else {
                            mGrid8DotViews.get(i).setBackgroundResource(R.drawable.grid_dot_not_select);
                        }
                    }
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Rect scrollBounds = new Rect();
                                scrollView.getHitRect(scrollBounds);
                                if (viewPager.getLocalVisibleRect(scrollBounds)) {
                                    int startIndex = position * 8;
                                    int endIndex;
                                    if (position + 1 < finalShowPagerNum) {
                                        endIndex = startIndex + 8;
                                    } else {
                                        endIndex = infos.size();
                                    }
                                    if (infos.size() > 0) {
                                        for (int i = startIndex; i < endIndex; i++) {
                                            if (!infos.get(i).isHasExposure()) {
                                                String name = infos.get(i).getNavicationName();
                                                Map<String, Object> map = new HashMap<>();
                                                AndroidUtil.setBasicStatistics(mContext, map);
                                                map.put("pagecode", "10320664100");
                                                map.put("pagetab", "ddt");
                                                map.put("pagebu", "ddt_home");
                                                map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                                                map.put("kwd", name);
                                                map.put("pos", i + 1);
                                                CtripActionLogUtil.logTrace("o_ddt_home_entry_expo", map);
                                                infos.get(i).setHasExposure(true);
                                                DdtLogUtil.e("8宫格曝光：kwd：" + name + "，pos：" + (i + 1));
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1500);


                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            };
            // Old pages are removed and listeners cleared before the new adapter, so only the
            // listener for the current list stays attached.
            viewPager.removeAllViews();
            viewPager.setAdapter(new HomeGridPagerAdapter(mContext, mGrid8Views));
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(pageChangeListener);
            // The first page is checked for exposure after 1500 ms, covering the first min(size,
            // 8) items. isHasExposure keeps each item to one log.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Rect scrollBounds = new Rect();
                        scrollView.getHitRect(scrollBounds);
                        if (viewPager.getLocalVisibleRect(scrollBounds)) {
                            int size = infos.size();
                            if (size >= 8) {
                                size = 8;
                            }
                            if (size != 0) {
                                for (int i = 0; i < size; i++) {
                                    if (!infos.get(i).isHasExposure()) {
                                        String name = infos.get(i).getNavicationName();
                                        Map<String, Object> map = new HashMap<>();
                                        AndroidUtil.setBasicStatistics(mContext, map);
                                        map.put("pagecode", "10320664100");
                                        map.put("pagetab", "ddt");
                                        map.put("pagebu", "ddt_home");
                                        map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                                        map.put("kwd", name);
                                        map.put("pos", i + 1);
                                        CtripActionLogUtil.logTrace("o_ddt_home_entry_expo", map);
                                        infos.get(i).setHasExposure(true);
                                        DdtLogUtil.e("8宫格曝光：kwd：" + name + "，pos：" + (i + 1));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1500);

        } else {
            removeGrid8();
        }
    }


    /**
     * Hides the grid area and drops the page views; the dots are rebuilt by initGrid8.
     */
    private void removeGrid8() {
        RelativeLayout grid_8_rl = (RelativeLayout) mRootView.findViewById(R.id.grid_8_rl);
        grid_8_rl.setVisibility(View.GONE);
        if (mGrid8Views != null) {
            mGrid8Views.clear();
        }
    }


    /**
     * Rebuilds both recommendation pages. Exposure flags are reset so each card logs again for
     * this data. The ViewPager holds only pages that have cards, so with only tomorrow cards the
     * tomorrow page sits at index 0. The head switch, face reset, click config and first-time demo
     * then run in that order, and the demo replaces the click config's listeners when it is armed.
     */
    private void initStrongRecommend2(ArrayList<Topic> data) {
        if (data != null && data.size() > 0) {
            recommend_whole_ll.setVisibility(View.VISIBLE);
            today_recommand_card_1_has_exposured = false;
            today_recommand_card_2_has_exposured = false;
            tomorrow_recommand_card_1_has_exposured = false;
            tomorrow_recommand_card_2_has_exposured = false;
            LinearLayout recommend_whole = (LinearLayout) mRootView.findViewById(R.id.recommend_whole);
            recommend_whole.setVisibility(View.VISIBLE);

            TextView today_recommend_left_arrow = (TextView) mRootView.findViewById(R.id.today_recommend_left_arrow);
            setIconfont(today_recommend_left_arrow);
            TextView tomorrow_recommend_right_arrow = (TextView) mRootView.findViewById(R.id.tomorrow_recommend_right_arrow);
            setIconfont(tomorrow_recommend_right_arrow);

            TextView recommend_1_sub1_right_arrow = (TextView) recommendTodayWhole.findViewById(R.id.recommend_1_sub1_right_arrow);
            setIconfont(recommend_1_sub1_right_arrow);
            TextView recommend_2_sub1_right_arrow = (TextView) recommendTodayWhole.findViewById(R.id.recommend_2_sub1_right_arrow);
            setIconfont(recommend_2_sub1_right_arrow);

            TextView tomorrow_recommend_1_sub1_right_arrow = (TextView) recommendTomorrowWhole.findViewById(R.id.recommend_1_sub1_right_arrow);
            setIconfont(tomorrow_recommend_1_sub1_right_arrow);
            TextView tomorrow_recommend_2_sub1_right_arrow = (TextView) recommendTomorrowWhole.findViewById(R.id.recommend_2_sub1_right_arrow);
            setIconfont(tomorrow_recommend_2_sub1_right_arrow);

            recommend_viewpager = (ViewPager) mRootView.findViewById(R.id.recommend_whole_viewpager);

            // These compute todayRecommandNum and tomorrowRecommandNum, which the page list below
            // depends on.
            constructViewToday();
            constructViewTomorrow();

            mViews.clear();
            if (todayRecommandNum >= 1) {
                mViews.add(recommendTodayWhole);
            }
            if(tomorrowRecommandNum >= 1 ){
                mViews.add(recommendTomorrowWhole);
            }

            recommendAdapter = new PagerAdapter() {

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView(mViews.get(position));
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View v = mViews.get(position);
                    container.addView(v);
                    return v;
                }

                @Override
                public int getCount() {
                    return mViews.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            };
            recommend_viewpager.setAdapter(recommendAdapter);
            recommend_viewpager.setCurrentItem(0);
            // Page 0 puts today's header first; page 1 puts tomorrow's first and logs tomorrow
            // card exposure.
            recommend_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    if (i == 0) {
                        ClickSwitchRecommandHead(true);
                    } else if (i == 1) {
                        ClickSwitchRecommandHead(false);
                        tomorrowCardExposured();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            initRecommandHeadClickSwitch();
            initRecommandAnimationStatusBefore();
            initClickAnimationConfig();
            initStrongRecommendFirstTimeAnimation();
        } else {
            recommend_whole_ll.setVisibility(View.GONE);
        }
    }


    /**
     * Counts topics in homeRecommandInfos with mode "1"; the first becomes card 1 and the second
     * card 2. For modes [2, 1, 2, 1] today has 2 cards built from indexes 1 and 3, and tomorrow
     * from indexes 0 and 2.
     */
    private void constructViewToday() {
        todayRecommandNum = 0;
        for(int i=0;i<homeRecommandInfos.size();i++){
            if("1".equals(homeRecommandInfos.get(i).getRecommendMode())){
                todayRecommandNum++;
            }
        }
        today_recommend_ll.setVisibility(View.GONE);
        if (todayRecommandNum >= 1) {
            today_recommend_ll.setVisibility(View.VISIBLE);
            Topic recommand_1_Info = new Topic();
            for (int j = 0; j < homeRecommandInfos.size(); j++) {
                if("1".equals(homeRecommandInfos.get(j).getRecommendMode())){
                    recommand_1_Info = homeRecommandInfos.get(j);
                    break;
                }
            }
            today_card_1_info = recommand_1_Info;
            initTodayStrongRecommend_1_front(recommand_1_Info);
            initTodayStrongRecommend_1_reverse_side(recommand_1_Info);
        }
        if (todayRecommandNum >= 2) {
            int flag=0;
            Topic recommand_2_Info = new Topic();
            for (int i = 0; i < homeRecommandInfos.size(); i++) {

                if("1".equals(homeRecommandInfos.get(i).getRecommendMode())){
                    flag++;
                }
                // flag reaches 2 only on the second mode-"1" topic, so the check picks exactly
                // that item.
                if(flag == 2){
                    recommand_2_Info = homeRecommandInfos.get(i);
                    break;
                }
            }
            today_card_2_info = recommand_2_Info;
            initTodayStrongRecommend_2_front(recommand_2_Info);
            initTodayStrongRecommend_2_reverse_side(recommand_2_Info);
        }
    }


    /**
     * Same selection as constructViewToday, for mode "2" topics.
     */
    private void constructViewTomorrow(){
        tomorrowRecommandNum = 0;
        for(int i=0;i<homeRecommandInfos.size();i++){
            if("2".equals(homeRecommandInfos.get(i).getRecommendMode())){
                tomorrowRecommandNum++;
            }
        }
        tomorrow_recommend_ll.setVisibility(View.GONE);
        if (tomorrowRecommandNum >= 1) {
            tomorrow_recommend_ll.setVisibility(View.VISIBLE);
            Topic recommand_1_Info = new Topic();
            for (int j = 0; j < homeRecommandInfos.size(); j++) {
                if("2".equals(homeRecommandInfos.get(j).getRecommendMode())){
                    recommand_1_Info = homeRecommandInfos.get(j);
                    break;
                }
            }
            tomorrow_card_1_info = recommand_1_Info;
            initTomorrowStrongRecommend_1_front(recommand_1_Info);
            initTomorrowStrongRecommend_1_reverse_side(recommand_1_Info);
        }
        if (tomorrowRecommandNum >= 2) {
            int flag=0;
            Topic recommand_2_Info = new Topic();
            for (int i = 0; i < homeRecommandInfos.size(); i++) {

                if("2".equals(homeRecommandInfos.get(i).getRecommendMode())){
                    flag++;
                }
                if(flag == 2){
                    recommand_2_Info = homeRecommandInfos.get(i);
                    break;
                }
            }
            tomorrow_card_2_info = recommand_2_Info;
            initTomorrowStrongRecommend_2_front(recommand_2_Info);
            initTomorrowStrongRecommend_2_reverse_side(recommand_2_Info);
        }
    }



    //初始化点击切换推荐
    private void initRecommandHeadClickSwitch() {
        // Today starts as the active header, so only tomorrow's is clickable. The tomorrow header
        // switches pages only when tomorrow has cards, but always logs the click and attempts
        // exposure.
        today_recommend_rl = (RelativeLayout) mRootView.findViewById(R.id.today_recommend);
        tomorrow_recommend_rl = (RelativeLayout) mRootView.findViewById(R.id.tomorrow_recommend_rl);
        today_recommend_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recommend_viewpager.setCurrentItem(0);
                ClickSwitchRecommandHead(true);
                Map<String, Object> map = new HashMap<String, Object>();
                AndroidUtil.setBasicStatistics(mContext, map);
                map.put("pagecode", "10320664100");
                map.put("pagetab", "ddt");
                map.put("pagebu", "ddt_home");
                map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                map.put("tab", "今日推荐");
                map.put("type", "");
                map.put("kwd", "");
                map.put("pos", "");
                CtripActionLogUtil.logTrace("o_ddt_home_rec_click", map);
                DdtLogUtil.e("今日推荐头部点击埋点");
            }
        });
        tomorrow_recommend_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tomorrowRecommandNum >= 1){
                    recommend_viewpager.setCurrentItem(1);
                    ClickSwitchRecommandHead(false);
                }
                tomorrowCardExposured();
                Map<String, Object> map = new HashMap<String, Object>();
                AndroidUtil.setBasicStatistics(mContext, map);
                map.put("pagecode", "10320664100");
                map.put("pagetab", "ddt");
                map.put("pagebu", "ddt_home");
                map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                map.put("tab", "明日推荐");
                map.put("type", "");
                map.put("kwd", "");
                map.put("pos", "");
                CtripActionLogUtil.logTrace("o_ddt_home_rec_click", map);
                DdtLogUtil.e("明日推荐头部点击埋点");
            }
        });
        today_recommend_rl.setClickable(false);
        tomorrow_recommend_rl.setClickable(true);
    }


    /**
     * Logs each tomorrow card at most once per data load. The flag is set before the delayed
     * check, so a card not on screen after 1500 ms is not tried again until initStrongRecommend2
     * resets the flags.
     */
    private void tomorrowCardExposured() {
        if (tomorrowRecommandNum >= 1 && !tomorrow_recommand_card_1_has_exposured) {
            tomorrow_recommand_card_1_has_exposured = true;
            scrollView.postDelayed(new Runnable() {
                public void run() {
                    try {
                        Rect scrollBounds = new Rect();
                        scrollView.getHitRect(scrollBounds);
                        // 判断卡片已经过曝光条件，则曝光
                        if (tomorrow_recommend_1.getLocalVisibleRect(scrollBounds)) {

                            Map<String, Object> map = new HashMap<String, Object>();
                            AndroidUtil.setBasicStatistics(mContext, map);
                            map.put("pagecode", "10320664100");
                            map.put("pagetab", "ddt");
                            map.put("pagebu", "ddt_home");
                            map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                            map.put("tab", "明日推荐");
                            String type = "";
                            if ("1".equals(tomorrow_card_1_info.getType())) {
                                type = "娱乐";
                            }
                            else if ("2".equals(tomorrow_card_1_info.getType())) {
                                type = "美食";
                            }
                            map.put("type", type);
                            map.put("kwd", "" + tomorrow_card_1_show_tags.toString());
                            map.put("pos", 1);
                            CtripActionLogUtil.logTrace("o_ddt_home_rec_expo", map);

                            DdtLogUtil.e("明日推荐卡片1曝光：" + map.toString());
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1500);
        }
        if (tomorrowRecommandNum >= 2 && !tomorrow_recommand_card_2_has_exposured) {
            tomorrow_recommand_card_2_has_exposured = true;
            scrollView.postDelayed(new Runnable() {
                public void run() {
                    try {
                        Rect scrollBounds = new Rect();
                        scrollView.getHitRect(scrollBounds);
                        // 判断卡片已经过曝光条件，则曝光
                        if (tomorrow_recommend_2.getLocalVisibleRect(scrollBounds)) {

                            Map<String, Object> map = new HashMap<String, Object>();
                            AndroidUtil.setBasicStatistics(mContext, map);
                            map.put("pagecode", "10320664100");
                            map.put("pagetab", "ddt");
                            map.put("pagebu", "ddt_home");
                            map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                            map.put("tab", "明日推荐");
                            String type = "";
                            if ("1".equals(tomorrow_card_2_info.getType())) {
                                type = "娱乐";
                            }
                            else if ("2".equals(tomorrow_card_2_info.getType())) {
                                type = "美食";
                            }
                            map.put("type", type);
                            map.put("kwd", "" + tomorrow_card_2_show_tags.toString());
                            map.put("pos", 2);
                            CtripActionLogUtil.logTrace("o_ddt_home_rec_expo", map);

                            DdtLogUtil.e("明日推荐卡片2曝光" + map.toString());
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1500);
        }
    }


    /**
     * switch the recommand header between today and tomorrow
     * @param isToday true to make today the main header
     */
    private void ClickSwitchRecommandHead(boolean isToday) {
        RelativeLayout today_recommend = (RelativeLayout)mRootView.findViewById(R.id.today_recommend);
        RelativeLayout tomorrow_recommend_rl = (RelativeLayout)mRootView.findViewById(R.id.tomorrow_recommend_rl);

        TextView today_recommend_left_arrow = (TextView)mRootView.findViewById(R.id.today_recommend_left_arrow);
        TextView today_recommend_txt = (TextView)mRootView.findViewById(R.id.today_recommend_txt);

        RelativeLayout today_weather_rl = (RelativeLayout)mRootView.findViewById(R.id.today_weather_rl);
        RelativeLayout tomorrow_weather_rl = (RelativeLayout)mRootView.findViewById(R.id.tomorrow_weather_rl);

        TextView tomorrow_recommend_txt = (TextView)mRootView.findViewById(R.id.tomorrow_recommend_txt);
        TextView tomorrow_recommend_right_arrow = (TextView)mRootView.findViewById(R.id.tomorrow_recommend_right_arrow);

        // The active header gets 18 size dark text and loses its arrow; the other gets 11.33 size
        // grey text and shows its arrow. Clickability follows, so the active header cannot be
        // tapped again.
        if (isToday) {
            //点击今日推荐时
            today_recommend_left_arrow.setVisibility(View.GONE);// 主显示
            today_recommend_txt.setTextSize(18f);
            today_recommend_txt.setTextColor(0xff333333);
            tomorrow_recommend_right_arrow.setVisibility(View.VISIBLE);// 箭头显示
            tomorrow_recommend_txt.setTextSize(11.33f);// 次显示
            tomorrow_recommend_txt.setTextColor(0xff999999);
            //天气DOM切换为今天的
            if (isWeatherDataGetedFlag) {
                today_weather_rl.setVisibility(View.VISIBLE);
                tomorrow_weather_rl.setVisibility(View.GONE);
            }
            //整体Title点击切换
            today_recommend.setClickable(false);
            tomorrow_recommend_rl.setClickable(true);
        }
        else {
            //点击明天推荐tag，设置今天推荐为次要
            today_recommend_left_arrow.setVisibility(View.VISIBLE);
            today_recommend_txt.setTextSize(11.33f);
            today_recommend_txt.setTextColor(0xff999999);
            tomorrow_recommend_right_arrow.setVisibility(View.GONE);
            tomorrow_recommend_txt.setTextSize(18f);
            tomorrow_recommend_txt.setTextColor(0xff333333);
            //天气DOM切换为明天的
            if (isWeatherDataGetedFlag) {
                today_weather_rl.setVisibility(View.GONE);
                tomorrow_weather_rl.setVisibility(View.VISIBLE);
            }
            today_recommend.setClickable(true);
            tomorrow_recommend_rl.setClickable(false);
        }
    }


    //重置4个叭之后的动画状态
    private void initRecommandAnimationStatusBefore() {
        //先全部重置成隐藏
        recommend_1.setVisibility(View.GONE);
        recommend_2.setVisibility(View.GONE);
        recommend_1_below.setVisibility(View.GONE);
        recommend_2_below.setVisibility(View.GONE);
        tomorrow_recommend_1.setVisibility(View.GONE);
        tomorrow_recommend_2.setVisibility(View.GONE);
        tomorrow_recommend_1_below.setVisibility(View.GONE);
        tomorrow_recommend_2_below.setVisibility(View.GONE);
        //之后再显示有的卡片
        if (todayRecommandNum >= 1) {
            recommend_1.setVisibility(View.VISIBLE);
        }
        if (todayRecommandNum >= 2) {
            recommend_2.setVisibility(View.VISIBLE);
        }
        if (tomorrowRecommandNum >= 1) {
            tomorrow_recommend_1.setVisibility(View.VISIBLE);
        }
        if (tomorrowRecommandNum >= 2) {
            tomorrow_recommend_2.setVisibility(View.VISIBLE);
        }

        // Drops animations still attached, so a stale flip cannot run on freshly reset faces.
        recommend_1.setAnimation(null);
        recommend_1_below.setAnimation(null);
        recommend_2.setAnimation(null);
        recommend_2_below.setAnimation(null);
        tomorrow_recommend_1.setAnimation(null);
        tomorrow_recommend_1_below.setAnimation(null);
        tomorrow_recommend_2.setAnimation(null);
        tomorrow_recommend_2_below.setAnimation(null);

        // Every face is clickable after a reset; the demo and click config then narrow this.
        recommend_1.setClickable(true);
        recommend_1_below.setClickable(true);
        recommend_2.setClickable(true);
        recommend_2_below.setClickable(true);
        tomorrow_recommend_1.setClickable(true);
        tomorrow_recommend_1_below.setClickable(true);
        tomorrow_recommend_2.setClickable(true);
        tomorrow_recommend_2_below.setClickable(true);
    }


    /**
     * kwd is the clicked element: a tag name, "card", "more" or "change". The type label follows
     * today_card_1_info, and unknown types give "".
     */
    private void clickTodayCard1Maidian(String clickElement) {
        Map<String, Object> map = new HashMap<String, Object>();
        AndroidUtil.setBasicStatistics(mContext, map);
        map.put("pagecode", "10320664100");
        map.put("pagetab", "ddt");
        map.put("pagebu", "ddt_home");
        map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
        map.put("tab", "今日推荐");

        String type = "";
        if ("1".equals(today_card_1_info.getType())) {
            type = "娱乐";
        }
        else if ("2".equals(today_card_1_info.getType())) {
            type = "美食";
        }
        map.put("type", type);

        map.put("kwd", clickElement);
        map.put("pos", 1);
        CtripActionLogUtil.logTrace("o_ddt_home_rec_click", map);

        DdtLogUtil.e("点击今日推荐卡片1的“" + clickElement + "”");
    }


    private void clickTodayCard2Maidian(String clickElement) {
        Map<String, Object> map = new HashMap<String, Object>();
        AndroidUtil.setBasicStatistics(mContext, map);
        map.put("pagecode", "10320664100");
        map.put("pagetab", "ddt");
        map.put("pagebu", "ddt_home");
        map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
        map.put("tab", "今日推荐");
        String type = "";
        if ("1".equals(today_card_2_info.getType())) {
            type = "娱乐";
        }
        else if ("2".equals(today_card_2_info.getType())) {
            type = "美食";
        }
        map.put("type", type);
        map.put("kwd", clickElement);
        map.put("pos", 2);
        CtripActionLogUtil.logTrace("o_ddt_home_rec_click", map);

        DdtLogUtil.e("点击今日推荐卡片2的“" + clickElement + "”");
    }


    private void clickTomorrowCard1Maidian(String clickElement) {
        Map<String, Object> map = new HashMap<String, Object>();
        AndroidUtil.setBasicStatistics(mContext, map);
        map.put("pagecode", "10320664100");
        map.put("pagetab", "ddt");
        map.put("pagebu", "ddt_home");
        map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
        map.put("tab", "明日推荐");
        String type="";
        if ("1".equals(tomorrow_card_1_info.getType())) {
            type = "娱乐";
        }
        else if ("2".equals(tomorrow_card_1_info.getType())) {
            type = "美食";
        }
        map.put("type", type);
        map.put("kwd", clickElement);
        map.put("pos", 1);
        CtripActionLogUtil.logTrace("o_ddt_home_rec_click", map);

        DdtLogUtil.e("点击明日推荐卡片1的“" + clickElement + "”");
    }


    private void clickTomorrowCard2Maidian(String clickElement) {
        Map<String, Object> map = new HashMap<String, Object>();
        AndroidUtil.setBasicStatistics(mContext, map);
        map.put("pagecode", "10320664100");
        map.put("pagetab", "ddt");
        map.put("pagebu", "ddt_home");
        map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
        map.put("tab", "明日推荐");
        String type = "";
        if ("1".equals(tomorrow_card_2_info.getType())) {
            type = "娱乐";
        }
        else if ("2".equals(tomorrow_card_2_info.getType())) {
            type = "美食";
        }
        map.put("type", type);
        map.put("kwd", clickElement);
        map.put("pos", 2);
        CtripActionLogUtil.logTrace("o_ddt_home_rec_click", map);

        DdtLogUtil.e("点击明日推荐卡片2的“" + clickElement + "”");
    }


    /**
     * assistance to manager the recommand click animate
     */
    private void initClickAnimationConfig() {

        //卡片点击事件
        recommend_1.clearAnimation();
        recommend_2.clearAnimation();
        tomorrow_recommend_1.clearAnimation();
        tomorrow_recommend_2.clearAnimation();

        // Clears running flips, then installs the normal flip handlers. Each shrink animation's
        // end swaps whichever face is visible and grows the other, so the same animation flips
        // front to back and back to front. Tapping a front or its "more" link flips it; no click
        // handler is set on back faces here.
        today_animation0ForPage1.setAnimationListener(new ScaleAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if(recommend_1.getVisibility() == View.VISIBLE){
                    recommend_1.setAnimation(null);
                    recommend_1.setVisibility(View.GONE);
                    recommend_1_below.setVisibility(View.VISIBLE);
                    recommend_1_below.startAnimation(today_animation1ForPage1);
                }else{
                    recommend_1_below.setAnimation(null);
                    recommend_1.setVisibility(View.VISIBLE);
                    recommend_1_below.setVisibility(View.GONE);
                    recommend_1.startAnimation(today_animation1ForPage1);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        recommend_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toady_recommand_card_1_reverse();
                clickTodayCard1Maidian("卡片");
            }
        });

        recommend_1_sub1_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toady_recommand_card_1_reverse();
                clickTodayCard1Maidian("更多");
            }
        });

        today_animation0ForPage2.setAnimationListener(new ScaleAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if(recommend_2.getVisibility() == View.VISIBLE){
                    recommend_2.setAnimation(null);
                    recommend_2.setVisibility(View.GONE);
                    recommend_2_below.setVisibility(View.VISIBLE);
                    recommend_2_below.startAnimation(today_animation1ForPage2);
                }else{
                    recommend_2_below.setAnimation(null);
                    recommend_2.setVisibility(View.VISIBLE);
                    recommend_2_below.setVisibility(View.GONE);
                    recommend_2.startAnimation(today_animation1ForPage2);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        recommend_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toady_recommand_card_2_reverse();
                clickTodayCard2Maidian("卡片");
            }
        });
        recommend_2_sub1_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toady_recommand_card_2_reverse();
                clickTodayCard2Maidian("更多");
            }
        });

        tomorrow_animation0ForPage1.setAnimationListener(new ScaleAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if(tomorrow_recommend_1.getVisibility() == View.VISIBLE){
                    tomorrow_recommend_1.setAnimation(null);
                    tomorrow_recommend_1.setVisibility(View.GONE);
                    tomorrow_recommend_1_below.setVisibility(View.VISIBLE);
                    tomorrow_recommend_1_below.startAnimation(tomorrow_animation1ForPage1);
                }else{
                    tomorrow_recommend_1_below.setAnimation(null);
                    tomorrow_recommend_1.setVisibility(View.VISIBLE);
                    tomorrow_recommend_1_below.setVisibility(View.GONE);
                    tomorrow_recommend_1.startAnimation(tomorrow_animation1ForPage1);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        tomorrow_recommend_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tomorrow_recommand_card_1_reverse();
                clickTomorrowCard1Maidian("卡片");
            }
        });

        tomorrow_recommend_1_sub1_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tomorrow_recommand_card_1_reverse();
                clickTomorrowCard1Maidian("更多");
            }
        });

        tomorrow_animation0ForPage2.setAnimationListener(new ScaleAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if(tomorrow_recommend_2.getVisibility() == View.VISIBLE){
                    tomorrow_recommend_2.setAnimation(null);
                    tomorrow_recommend_2.setVisibility(View.GONE);
                    tomorrow_recommend_2_below.setVisibility(View.VISIBLE);
                    tomorrow_recommend_2_below.startAnimation(tomorrow_animation1ForPage2);
                }else{
                    tomorrow_recommend_2_below.setAnimation(null);
                    tomorrow_recommend_2.setVisibility(View.VISIBLE);
                    tomorrow_recommend_2_below.setVisibility(View.GONE);
                    tomorrow_recommend_2.startAnimation(tomorrow_animation1ForPage2);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        tomorrow_recommend_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tomorrow_recommand_card_2_reverse();
                clickTomorrowCard2Maidian("卡片");
            }
        });

        tomorrow_recommend_2_sub1_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tomorrow_recommand_card_2_reverse();
                clickTomorrowCard2Maidian("更多");
            }
        });
    }


    /**
     * Flips card 1 to its back. If card 2's back is showing it is flipped back, so at most one
     * card per page shows its back. Then card 1's back tags are logged.
     */
    private void toady_recommand_card_1_reverse() {
        recommend_1.startAnimation(today_animation0ForPage1);
        recommend_1.setClickable(false);
        recommend_1_below.setClickable(true);
        // Card 2 is collapsed only if its back is visible; starting the shrink on a hidden back
        // face would be swapped by the listener into a wrong state.
        if (recommend_2_below.getVisibility() == View.VISIBLE) {
            recommend_2_below.startAnimation(today_animation0ForPage2);
            recommend_2_below.setClickable(false);
            recommend_2.setClickable(true);
        }
        //反面曝光
        today_1_reverse_exposure();
    }


    private void toady_recommand_card_2_reverse() {
        recommend_2.startAnimation(today_animation0ForPage2);
        recommend_2.setClickable(false);
        recommend_2_below.setClickable(true);
        if (recommend_1_below.getVisibility() == View.VISIBLE) {
            recommend_1_below.startAnimation(today_animation0ForPage1);
            recommend_1_below.setClickable(false);
            recommend_1.setClickable(true);
        }
        today_2_reverse_exposure();
    }


    private void tomorrow_recommand_card_1_reverse() {
        tomorrow_recommend_1.startAnimation(tomorrow_animation0ForPage1);
        tomorrow_recommend_1.setClickable(false);
        tomorrow_recommend_1_below.setClickable(true);
        if (tomorrow_recommend_2_below.getVisibility() == View.VISIBLE) {
            tomorrow_recommend_2_below.startAnimation(tomorrow_animation0ForPage2);
            tomorrow_recommend_2_below.setClickable(false);
            tomorrow_recommend_2.setClickable(true);
        }
        tomorrow_1_reverse_exposure();
    }


    private void tomorrow_recommand_card_2_reverse() {
        tomorrow_recommend_2.startAnimation(tomorrow_animation0ForPage2);
        tomorrow_recommend_2.setClickable(false);
        tomorrow_recommend_2_below.setClickable(true);
        if (tomorrow_recommend_1_below.getVisibility() == View.VISIBLE) {
            tomorrow_recommend_1_below.startAnimation(tomorrow_animation0ForPage1);
            tomorrow_recommend_1_below.setClickable(false);
            tomorrow_recommend_1.setClickable(true);
        }
        tomorrow_2_reverse_exposure();
    }


    /**
     * Runs only when reverseTags1 holds unlogged tags. After 1500 ms, if the back face is visible,
     * they are logged and cleared; if not, they stay for the next flip or "change" click.
     */
    private void today_1_reverse_exposure() {
        if (reverseTags1.size() > 0) {
            //获取曝光用的相关参数
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Rect scrollBounds = new Rect();
                        scrollView.getHitRect(scrollBounds);
                        if (recommend_1_below.getLocalVisibleRect(scrollBounds)) {
                            Map<String, Object> map = new HashMap<>();
                            AndroidUtil.setBasicStatistics(mContext, map);
                            map.put("pagecode", "10320664100");
                            map.put("pagetab", "ddt");
                            map.put("pagebu", "ddt_home");
                            map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                            map.put("tab", "今日推荐");
                            String type = "";
                            if ("1".equals(today_card_1_info.getType())) {
                                type = "娱乐";
                            } else if ("2".equals(today_card_1_info.getType())) {
                                type = "美食";
                            }
                            map.put("type", type);
                            map.put("kwd", reverseTags1.toString());
                            map.put("pos", 1);
                            CtripActionLogUtil.logTrace("o_ddt_home_rec_expo", map);
                            DdtLogUtil.e("今日推荐卡片1反面标签曝光：" + map.toString());
                            reverseTags1.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1500);

        }
    }


    private void today_2_reverse_exposure() {
        if (reverseTags2.size() > 0) {
            //获取曝光用的相关参数
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Rect scrollBounds = new Rect();
                        scrollView.getHitRect(scrollBounds);
                        if (recommend_2_below.getLocalVisibleRect(scrollBounds)) {
                            Map<String, Object> map = new HashMap<>();
                            AndroidUtil.setBasicStatistics(mContext, map);
                            map.put("pagecode", "10320664100");
                            map.put("pagetab", "ddt");
                            map.put("pagebu", "ddt_home");
                            map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                            map.put("tab", "今日推荐");
                            String type = "";
                            if ("1".equals(today_card_2_info.getType())) {
                                type = "娱乐";
                            } else if ("2".equals(today_card_2_info.getType())) {
                                type = "美食";
                            }
                            map.put("type", type);
                            map.put("kwd", reverseTags2.toString());
                            map.put("pos", 2);
                            CtripActionLogUtil.logTrace("o_ddt_home_rec_expo", map);
                            DdtLogUtil.e("今日推荐卡片2反面标签曝光：" + map.toString());
                            reverseTags2.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1500);

        }
    }


    private void tomorrow_1_reverse_exposure() {
        if (reverseTags3.size() > 0) {
            //获取曝光用的相关参数
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Rect scrollBounds = new Rect();
                        scrollView.getHitRect(scrollBounds);
                        if (tomorrow_recommend_1_below.getLocalVisibleRect(scrollBounds)) {
                            Map<String, Object> map = new HashMap<>();
                            AndroidUtil.setBasicStatistics(mContext, map);
                            map.put("pagecode", "10320664100");
                            map.put("pagetab", "ddt");
                            map.put("pagebu", "ddt_home");
                            map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                            map.put("tab", "明日推荐");
                            String type = "";
                            if ("1".equals(tomorrow_card_1_info.getType())) {
                                type = "娱乐";
                            } else if ("2".equals(tomorrow_card_1_info.getType())) {
                                type = "美食";
                            }
                            map.put("type", type);
                            map.put("kwd", reverseTags3.toString());
                            map.put("pos", 1);
                            CtripActionLogUtil.logTrace("o_ddt_home_rec_expo", map);
                            DdtLogUtil.e("明日推荐卡片1反面标签曝光：" + map.toString());
                            reverseTags3.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1500);

        }
    }


    private void tomorrow_2_reverse_exposure() {
        if (reverseTags4.size() > 0) {
            //获取曝光用的相关参数
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Rect scrollBounds = new Rect();
                        scrollView.getHitRect(scrollBounds);
                        if (tomorrow_recommend_2_below.getLocalVisibleRect(scrollBounds)) {
                            Map<String, Object> map = new HashMap<>();
                            AndroidUtil.setBasicStatistics(mContext, map);
                            map.put("pagecode", "10320664100");
                            map.put("pagetab", "ddt");
                            map.put("pagebu", "ddt_home");
                            map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                            map.put("tab", "明日推荐");
                            String type = "";
                            if ("1".equals(tomorrow_card_2_info.getType())) {
                                type = "娱乐";
                            } else if ("2".equals(tomorrow_card_2_info.getType())) {
                                type = "美食";
                            }
                            map.put("type", type);
                            map.put("kwd", reverseTags4.toString());
                            map.put("pos", 2);
                            CtripActionLogUtil.logTrace("o_ddt_home_rec_expo", map);
                            DdtLogUtil.e("明日推荐卡片2反面标签曝光：" + map.toString());
                            reverseTags4.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1500);
        }
    }


    /**
     * Installs the demo versions of today's listeners. All four faces are unclickable during the
     * demo. After each swap a check runs duration + 50 ms later: if the demo is still armed, the
     * back is showing and the shrink has ended, the card is flipped back to its front. The second
     * card's return clears the demo flag.
     */
    private void initFirstTimeAnimationConfig() {
        recommend_1.setClickable(false);
        recommend_1_below.setClickable(false);
        recommend_2.setClickable(false);
        recommend_2_below.setClickable(false);
        today_animation0ForPage1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (recommend_1.getVisibility() == View.VISIBLE) {
                    recommend_1.setAnimation(null);
                    recommend_1.setVisibility(View.GONE);
                    recommend_1_below.setVisibility(View.VISIBLE);
                    recommend_1_below.startAnimation(today_animation1ForPage1);
                } else {
                    recommend_1_below.setAnimation(null);
                    recommend_1.setVisibility(View.VISIBLE);
                    recommend_1_below.setVisibility(View.GONE);
                    recommend_1.startAnimation(today_animation1ForPage1);
                }
                //翻回正面的时机
                mRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ((isFirstShowAnimation) && (recommend_1_below.getVisibility() == View.VISIBLE) && (today_animation0ForPage1.hasEnded())) {
                            recommend_1_below.startAnimation(today_animation0ForPage1);
                            recommend_1_below.setClickable(false);
                            recommend_1.setClickable(true);
                            // With a single today card there is no second card to restore the
                            // normal listeners, so card 1 does it.
                            if (todayRecommandNum == 1) {
                                initClickAnimationConfig();
                            }
                        }
                    }
                }, mAnmationDuration + 50);
            }
        });
        today_animation0ForPage2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (recommend_2.getVisibility() == View.VISIBLE) {
                    recommend_2.setAnimation(null);
                    recommend_2.setVisibility(View.GONE);
                    recommend_2_below.setVisibility(View.VISIBLE);
                    recommend_2_below.startAnimation(today_animation1ForPage2);
                } else {
                    recommend_2_below.setAnimation(null);
                    recommend_2.setVisibility(View.VISIBLE);
                    recommend_2_below.setVisibility(View.GONE);
                    recommend_2.startAnimation(today_animation1ForPage2);
                }
                mRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ((isFirstShowAnimation) && (recommend_2_below.getVisibility() == View.VISIBLE) && (today_animation0ForPage2.hasEnded())) {
                            recommend_2_below.startAnimation(today_animation0ForPage2);
                            recommend_2_below.setClickable(false);
                            recommend_2.setClickable(true);
                            // Clearing the flag stops further demo flip-backs; the normal
                            // listeners are installed only when a second card exists, since with
                            // one card card 1 has already done it.
                            isFirstShowAnimation = false;
                            if (todayRecommandNum >= 2) {
                                initClickAnimationConfig();
                            }
                        }

                    }
                }, mAnmationDuration + 50);
            }
        });
    }


    // 初次显示的卡片翻转动画，第二张卡片延后mAnmationDuration*2 + 1525ms
    private void initStrongRecommendFirstTimeAnimation() {
        // Timeline with 260 ms halves: card 1 shrinks at 1500 ms, its back grows from 1760 to
        // 2020, and the return flip starts at 2070 (1760 + 310). Card 2 starts at 2045 and follows
        // the same pattern, so the two returns do not overlap.
        if (isFirstShowAnimation) {
            if (todayRecommandNum >= 1) {
                initRecommandAnimationStatusBefore();
                initFirstTimeAnimationConfig();
                mRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recommend_1.startAnimation(today_animation0ForPage1);
                        recommend_1.setClickable(false);
                        recommend_1_below.setClickable(true);
                    }
                }, 1500);
            }
            if (todayRecommandNum >= 2) {
                mRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recommend_2.startAnimation(today_animation0ForPage2);
                        recommend_2.setClickable(false);
                        recommend_2_below.setClickable(true);
                    }
                }, mAnmationDuration * 2 + 1500 + 25);
            }
        }
    }


    /**
     * Front tags sit in one row with no wrapping. Space = screen width − (47.8dp + 3 characters),
     * and each tag needs length × mFrontOneFontWidth + 28.47dp; layout stops at the first tag that
     * does not fit. For example, with about 31 px per character on a 1080 px screen at 3× density,
     * roughly 844 px remain and a 4-character tag takes about 209. Empty names are skipped without
     * using space.
     */
    private void initTodayStrongRecommend_1_front(final Topic recommand_1_Info) {
        recommend_1.setVisibility(View.VISIBLE);
        int originalUsedWith = AndroidUtil.dp2px(mContext, 47.8f) + mFrontOneFontWidth * 3;
        int remainWidth = AndroidUtil.getScreenWidth(mContext) - originalUsedWith;
        LinearLayout recommend_1_tag_ll = (LinearLayout) recommendTodayWhole.findViewById(R.id.recommend_1_tag_ll);
        recommend_1_tag_ll.removeAllViews();
        // 标签
        int tagSize = recommand_1_Info.getTags().size();
        final ArrayList<String> showTags = new ArrayList<String>();
        for (int i = 0; i < tagSize; i++) {
            FrameLayout frameLayout;
            final Tag info = recommand_1_Info.getTags().get(i);
            String tagName = info.getTagName();
            if (TextUtils.isEmpty(tagName)) {
                continue;
            }
            int needWidth = tagName.length() * mFrontOneFontWidth + AndroidUtil.dp2px(mContext, 28.47f);
            if (remainWidth <= needWidth) {
                // 剩余宽度不足时不再添加标签
                break;
            } else {
                frameLayout = (FrameLayout) mInflater.inflate(R.layout.strong_recommand_tag_above, null);
                // 设置数据并添加点击事件
                TextView tv = (TextView) frameLayout.findViewById(R.id.tag_above_tv);
                if (!TextUtils.isEmpty(tagName)) {
                    tv.setText(tagName);
                    showTags.add(tagName);
                    recommend_1_tag_ll.addView(frameLayout);
                    frameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickTodayCard1Maidian(info.getTagName());
                            StaticData.setSearchType(2);
                            // A tag tap hands search type 2, the tag id, its name, sort 1 and a
                            // from-recommendation flag to DetailPageActivity through StaticData.
                            // Tomorrow's tags use sort 0 instead.
                            StaticData.setSearchKey(info.getTagId() + "");
                            StaticData.setPageHeadName(info.getTagName());
                            StaticData.setSortType(1);
                            StaticData.setFromRecommand(1);
                            Intent intent = new Intent(mContext, DetailPageActivity.class);
                            mContext.startActivity(intent);
                        }
                    });
                }
                remainWidth -= needWidth;
            }
        }
        // 标题赋值
        if (!TextUtils.isEmpty(recommand_1_Info.getTopicName())) {
            TextView recommend_1_tilte = (TextView) recommendTodayWhole.findViewById(R.id.recommend_1_tilte);
            recommend_1_tilte.setText(recommand_1_Info.getTopicName());
        }

        //图片赋值
        if (!TextUtils.isEmpty(recommand_1_Info.getBackgroundImgUrl())) {
            ImageView recommend_1_sub1 = (ImageView) recommendTodayWhole.findViewById(R.id.recommend_1_sub1);
            AndroidUtil.showUrlImageCommon(recommend_1_sub1, recommand_1_Info.getBackgroundImgUrl(), true);
        }
        //正面曝光
        //获取曝光用的相关参数
        if (!today_recommand_card_1_has_exposured) {
            // The flag is set before the delayed check, so one load logs this front at most once,
            // and only if it is on screen after 1500 ms.
            today_recommand_card_1_has_exposured = true;
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Rect scrollBounds = new Rect();
                        scrollView.getHitRect(scrollBounds);
                        if (recommend_1.getLocalVisibleRect(scrollBounds)) {
                            Map<String, Object> map = new HashMap<>();
                            AndroidUtil.setBasicStatistics(mContext, map);
                            map.put("pagecode", "10320664100");
                            map.put("pagetab", "ddt");
                            map.put("pagebu", "ddt_home");
                            map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                            map.put("tab", "今日推荐");
                            String type = "";
                            if ("1".equals(recommand_1_Info.getType())) {
                                type = "娱乐";
                            } else if ("2".equals(recommand_1_Info.getType())) {
                                type = "美食";
                            }
                            map.put("type", type);
                            map.put("kwd", showTags.toString());
                            map.put("pos", 1);
                            CtripActionLogUtil.logTrace("o_ddt_home_rec_expo", map);
                            DdtLogUtil.e("今日推荐卡片1曝光" + map.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1500);
        }
    }



    /**
     * Lays out one page of back-side tags in up to three rows, starting at the card's shown-count
     * offset. For 10 tags where 6 fit: the first call shows 0–5 and the counter becomes 6; the
     * next shows 6–9 and it becomes 10; the next finds 0 left and restarts from 0. num selects the
     * card (1–2 today, 3–4 tomorrow) and which counters and lists are updated.
     */
    private void showReverseTags(LinearLayout tagsLinearLayout, Topic recommandInfo, int num) {

        tagsLinearLayout.removeAllViews();
        FrameLayout out_framelayout = (FrameLayout) mInflater.inflate(R.layout.strong_recommand_below_flow_tag_out_ll, null);
        LinearLayout out_ll = (LinearLayout) out_framelayout.findViewById(R.id.flow_tag_out_ll);
        tagsLinearLayout.addView(out_framelayout);
        int ll_count = 1;
        // Row width = screen width − 47.67dp; each tag needs length × mBelowOneFontWidth +
        // 33.67dp.
        int remainWidth = AndroidUtil.getScreenWidth(mContext) - AndroidUtil.dp2px(mContext, 47.67f);

        int tagSize = 0;
        int hasShowed = 0;
        if (num == 1) {
            tagSize = recommandInfo.getTags().size() - mTodayRecommed1HasShowed;
            hasShowed = mTodayRecommed1HasShowed;
            reverseTags1.clear();
        } else if (num == 2) {
            tagSize = recommandInfo.getTags().size() - mTodayRecommed2HasShowed;
            hasShowed = mTodayRecommed2HasShowed;
            reverseTags2.clear();
        } else if (num == 3) {
            tagSize = recommandInfo.getTags().size() - mTomorrowRecommed1HasShowed;
            hasShowed = mTomorrowRecommed1HasShowed;
            reverseTags3.clear();
        } else if (num == 4) {
            tagSize = recommandInfo.getTags().size() - mTomorrowRecommed2HasShowed;
            hasShowed = mTomorrowRecommed2HasShowed;
            reverseTags4.clear();
        }
        // Nothing left to show means the cycle starts over from the first tag.
        if (tagSize <= 0) {
            tagSize = recommandInfo.getTags().size();
            hasShowed = 0;

            if (num == 1) {
                mTodayRecommed1HasShowed = 0;
            } else if (num == 2) {
                mTodayRecommed2HasShowed = 0;
            } else if (num == 3) {
                mTomorrowRecommed1HasShowed = 0;
            } else if (num == 4) {
                mTomorrowRecommed2HasShowed = 0;
            }
        }
        for (int i = 0; i < tagSize; i++) {
            final Tag info = recommandInfo.getTags().get(i + hasShowed);
            final String tagName = info.getTagName();
            if (!TextUtils.isEmpty(tagName)) {
                int needWidth = tagName.length() * mBelowOneFontWidth + AndroidUtil.dp2px(mContext, 33.67f);
                if (remainWidth > needWidth) {
                    FrameLayout tag_framelayout = (FrameLayout) mInflater.inflate(R.layout.strong_recommand_below_flow_tag, null);
                    TextView tag_tv = (TextView) tag_framelayout.findViewById(R.id.tv);
                    tag_tv.setText(tagName);

                    tag_framelayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Today's tags open results with sort 1 and tomorrow's with sort 0;
                            // other search fields are the same.
                            if (num == 1) {
                                clickTodayCard1Maidian(info.getTagName());
                                StaticData.setSortType(1);
                            } else if (num == 2) {
                                clickTodayCard2Maidian(info.getTagName());
                                StaticData.setSortType(1);
                            } else if (num == 3) {
                                clickTomorrowCard1Maidian(info.getTagName());
                                StaticData.setSortType(0);
                            } else if (num == 4) {
                                clickTomorrowCard2Maidian(info.getTagName());
                                StaticData.setSortType(0);
                            }
                            StaticData.setSearchType(2);
                            StaticData.setSearchKey("" + info.getTagId());
                            StaticData.setPageHeadName(info.getTagName());
                            StaticData.setFromRecommand(1);

                            Intent intent = new Intent(mContext, DetailPageActivity.class);
                            mContext.startActivity(intent);

                        }
                    });

                    out_ll.addView(tag_framelayout);
                    remainWidth -= needWidth;

                    // The counter advances for every tag drawn, but the tag joins the pending-log
                    // list only the first time, because setHasExposured marks the Tag object
                    // itself.
                    if (num == 1) {
                        mTodayRecommed1HasShowed++;
                        if(!info.isHasExposured()){
                            reverseTags1.add(tagName);
                            info.setHasExposured(true);
                        }
                    } else if (num == 2) {
                        mTodayRecommed2HasShowed++;
                        if(!info.isHasExposured()){
                            reverseTags2.add(tagName);
                            info.setHasExposured(true);
                        }
                    } else if (num == 3) {
                        mTomorrowRecommed1HasShowed++;
                        if(!info.isHasExposured()){
                            reverseTags3.add(tagName);
                            info.setHasExposured(true);
                        }
                    } else if (num == 4) {
                        mTomorrowRecommed2HasShowed++;
                        if(!info.isHasExposured()){
                            reverseTags4.add(tagName);
                            info.setHasExposured(true);
                        }
                    }
                } else {
                    // A tag that does not fit opens a new row and is retried through i--. At the
                    // third row the page ends, and the unshown tags wait for the next "change"
                    // click.
                    if (ll_count >= 3) {
                        break;
                    } else {
                        FrameLayout out_framelayout1 = (FrameLayout) mInflater.inflate(R.layout.strong_recommand_below_flow_tag_out_ll, null);
                        out_ll = (LinearLayout) out_framelayout1.findViewById(R.id.flow_tag_out_ll);
                        out_ll.removeAllViews();
                        tagsLinearLayout.addView(out_framelayout1);
                        ll_count++;
                        remainWidth = AndroidUtil.getScreenWidth(mContext) - AndroidUtil.dp2px(mContext, 47.67f);
                        i--;
                    }
                }
            }
        }
    }




    //初始化今日推荐1的反面
    private void initTodayStrongRecommend_1_reverse_side(final Topic recommand_1_Info) {

        // Builds the first back page; the "change" button is shown only if tags are left after it.
        // Each tap shows the next page, logs newly shown tags and logs the click.
        final LinearLayout recommend_1_below_flow_tags_ll = (LinearLayout) recommendTodayWhole.findViewById(R.id.recommend_1_below_flow_tags_ll);
        showReverseTags(recommend_1_below_flow_tags_ll, recommand_1_Info, 1);
        final RelativeLayout recommend_1_below_huanyihuan = (RelativeLayout) recommendTodayWhole.findViewById(R.id.recommend_1_below_huanyihuan);

        recommend_1_below_huanyihuan.setVisibility(View.GONE);
        if (mTodayRecommed1HasShowed < recommand_1_Info.getTags().size()) {
            recommend_1_below_huanyihuan.setVisibility(View.VISIBLE);
            TextView recommend_1_refresh = (TextView) recommendTodayWhole.findViewById(R.id.recommend_1_refresh);
            setIconfont(recommend_1_refresh);
            recommend_1_below_huanyihuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReverseTags(recommend_1_below_flow_tags_ll, recommand_1_Info, 1);
                    today_1_reverse_exposure();
                    clickTodayCard1Maidian("换一换");
                }
            });
        }
    }


    //初始化今日推荐2的正面
    private void initTodayStrongRecommend_2_front(final Topic recommand_2_Info) {
        recommend_2.setVisibility(View.VISIBLE);
        today_recommend_ll.setVisibility(View.VISIBLE);

        // Same one-row fitting as card 1's front.
        int originalUsedWith = AndroidUtil.dp2px(mContext, 47.8f) + mFrontOneFontWidth * 3;
        int remainWidth = AndroidUtil.getScreenWidth(mContext) - originalUsedWith;

        int tagSize = recommand_2_Info.getTags().size();

        LinearLayout recommend_2_tag_ll = (LinearLayout) recommendTodayWhole.findViewById(R.id.recommend_2_tag_ll);
        recommend_2_tag_ll.removeAllViews();
        final ArrayList<String> showTags = new ArrayList<>();

        for (int i = 0; i < tagSize; i++) {
            final Tag info = recommand_2_Info.getTags().get(i);
            final String tagName = info.getTagName();
            if (!TextUtils.isEmpty(tagName)) {
                int needWidth = tagName.length() * mFrontOneFontWidth + AndroidUtil.dp2px(mContext, 28.47f);
                if (remainWidth <= needWidth) {
                    break;
                }
                FrameLayout frameLayout = (FrameLayout) mInflater.inflate(R.layout.strong_recommand_tag_above, null);
                TextView tv = (TextView) frameLayout.findViewById(R.id.tag_above_tv);
                if (!TextUtils.isEmpty(tagName)) {
                    tv.setText(tagName);
                    showTags.add(tagName);
                    recommend_2_tag_ll.addView(frameLayout);
                    frameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickTodayCard2Maidian(info.getTagName());
                            StaticData.setSearchType(2);
                            StaticData.setSearchKey("" + info.getTagId());
                            StaticData.setPageHeadName(info.getTagName());
                            StaticData.setSortType(1);
                            StaticData.setFromRecommand(1);
                            Intent intent = new Intent(mContext, DetailPageActivity.class);
                            mContext.startActivity(intent);
                        }
                    });
                }
                remainWidth -= needWidth;
            }
        }
        if (!TextUtils.isEmpty(recommand_2_Info.getTopicName())) {
            TextView recommend_1_tilte = (TextView) recommendTodayWhole.findViewById(R.id.recommend_2_tilte);
            recommend_1_tilte.setText(recommand_2_Info.getTopicName() );
        }

        if (!TextUtils.isEmpty(recommand_2_Info.getBackgroundImgUrl())) {
            ImageView recommend_1_sub1 = (ImageView) recommendTodayWhole.findViewById(R.id.recommend_2_sub1);
            AndroidUtil.showUrlImageCommon(recommend_1_sub1, recommand_2_Info.getBackgroundImgUrl(), true);
        }

        // Once-per-load front exposure for today's card 2, checked after 1500 ms like card 1.
        if(!today_recommand_card_2_has_exposured){
            today_recommand_card_2_has_exposured = true;
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        //检测推荐卡片是否在滚动区域内可见
                        Rect scrollBounds = new Rect();
                        scrollView.getHitRect(scrollBounds);
                        if (recommend_2.getLocalVisibleRect(scrollBounds)) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            AndroidUtil.setBasicStatistics(mContext,map);
                            map.put("pagecode", "10320664100");
                            map.put("pagetab","ddt");
                            map.put("pagebu","ddt_home");
                            map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                            map.put("tab","今日推荐");
                            String type = "";
                            if("1".equals(recommand_2_Info.getType())){
                                type = "娱乐";
                            }else if("2".equals(recommand_2_Info.getType())){
                                type = "美食";
                            }
                            map.put("type",type);
                            map.put("kwd", showTags.toString());
                            map.put("pos", 2);
                            CtripActionLogUtil.logTrace("o_ddt_home_rec_expo",map);

                            DdtLogUtil.e("今日推荐卡片2曝光"+map.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },1500);
        }
    }


    //初始化今日推荐2的反面
    private void initTodayStrongRecommend_2_reverse_side(final Topic recommand_2_Info) {
        // Same as card 1's back side, using counter and list 2.
        final LinearLayout recommend_2_below_flow_tags_ll = (LinearLayout) recommendTodayWhole.findViewById(R.id.recommend_2_below_flow_tags_ll);
        showReverseTags(recommend_2_below_flow_tags_ll, recommand_2_Info, 2);
        final RelativeLayout recommend_2_below_huanyihuan = (RelativeLayout) recommendTodayWhole.findViewById(R.id.recommend_2_below_huanyihuan);

        recommend_2_below_huanyihuan.setVisibility(View.GONE);
        if (mTodayRecommed2HasShowed < recommand_2_Info.getTags().size()) {
            recommend_2_below_huanyihuan.setVisibility(View.VISIBLE);
            TextView recommend_2_refresh = (TextView) recommendTodayWhole.findViewById(R.id.recommend_2_refresh);
            setIconfont(recommend_2_refresh);
            recommend_2_below_huanyihuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReverseTags(recommend_2_below_flow_tags_ll, recommand_2_Info, 2);
                    today_2_reverse_exposure();
                    clickTodayCard2Maidian("换一换");
                }
            });
        }
    }


    //初始化明日推荐1的正面
    private void initTomorrowStrongRecommend_1_front(final Topic recommand_1_Info) {
        // Same layout as today's front. No exposure is logged here; tomorrowCardExposured logs it
        // when the tomorrow page is shown, using tomorrow_card_1_show_tags filled below.
        tomorrow_recommend_1.setVisibility(View.VISIBLE);
        int originalUsedWith = AndroidUtil.dp2px(mContext, 47.8f) + mFrontOneFontWidth * 3;
        int remainWidth = AndroidUtil.getScreenWidth(mContext) - originalUsedWith;

        final LinearLayout tomorrow_recommend_1_tag_ll = (LinearLayout) recommendTomorrowWhole.findViewById(R.id.recommend_1_tag_ll);
        tomorrow_recommend_1_tag_ll.removeAllViews();

        int tagSize = recommand_1_Info.getTags().size();
        tomorrow_card_1_show_tags.clear();

        for (int i = 0; i < tagSize; i++) {
            final Tag info = recommand_1_Info.getTags().get(i);
            final String tagName = info.getTagName();
            if (!TextUtils.isEmpty(tagName)) {
                int needWidth = tagName.length() * mFrontOneFontWidth + AndroidUtil.dp2px(mContext, 28.47f);
                if (remainWidth <= needWidth) {
                    break;
                }
                FrameLayout frameLayout = (FrameLayout) mInflater.inflate(R.layout.strong_recommand_tag_above, null);
                TextView tv = (TextView) frameLayout.findViewById(R.id.tag_above_tv);
                if (!TextUtils.isEmpty(tagName)) {
                    tv.setText(tagName);
                    tomorrow_card_1_show_tags.add(tagName);
                    tomorrow_recommend_1_tag_ll.addView(frameLayout);
                    frameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickTomorrowCard1Maidian(info.getTagName());
                            StaticData.setSearchType(2);
                            StaticData.setSearchKey("" + info.getTagId());
                            StaticData.setPageHeadName(info.getTagName());
                            StaticData.setSortType(0);
                            StaticData.setFromRecommand(1);
                            Intent intent = new Intent(mContext, DetailPageActivity.class);
                            mContext.startActivity(intent);

                        }
                    });
                }
                remainWidth -= needWidth;
            }
        }
        if (!TextUtils.isEmpty(recommand_1_Info.getTopicName())) {
            TextView recommend_1_tilte = (TextView) recommendTomorrowWhole.findViewById(R.id.recommend_1_tilte);
            recommend_1_tilte.setText(recommand_1_Info.getTopicName() );
        }

        if (!TextUtils.isEmpty(recommand_1_Info.getBackgroundImgUrl())) {
            ImageView recommend_1_sub1 = (ImageView) recommendTomorrowWhole.findViewById(R.id.recommend_1_sub1);
            AndroidUtil.showUrlImageCommon(recommend_1_sub1, recommand_1_Info.getBackgroundImgUrl(), true);
        }

    }


    //初始化明日推荐1反面
    private void initTomorrowStrongRecommend_1_reverse_side(final Topic recommand_1_Info) {

        // Same as today's back side, using counter and list 3.
        final LinearLayout tomorrow_recommend_1_below_flow_tags_ll = (LinearLayout) recommendTomorrowWhole.findViewById(R.id.recommend_1_below_flow_tags_ll);
        showReverseTags(tomorrow_recommend_1_below_flow_tags_ll, recommand_1_Info, 3);
        final RelativeLayout tomorrow_recommend_1_below_huanyihuan = (RelativeLayout) recommendTomorrowWhole.findViewById(R.id.recommend_1_below_huanyihuan);

        tomorrow_recommend_1_below_huanyihuan.setVisibility(View.GONE);
        if (mTomorrowRecommed1HasShowed < recommand_1_Info.getTags().size()) {
            tomorrow_recommend_1_below_huanyihuan.setVisibility(View.VISIBLE);
            TextView tomorrow_recommend_1_refresh = (TextView) recommendTomorrowWhole.findViewById(R.id.recommend_1_refresh);
            setIconfont(tomorrow_recommend_1_refresh);
            tomorrow_recommend_1_below_huanyihuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReverseTags(tomorrow_recommend_1_below_flow_tags_ll, recommand_1_Info, 3);
                    tomorrow_1_reverse_exposure();
                    clickTomorrowCard1Maidian("换一换");
                }
            });
        }
    }



    //初始化明日推荐2的正面
    private void initTomorrowStrongRecommend_2_front(final Topic recommand_2_Info) {
        // Same layout as tomorrow card 1, recording drawn tags into tomorrow_card_2_show_tags.
        tomorrow_recommend_2.setVisibility(View.VISIBLE);
        tomorrow_recommend_ll.setVisibility(View.VISIBLE);
        int originalUsedWith = AndroidUtil.dp2px(mContext, 47.8f) + mFrontOneFontWidth * 3;
        int remainWidth = AndroidUtil.getScreenWidth(mContext) - originalUsedWith;

        final LinearLayout tomorrow_recommend_2_tag_ll = (LinearLayout) recommendTomorrowWhole.findViewById(R.id.recommend_2_tag_ll);
        tomorrow_recommend_2_tag_ll.removeAllViews();

        int tagSize = recommand_2_Info.getTags().size();

        tomorrow_card_2_show_tags.clear();

        for (int i = 0; i < tagSize; i++) {
            final Tag info = recommand_2_Info.getTags().get(i);
            final String tagName = info.getTagName();
            if (!TextUtils.isEmpty(tagName)) {
                int needWidth = tagName.length() * mFrontOneFontWidth + AndroidUtil.dp2px(mContext, 28.47f);
                if (remainWidth <= needWidth) {
                    break;
                }
                FrameLayout frameLayout = (FrameLayout) mInflater.inflate(R.layout.strong_recommand_tag_above, null);
                TextView tv = (TextView) frameLayout.findViewById(R.id.tag_above_tv);
                if (!TextUtils.isEmpty(tagName)) {
                    tv.setText(tagName);
                    tomorrow_card_2_show_tags.add(tagName);
                    tomorrow_recommend_2_tag_ll.addView(frameLayout);
                    frameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickTomorrowCard2Maidian(info.getTagName());
                            StaticData.setSearchType(2);
                            StaticData.setSearchKey("" + info.getTagId());
                            StaticData.setPageHeadName(info.getTagName());
                            StaticData.setSortType(0);
                            StaticData.setFromRecommand(1);
                            Intent intent = new Intent(mContext, DetailPageActivity.class);
                            mContext.startActivity(intent);
                        }
                    });
                }
                remainWidth -= needWidth;
            }
        }
        if (!TextUtils.isEmpty(recommand_2_Info.getTopicName())) {
            TextView recommend_1_tilte = (TextView) recommendTomorrowWhole.findViewById(R.id.recommend_2_tilte);
            recommend_1_tilte.setText(recommand_2_Info.getTopicName() );
        }

        if (!TextUtils.isEmpty(recommand_2_Info.getBackgroundImgUrl())) {
            ImageView recommend_1_sub1 = (ImageView) recommendTomorrowWhole.findViewById(R.id.recommend_2_sub1);
            AndroidUtil.showUrlImageCommon(recommend_1_sub1, recommand_2_Info.getBackgroundImgUrl(), true);
        }
    }


    /**
     * Same as the other back sides, using counter and list 4.
     */
    private void initTomorrowStrongRecommend_2_reverse_side(final Topic recommand_2_Info) {
        final LinearLayout tomorrow_recommend_2_below_flow_tags_ll = (LinearLayout) recommendTomorrowWhole.findViewById(R.id.recommend_2_below_flow_tags_ll);
        showReverseTags(tomorrow_recommend_2_below_flow_tags_ll, recommand_2_Info, 4);//显示反面的标签
        final RelativeLayout tomorrow_recommend_2_below_huanyihuan = (RelativeLayout) recommendTomorrowWhole.findViewById(R.id.recommend_2_below_huanyihuan);
        tomorrow_recommend_2_below_huanyihuan.setVisibility(View.GONE);
        if (mTomorrowRecommed2HasShowed < recommand_2_Info.getTags().size()) {
            tomorrow_recommend_2_below_huanyihuan.setVisibility(View.VISIBLE);//显示换一换旋转图标
            TextView tomorrow_recommend_2_refresh = (TextView) recommendTomorrowWhole.findViewById(R.id.recommend_2_refresh);
            setIconfont(tomorrow_recommend_2_refresh);
            tomorrow_recommend_2_below_huanyihuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReverseTags(tomorrow_recommend_2_below_flow_tags_ll, recommand_2_Info, 4);//显示反面的标签
                    tomorrow_2_reverse_exposure();
                    clickTomorrowCard2Maidian("换一换");
                }
            });
        }
    }


    private void initLocationModule() {
        // Wires the location row. Tapping the address opens the map at the map coordinates with
        // request code DdtConst.OPEN_MAP_REQUEST_CODE, started from the activity. The refresh icon
        // resets tag paging, reverts to the device coordinates, re-arms the demo, locates again
        // and logs the tap 1500 ms later.
        TextView location_icon = (TextView) mRootView.findViewById(R.id.location_icon);
        location_tv = (TextView) mRootView.findViewById(R.id.location_tv);
        location_refresh = (TextView) mRootView.findViewById(R.id.location_refresh);
        location_fail_refresh_tv = (TextView) mRootView.findViewById(R.id.location_fail_refresh_tv);

        setIconfont(location_icon);
        setIconfont(location_refresh);
        setIconfont(location_fail_refresh_tv);

        location_fail_rl = (RelativeLayout) mRootView.findViewById(R.id.location_fail_rl);
        location_fail_text = (TextView) mRootView.findViewById(R.id.location_fail_text);
        location_fail_rl.setVisibility(View.GONE);

        //当前定位，跳转到地图，进行修改
        location_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Intent intent = new Intent(mContext, LocalMapActivity.class);
                    intent.putExtra("lat", mLatitudeFromMap);
                    intent.putExtra("lon", mLongitudeFromMap);
                    intent.putExtra("blcity", mCityNameMaidian);
                    getActivity().startActivityForResult(intent, DdtConst.OPEN_MAP_REQUEST_CODE);
                }
            }
        });

        //当前定位，刷新
        location_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //恢复改变过的定位信息
                mTodayRecommed1HasShowed = 0;
                mTodayRecommed2HasShowed = 0;
                mTomorrowRecommed1HasShowed = 0;
                mTomorrowRecommed2HasShowed = 0;
                mLatitudeFromMap = mLatitude;
                mLongitudeFromMap = mLongitude;
                // -180 marks invalid coordinates, which are not saved as the modified location.
                if (!AndroidUtil.dequals(mLatitudeFromMap, -180) && !AndroidUtil.dequals(mLongitudeFromMap, -180)) {
                    SAVE.saveObjectToFile(mContext, "LOCATE_LAT_MODIFY", mLatitudeFromMap);
                    SAVE.saveObjectToFile(mContext, "LOCATE_LON_MODIFY", mLongitudeFromMap);
                }
                isFirstShowAnimation = true;

                lastLocationReq = DdtLocationManager.startLocating(mContext, LocalHomeFragment.this);

                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> map = new HashMap<String, Object>();
                        AndroidUtil.setBasicStatistics(mContext, map);
                        map.put("pagecode", "10320664100");
                        map.put("pagetab", "ddt");
                        map.put("pagebu", "ddt_home");
                        map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                        map.put("kwd", "刷新");
                        map.put("blcity", mCityNameMaidian);
                        map.put("alcity", "");
                        CtripActionLogUtil.logTrace("o_ddt_home_locate_click", map);
                        DdtLogUtil.e("点击刷新按钮埋点：" + map.toString());
                    }
                }, 1500);

            }
        });
    }



    /**
     * 显示天气信息
     */
    private void initWeatherModule(HomeWeatherInfo homeWeatherInfo) {
        // Fills both weather rows and shows today's, whichever header is active. An icon number
        // that does not parse stays 0 and is still drawn; for example WNo "7" gives weather7.png.
        // Temperatures are shown as "N-D°C" from the night and day values.
        isWeatherDataGetedFlag = true;
        RelativeLayout today_weather_rl = (RelativeLayout) mRootView.findViewById(R.id.today_weather_rl);
        RelativeLayout tomorrow_weather_rl = (RelativeLayout) mRootView.findViewById(R.id.tomorrow_weather_rl);

        ImageView today_weather_img = (ImageView) mRootView.findViewById(R.id.today_weather_img);
        TextView today_weather_temperature = (TextView) mRootView.findViewById(R.id.today_weather_temperature);

        ImageView tomorrow_weather_img = (ImageView) mRootView.findViewById(R.id.tomorrow_weather_img);
        TextView tomorrow_weather_temperature = (TextView) mRootView.findViewById(R.id.tomorrow_weather_temperature);

        String todayPictureString = homeWeatherInfo.getWNo();
        int todayPictureInt = 0;
        try {
            todayPictureInt = Integer.parseInt(todayPictureString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (todayPictureInt >= 0) {
            String today_img_url = "https://pic.cdn.example/VacationH5Pic/ddt/weather/weather" + todayPictureInt + ".png";
            AndroidUtil.showUrlImageCommon(today_weather_img, today_img_url, false);
        }

        String tomorrowPictureString = homeWeatherInfo.getOneDNo();
        int tomorrowPictureInt = 0;
        try {
            tomorrowPictureInt = Integer.parseInt(tomorrowPictureString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tomorrowPictureInt >= 0) {
            String tomorrow_img_url = "https://pic.cdn.example/VacationH5Pic/ddt/weather/weather" + tomorrowPictureInt + ".png";
            AndroidUtil.showUrlImageCommon(tomorrow_weather_img, tomorrow_img_url, false);
        }

        today_weather_temperature.setText(homeWeatherInfo.getNTem() + "-" + homeWeatherInfo.getDTem() + "°C");
        tomorrow_weather_temperature.setText(homeWeatherInfo.getOneDNTem() + "-" + homeWeatherInfo.getOneDDTem() + "°C");

        today_weather_rl.setVisibility(View.VISIBLE);
        tomorrow_weather_rl.setVisibility(View.GONE);
    }


    /**
     * 目的地样片集
     *
     * @param data
     */
    private void initAlbumModule(ArrayList<Album> data) {
        // Rebuilds the album list with one row per album. Each row holds a horizontal
        // RecyclerView, and every row except the last has a divider. When a row's scrolling stops
        // (state 0 is idle) the exposure check runs, and one more runs after the rebuild.
        int size = data.size();
        if (size <= 0) {
            removeAlbumModule();
        } else {
            removeAlbumModule();
            LinearLayout album_module_ll = (LinearLayout) mRootView.findViewById(R.id.album_module_ll);
            for (int i = 0; i < size; i++) {
                View view = mInflater.inflate(R.layout.album_module_sub_layout, null);
                TextView album_1_right_arrow = (TextView) view.findViewById(R.id.album_1_right_arrow);
                View belowLine = view.findViewById(R.id.album_line_1);
                if (i == (size - 1)) {
                    belowLine.setVisibility(View.GONE);
                } else {
                    belowLine.setVisibility(View.VISIBLE);
                }
                setIconfont(album_1_right_arrow);
                LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.album_1);

                RecyclerView album_recyclerview_1 = (RecyclerView) view.findViewById(R.id.album_recyclerview_1);
                HomeAlbumRecyclerAdapter homeAlbumRecyclerAdapter = new HomeAlbumRecyclerAdapter(mContext, data.get(i));
                //设置布局管理器
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                //设置横向滑动
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                album_recyclerview_1.setLayoutManager(linearLayoutManager);
                album_recyclerview_1.setAdapter(homeAlbumRecyclerAdapter);
                album_recyclerview_1.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    /**
                     * 当RecyclerView中item滑动状态发生改变时会回调
                     * @param recyclerView RecyclerView
                     * @param newState 改变后状态
                     */
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if (newState == 0) {
                            checkExposureMaidian();
                        }
                    }
                });
                TextView album_1_tv = (TextView) view.findViewById(R.id.album_1_tv);
                if (!TextUtils.isEmpty(data.get(i).getAlbumName())) {
                    album_1_tv.setText(data.get(i).getAlbumName());
                }
                album_module_ll.addView(view);
            }
            checkExposureMaidian();
        }
    }


    /**
     * 清空样片集模块及曝光记录
     */
    private void removeAlbumModule() {
        // Clears the global exposure registry before the rows are dropped, so views of discarded
        // rows are not logged; the container stays visible even when empty.
        StaticData.getExprosureViews().clear();
        LinearLayout album_module_ll = (LinearLayout) mRootView.findViewById(R.id.album_module_ll);
        album_module_ll.setVisibility(View.VISIBLE);
        album_module_ll.removeAllViews();
    }


    /**
     * 滚动到页面最顶端
     */
    public void bringFragmentToTop() {
        // Public so the host can scroll the page back to the top, typically when the tab is
        // re-selected.
        scrollView.smoothScrollTo(0,0);
    }


    private void setIconfont(TextView accessory_textview) {
        // Applies the icon font loaded in onCreateView; the text must be a glyph code from that
        // font.
        accessory_textview.setTypeface(mTypeface);
    }



    /**
     * 设置缓存国家和地区：
     * 缓存中没有语言时，默认写入zh
     */
    private void setCountryAndRegionCache() {
        // With no stored language, "zh" is saved and originalLanguage stays "". On first launch
        // onResume then reads "zh", sees it differ from "" and refetches when a city is stored;
        // with a stored language, originalLanguage matches it and no refetch happens.
        AndroidUtil.getCountryAndRegion(mContext);
        String cacheLanguage = "";
        try {
            cacheLanguage = (String) SAVE.readObjectFromFile(mContext, "language");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(cacheLanguage)) {
            String systemLanguage = "zh";
            SAVE.saveObjectToFile(mContext, "language", systemLanguage);
        } else {
            originalLanguage = cacheLanguage;
        }
    }



    @Override
    public void onResume() {
        // Page-view log on every resume. A changed stored language re-arms the demo and reloads
        // grid, recommendations and albums for a stored city; weather and coupon are not reloaded.
        super.onResume();
        CtripActionLogUtil.logPage("10320664100");
        DdtLogUtil.e("LocalHomeFragment执行onResume：首页PV埋点");
        String systemLanguage = "";
        try {
            systemLanguage = (String) SAVE.readObjectFromFile(mContext, "language");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (systemLanguage == null) {
            String language = "zh";
            SAVE.saveObjectToFile(mContext, "language", language);
            originalLanguage = language;
            systemLanguage = language;
        }
        if (!originalLanguage.equals(systemLanguage)) {
            originalLanguage = systemLanguage;
            isFirstShowAnimation = true;//语言切换后，样片动画重新播放
            if (SAVE.readObjectFromFile(mContext, "CITY_ID") != null) {
                getHomeNavigationData(false, true);
                getHomeRecommandData(false, true);
                getHomeAlbumData(false, true);
            }
        }
        // Returning with GPS on, for example from location settings, removes the failure banner.
        if ((locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
            location_fail_rl.setVisibility(View.GONE);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // Fragments switched by show/hide do not resume, so becoming visible logs the page view
        // here.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            CtripActionLogUtil.logPage("10320664100");
            DdtLogUtil.e("LocalHomeFragment执行onHiddenChanged：首页PV埋点");
        }
    }


    /**
     * 定位经纬度成功回调
     *
     * @param currentObj
     * @param Latitude
     * @param Longitude
     */
    @Override
    public void locateSuccess(CTCoordinate2D currentObj, double Latitude, double Longitude) {

        // Saves the raw coordinates, or the fixed defaults for the -180 sentinel, hides the
        // failure banner and marks locating as successful. That mark lets
        // controlWhetherGetRecommendData request recommendations.
        DdtLogUtil.e("首页第一次定位回调成功");

        if (!AndroidUtil.dequals(Latitude, -180) && !AndroidUtil.dequals(Longitude, -180)) {
            SAVE.saveObjectToFile(mContext, "LOCATE_LAT", Latitude);
            SAVE.saveObjectToFile(mContext, "LOCATE_LON", Longitude);
        } else {
            SAVE.saveObjectToFile(mContext, "LOCATE_LAT", 31.221875);
            SAVE.saveObjectToFile(mContext, "LOCATE_LON", 121.351682);
        }

        location_fail_rl.setVisibility(View.GONE);

        isLocateSuccess = true;

    }


    /**
     * 带有城市编号和城市名的定位成功回调
     *
     * @param locateCityId
     * @param locateCityName
     */
    @Override
    public void locateCitySuccess(String locateCityId, String locateCityName) {
        // Publishes the located city through StaticData and shows the location row. A non-numeric
        // id becomes -1 and skips the multi-destination step, while the city name is still used
        // for logging.
        DdtLogUtil.e("LocalHome", "带有CityId和CityName的定位成功回调");

        StaticData.setLocateCityId(locateCityId);
        StaticData.setLocateCityName(locateCityName);
        int cityIdFromLocate = 0;
        try {
            cityIdFromLocate = Integer.parseInt(locateCityId);
            StaticData.setCityIdFromLocate(cityIdFromLocate);
        } catch (Exception e) {
            cityIdFromLocate = -1;
            e.printStackTrace();
        }

        //当前位置
        location_rl.setVisibility(View.VISIBLE);

        mCityNameMaidian = locateCityName;

        if (-1 != cityIdFromLocate) {//不为-1，表明是正确cityId
            initAfterReviseCityId(cityIdFromLocate);
        }

    }


    /**
     * 根据周边城市缓存修正城市编号后进行初始化
     *
     * @param cityIdFromLocate
     */
    private void initAfterReviseCityId(int cityIdFromLocate) {
        // Without around-city data the request is sent with needToRefresh true, and its callback
        // runs the init. With data, the id is revised and the init runs after 500 ms, then the
        // data is requested again with needToRefresh false to refresh it without a second init.
        if (MultiDestinationUtils.getAroundCitiesCache(mContext) == null) {
            //"没有请求过"
            multiDestinationPresenter.getAroundCities(cityIdFromLocate, true);
        } else {
            //"请求过，开始多目的地的功能"
            final int revisedCityId = MultiDestinationUtils.reviseCityId(mContext, cityIdFromLocate);
            //保存改正过的城市编号
            MultiDestinationUtils.saveRevisedCityId(mContext, revisedCityId);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        multiDestinationInit(revisedCityId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
            multiDestinationPresenter.getAroundCities(cityIdFromLocate, false);
        }
    }


    /**
     * 多目的地初始化
     *
     * @param cityIdFromLocate
     */
    private void multiDestinationInit(int cityIdFromLocate) {
        // Four cases by city cache and support list. Cached and unsupported: nothing. Cached and
        // supported: offer a switch if it differs from the cached city, otherwise reload
        // recommendations. No cache and supported: adopt it and load all sections. No cache and
        // unsupported: open the destination picker.
        if (MultiDestinationUtils.hasCache(mContext) && !MultiDestinationUtils.isInSupportList(cityIdFromLocate, mContext)) {
            //当前位置不在支持列表，不做处理
        } else if (MultiDestinationUtils.hasCache(mContext) && MultiDestinationUtils.isInSupportList(cityIdFromLocate, mContext)) {
            //当前位置在支持列表，存在cache中
            if (!MultiDestinationUtils.equals2CacheCityId(mContext, cityIdFromLocate + "")) {
                // The switch dialog appears once per located city, by a flag saved through
                // MultiDestinationUtils.
                if (!MultiDestinationUtils.getDialogFlagOfLocateCity(mContext, cityIdFromLocate + "")) {//弹框被弹过，就不弹了
                    String cityNameFromLocateCityId = MultiDestinationUtils.getCityName(mContext, cityIdFromLocate);
                    MultiDestinationUtils.showSwitchDialog(this, cityIdFromLocate, cityNameFromLocateCityId);
                }
            } else {
                //使用本地cache的cityId和cityName
                MultiDestinationUtils.saveCityInfoThroughCityId(mContext, cityIdFromLocate + "");
                //设置header头等等属性
                controlWhetherGetRecommendData(false, true);
            }
        } else if (!MultiDestinationUtils.hasCache(mContext) && MultiDestinationUtils.isInSupportList(cityIdFromLocate, mContext)) {
            //「不存在cache」、「当前位置(定位)在支持列表中」--获取到的cityId是，城市列表中的cityId，就直接加载数据

            //替换缓存的城市编号和名称
            MultiDestinationUtils.saveCityInfoThroughCityId(mContext, cityIdFromLocate + "");

            //默认先重新拉取天气数据，进行缓存
            getWeatherOfHome(false, true);

            //第一次进入，默认取数据
            getHomeNavigationData(false, true);

            //第一次进入，默认取数据
            getHomeAlbumData(false, true);

            //第一次进入，默认取数据
            getHomeShowCoupon();

            //设置header头等等属性
            controlWhetherGetRecommendData(false, true);

            String cityEnglishName = SAVE.readStringFromFile(mContext, "CITY_ENGLISH_NAME");
            String cityChineseName = SAVE.readStringFromFile(mContext, "CITY_CHINESE_NAME");
            setHeader(true, cityChineseName, cityEnglishName);//设置header头
        } else if (!MultiDestinationUtils.hasCache(mContext) && !MultiDestinationUtils.isInSupportList(cityIdFromLocate, mContext)) {
            //自动弹框
            MultiDestinationUtils.popupMultiDestinationDialog(this);
        }

    }


    @Override
    public void locatedDetailAddressSuccess(String detailAddress) {
        //显示定位的最新相对应的地址
        mDetailAddressBefore = mDetailAddress;
        // Keeps the previous address before showing the new one.
        mDetailAddress = detailAddress;
        location_tv.setText("当前位置: " + mDetailAddress);
    }


    /**
     * 定位失败回调
     *
     * @param failedType
     */
    @Override
    public void locateFailure(CTLocation.CTLocationFailType failedType) {
        // Shows the failure banner with a retry button. Retry logs the tap, asks again for
        // location permissions on API 23+, hides the banner and locates again. Without a city
        // cache the destination picker opens at once.
        DdtLogUtil.e("定位经纬度坐标失败");

        location_fail_rl.setVisibility(View.VISIBLE);
        location_fail_text.setText("定位失败，错过了精彩推荐");
        location_fail_refresh_tv.setText(getString(R.string.local_location_fail_refresh));
        isLocateFailFlag = true;

        location_fail_refresh_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<String, Object>();
                AndroidUtil.setBasicStatistics(mContext, map);
                map.put("pagecode", "10320664100");
                map.put("pagetab", "ddt");
                map.put("pagebu", "ddt_home");
                map.put("uid", BusinessController.getAttribute(CacheKeyEnum.user_id));
                map.put("kwd", "重新获取");
                map.put("blcity", "");
                map.put("alcity", "");
                CtripActionLogUtil.logTrace("o_ddt_home_locate_click", map);
                DdtLogUtil.e("点击重新获取按钮埋点：" + map.toString());
                //6.0以上的状况
                requestPermission();

                location_fail_rl.setVisibility(View.GONE);
                lastLocationReq = DdtLocationManager.startLocating(mContext, LocalHomeFragment.this);
                return;
            }
        });

        //如果没有缓存，就弹框多目的地
        if (!MultiDestinationUtils.hasCache(mContext)) {
            MultiDestinationUtils.popupMultiDestinationDialog(this);
        }

    }



    /**
     * 6.0及以上请求定位权限
     */
    private void requestPermission() {
        // Requests only the two location permissions still missing, with code 101, on API 23+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<String>();
            addPermission(permissionsList, "android.permission.ACCESS_FINE_LOCATION");
            addPermission(permissionsList, "android.permission.ACCESS_COARSE_LOCATION");
            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 101);
            }
        }
    }


    /**
     * Adds the permission to the list only when not granted; returns true when it is already
     * granted.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            return false;
        } else {
            return true;
        }
    }


    // ====================select city result interface=========================
    public void setDataFromMap(final Intent data) {

        // Applies the map picker result on the UI thread. Coordinates default to -1 when missing
        // and are ignored, and -180 values are kept but not saved. With a valid city name and id
        // the city goes through revision and init, is published through StaticData and
        // recommendations reload; otherwise recommendations are hidden.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    String cityName = data.getStringExtra("cityName");
                    String cityId = data.getStringExtra("cityId");
                    mCityNameMaidian = cityName;
                    mDetailAddressBefore = mDetailAddress;
                    mDetailAddress = data.getStringExtra("detailAddress");
                    location_tv.setText("当前位置: " + mDetailAddress);
                    double lat = data.getDoubleExtra("lat", -1);
                    double lon = data.getDoubleExtra("lon", -1);

                    if (!AndroidUtil.dequals(lat, -1) && !AndroidUtil.dequals(lon, -1)) {
                        mLatitudeFromMap = lat;
                        mLongitudeFromMap = lon;

                        if (!(AndroidUtil.dequals(mLatitudeFromMap, -180)) && !(AndroidUtil.dequals(mLongitudeFromMap, -180))) { // -180 表示数据无效
                            SAVE.saveObjectToFile(mContext, "LOCATE_LAT_MODIFY", mLatitudeFromMap);
                            SAVE.saveObjectToFile(mContext, "LOCATE_LON_MODIFY", mLongitudeFromMap);
                        }
                    }
                    if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(cityId)) { // 只有数据有效，则执行相应请求
                        if (MultiDestinationUtils.validCityId(cityId) != -1) {
                            initAfterReviseCityId(MultiDestinationUtils.validCityId(cityId));
                        }

                        StaticData.setLocateCityId(cityId);
                        StaticData.setLocateCityName(cityName);

                        controlWhetherGetRecommendData(false, true);

                    } else {
                        recommend_whole_ll.setVisibility(View.GONE);
                    }


                }
            });
        }
    }


    // =================select city result interface=========================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DdtLogUtil.e("LocalHomeFragment执行onActivityResult");
        // Results without data are ignored. Request codes 1 and 2 both carry a City under
        // "RESPONSE_CITY_INFO" and take the same path.
        if (data == null) {
            return;
        }
        if (2 == requestCode) {
            City cityInfo = (City) data.getSerializableExtra("RESPONSE_CITY_INFO");
            switchDestination(cityInfo);
        } else if (1 == requestCode) {
            City cityInfo = (City) data.getSerializableExtra("RESPONSE_CITY_INFO");
            switchDestination(cityInfo);
        }
    }


    /**
     * Switches to the chosen city. The header stays switchable, the offline tip follows the
     * network state, and every section is requested whether online or not.
     */
    private void switchDestination(City cityInfo) {
        if (cityInfo != null) {
            setHeader(true, cityInfo.getCityName(), cityInfo.getEnCityName());
            if (AndroidUtil.isNetworkAvailable(mContext)) {
                hideNoNetworkTips();
            } else {
                noNetworkTips(RefreshType.GET_DATA);
            }
            getWeatherOfHome(false, true);
            getHomeNavigationData(false, true);
            getHomeAlbumData(false, true);
            getHomeShowCoupon();
            controlWhetherGetRecommendData(false, true);
        }
    }


    /**
     * Each face field is assigned only in initView, so the null checks let this run from onStop or
     * onDestroy even if the views were never built.
     */
    private void clearRecommandAnimation() {
        if(recommend_1 != null) {
            recommend_1.clearAnimation();
        }
        if(recommend_1_below != null) {
            recommend_1_below.clearAnimation();
        }
        if(recommend_2 != null) {
            recommend_2.clearAnimation();
        }
        if(recommend_2_below != null) {
            recommend_2_below.clearAnimation();
        }
        if(tomorrow_recommend_1 != null) {
            tomorrow_recommend_1.clearAnimation();
        }
        if(tomorrow_recommend_1_below != null) {
            tomorrow_recommend_1_below.clearAnimation();
        }
        if(tomorrow_recommend_2 != null) {
            tomorrow_recommend_2.clearAnimation();
        }
        if(tomorrow_recommend_2_below != null) {
            tomorrow_recommend_2_below.clearAnimation();
        }
    }


    @Override
    public void onDestroy() {
        // Stops everything that could call back into a dead fragment: the scroll listener, running
        // flips, each pending sender, the location request and the guide popup. Each sender is
        // nulled after cancelling.
        super.onDestroy();
        DdtLogUtil.e("LocalHomeFragment执行onDestroy");

        if (scrollView != null && scrollView.getViewTreeObserver().isAlive()) {
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        }


        clearRecommandAnimation();

        if (weatherSender != null) {
            weatherSender.cancelSender();
            weatherSender = null;
        }

        if (homeNavigationSender != null) {
            homeNavigationSender.cancelSender();
            homeNavigationSender = null;
        }


        if (homeRecommandSender != null) {
            homeRecommandSender.cancelSender();
            homeRecommandSender = null;
        }

        if (homeAlbumSender != null) {
            homeAlbumSender.cancelSender();
            homeAlbumSender = null;
        }

        if (lastLocationReq != null) {
            CTLocationManager.getInstance(mContext).cancelLocating(lastLocationReq);
            lastLocationReq = null;
        }

        if (homeGetCouponStatusSender != null) {
            homeGetCouponStatusSender.cancelSender();
            homeGetCouponStatusSender = null;
        }

        if (homeGetCouponUrlSender != null) {
            homeGetCouponUrlSender.cancelSender();
            homeGetCouponUrlSender = null;
        }

        if (guidePopupWindow != null) {
            guidePopupWindow.dismiss();
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DdtLogUtil.e("LocalHomeFragment执行onDestroyView");
    }


    @Override
    public void onPause() {
        super.onPause();
        DdtLogUtil.e("LocalHomeFragment执行onPause");
    }


    @Override
    public void onStop() {
        super.onStop();
        // Stops running card flips when the fragment is stopped.
        clearRecommandAnimation();
        DdtLogUtil.e("LocalHomeFragment执行onStop");
    }


    private class MyDownTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                // 取 URL 最后一段作为文件名
                int lastFmtIndex = params[0].lastIndexOf("/");
                String name = params[0].substring(lastFmtIndex + 1);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setConnectTimeout(10 * 1000);

                file = AndroidUtil.newFile("vbk", name);
                FileOutputStream stream = new FileOutputStream(file);
                connection.connect();
                byte[] bytes = new byte[1024];
                int len;
                int b = 0;
                if (connection.getResponseCode() == 200) {
                    int tatol = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    while ((len = in.read(bytes)) != -1) {
                        stream.write(bytes, 0, len);
                        b += len;
                        publishProgress((int) (((float) b / tatol) * 100));
                    }
                    in.close();
                    stream.close();
                    connection.disconnect();
                    isDownLoadVbkApkFile = true;
                } else {
                    isDownLoadVbkApkFile = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isDownLoadVbkApkFile = false;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            dDialog.setBar(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            dDialog.dismiss();
            if (isDownLoadVbkApkFile) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                mContext.startActivity(intent);
            } else {
                if (mVerData.force) {
                    AndroidUtil.openBrowser(mContext ,mVerData.updateUrl);
                    return;
                } else {
                    Toast.makeText(mContext, "更新失败", Toast.LENGTH_LONG).show();
                }
            }
            super.onPostExecute(result);
        }

    }


    private void initLocationParmas() {
        // getInstance is called for its side effect of setting up the shared manager. The
        // environment is "UAT" except in production, where it is empty, and detailed location
        // logging is on in the test environment.
        CTLocationManager.getInstance(mContext);
        // 测试环境使用 UAT，生产环境为空
        String envType = "UAT";
        if (CtripConfig.isProductEnv()) {
            envType = "";
        }
        String paramJson = getParamsJson(null).toString();
        DdtLogUtil.e("initLocationParmas envType:" + envType + " paramJson:" + paramJson);
        CTLocationUtil.setCtripCityParams(envType, paramJson);
        if (CtripConfig.isTestEnv()) {
            CTLocationUtil.setLogEnable(true);
        }
    }


    private JSONObject getParamsJson(HashMap<String, Object> extension) {
        // Builds the header object passed to the location utility from fixed app parameters and
        // login/session values. extension entries become name/value objects; this class passes
        // null, so none are added. A JSON error is printed and returns whatever was filled in so
        // far.
        JSONObject headObject = new JSONObject();
        try {
            headObject.put("syscode", BusinessCommonParameter.SYSTEMCODE);
            headObject.put("lang", "01");
            headObject.put("auth", CtripLoginManager.getLoginSessionForKey("auth_ticket"));
            headObject.put("cid", BusinessController.getAttribute(CacheKeyEnum.client_id));
            headObject.put("ctok", BusinessController.getAttribute(CacheKeyEnum.token));
            headObject.put("cver", BusinessCommonParameter.VERSION);
            headObject.put("sid", BusinessCommonParameter.SOURCEID);
            if (extension != null && extension.keySet().size() > 0) {
                JSONArray extensionArray = new JSONArray();
                for (String key : extension.keySet()) {
                    JSONObject ext = new JSONObject();
                    ext.put("name", key);
                    ext.put("value", extension.get(key));
                    extensionArray.put(ext);
                }
                headObject.put("extension", extensionArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return headObject;
    }



    private void checkPermissionAndStartLocate() {
        // On API 23+ locating starts only when fine location is already granted; otherwise nothing
        // happens here and the permission request in initIndex covers it.
        if (Build.VERSION.SDK_INT >= 23) {
            if (PermissionUtils.hasSelfPermissions(mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
                startLocate();
            }
        } else {
            startLocate();
        }
    }



    private void startLocate() {
        // Starts the shared location manager with the application context, and only when at least
        // one provider is enabled.
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        if (providers != null && providers.size() > 0) {
            CTLocationManager.getInstance(getActivity().getApplicationContext()).startLocating();
        }
    }


    /**
     * Loading dialog, created lazily and reused; showing and hiding failures are printed, not
     * thrown.
     */
    public void refreshDialog(boolean show) {

        try {
            if (show) {


                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialogFragment(mContext);
                    loadingDialog.setCancelable(true);
                    loadingDialog.setShowTip(true);
                }

                loadingDialog.show();

            } else {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
