/*
 * Tracks a launch from another app through a deep link and shows a float view for it for a limited
 * time. checkScheme reads channel_app and partner_link and stamps the time. checkTouTiao, directly
 * or through its Creat and Home wrappers, then works only while channelApp is non-zero: it fetches
 * the float text once from the manager, caches it, and hands each caller a new view through
 * callBack. Views are shown only within 30 minutes of the stamp. Every created view is kept in
 * list so reset can hide them all, and closing any view logs and resets the shared state.
 */
package ctrip.android.view.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import ctrip.android.activity.manager.HomeTouTiaoManager;
import ctrip.android.activity.task.UiHandler;
import ctrip.android.view.view.CtripToutiaoView;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.foundation.util.LogUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TouTiaoUtil  implements CtripToutiaoView.ToutiaoViewOnClick {
    /**
     * Built lazily by getInstance; getNewInstance drops it so the next call builds one with reset
     * state.
     */
    private static TouTiaoUtil instance = null;
    private static final String CHANNEL_APP  = "channel_app";
    private static final String PARTNERLINK  = "partner_link";
    
    private int  channelApp;
    private String  partnerLink;
    private String floatName;
    private String targetLink;
    
	private long stamp ;
    
    private final String ACTION_CODE_SHOW = "c_outside_appname_show";
    private final String ACTION_CODE_CLOSE = "c_outside_appname_close";
    private final String ACTION_CODE_BACK = "c_outside_appname_back";

    /**
     * Display window in minutes; callBack turns 30 into 1,800,000 ms.
     */
    private final int DEFAULT_MINUT = 30;
    
    /**
     * Holds every view made by callBack. reset hides them all, and callBack drops null entries and
     * those whose activity is finishing.
     */
    private List<CtripToutiaoView> list = new ArrayList<CtripToutiaoView>();
    
    public TouTiaoUtil(){
    	// The list is still empty here, so this only zeroes the fields.
    	reset();
    }
    
    public static TouTiaoUtil getInstance(){
    	if(instance == null){
    		instance = new TouTiaoUtil();
    	}
    	return instance;
    }
    
    public static TouTiaoUtil getNewInstance(){
    	if(instance != null){
    		instance = null;
    	}
    	return getInstance();
    }
    
    public void detroy(){
        reset();
    }
    
    private void reset(){
		stamp = 0;
		channelApp = 0;
	    partnerLink = null;
	    floatName = null;
	    targetLink = null;
	    
	    if(list != null && list.size() >0){
	    	for(CtripToutiaoView v :list){
	    		if(v != null){
	    			v.setVisibility(View.GONE);
	    		}
	    	}
	    }
    }
    
	/**
	 * A non-numeric channel_app is ignored. A missing channel_app
	 * keeps the previous value, while partnerLink is always overwritten, possibly with null.
	 */
	public void checkScheme(Uri uri){
		LogUtil.e("initTouTiao checkScheme");
	    if(uri !=null){
	    	
	    	 String channelAppStr = uri.getQueryParameter(CHANNEL_APP);
	    	 if(!TextUtils.isEmpty(channelAppStr)){
	    		 try {
	    			 channelApp = Integer.parseInt(channelAppStr);
	    		 } catch (NumberFormatException e) {
	    			 LogUtil.e("initTouTiao invalid channelApp : " + channelAppStr);
	    		 }
	    	 }
	    	 
	    	 partnerLink = uri.getQueryParameter(PARTNERLINK);
	    	 
	    	 LogUtil.e("initTouTiao channelApp  : " +channelApp);
	    	 LogUtil.e("initTouTiao partnerLink : "+partnerLink);
	    	 
	    	// The stamp moves only when both values are usable; a channel_app without partner_link
	    	// keeps the earlier stamp, which is 0 on a fresh instance.
	    	if(channelApp !=0 && !TextUtils.isEmpty(partnerLink))
	    		stamp = System.currentTimeMillis();
	    }
	}
	
	public void checkTouTiaoCreat(final Context mContext , final ToutiaoCallBack callBack){
		// Skips contexts whose class name contains the home activity name; any other context goes
		// straight to checkTouTiao.
		if(!mContext.getClass().getName().contains("CtripHomeActivity")){
			checkTouTiao(mContext, callBack);
		}
	}
	
	public void checkTouTiaoHome(final Context mContext , final ToutiaoCallBack callBack){
	    if(list != null && list.size() >0){
	    	for(final CtripToutiaoView v :list){
	    		if(v != null){
	    			// Hides are posted to the UI handler, so they run later. The view checkTouTiao
	    			// adds below is not among them, because the loop has already finished.
	    			UiHandler.post(new Runnable() {
						
						@Override
						public void run() {
							v.setVisibility(View.GONE);
						}
					});
	    		}
	    	}
	    }
		checkTouTiao(mContext,callBack);
	}

	public void checkTouTiao(final Context mContext , final ToutiaoCallBack callBack){
		if(isFromOther()){
			// Fetches only while the cache is incomplete; after one successful fetch, later calls
			// reuse floatName and targetLink with no request.
			if(TextUtils.isEmpty(floatName)|| TextUtils.isEmpty(targetLink)){
				
				HomeTouTiaoManager touTiaoManager = new HomeTouTiaoManager();
				touTiaoManager.sendGetTouTiaoData(channelApp, partnerLink,
						new HomeTouTiaoManager.HomeToutiaoCallBack() {
							
							@Override
							public void toutiaoManagerCallBack(boolean result,
									 int channelApp, String partnerLink,
									String mFloatName) {
								
								// The callback's channelApp and partnerLink parameters shadow the
								// fields, so the cache and the view use the values the manager
								// returns. On failure or empty text the cache stays empty and the
								// next call fetches again.
								if(result){
									if(!TextUtils.isEmpty(mFloatName) && !TextUtils.isEmpty(partnerLink)){
										floatName = mFloatName;
										targetLink = partnerLink;
										
										callBack(mContext, channelApp, mFloatName, partnerLink, callBack);
									}
								}
							}
						});
			}else{
				callBack(mContext, channelApp, floatName, targetLink, callBack);
			}
		}
	}
	
	private boolean isFromOther(){

		if(channelApp !=0 ){
			 return true;
		}else{
			return false;
		}
	}
	
	/**
	 * leftTime is the window minus the time since the stamp. A stamp 10 minutes old gives
	 * 1,800,000 − 600,000 = 1,200,000 ms. A stamp still at 0 makes now − 0 huge, so leftTime is
	 * negative and nothing is shown.
	 */
	private void callBack(Context mContext , int channelApp, String mFloatName, String partnerLink,ToutiaoCallBack callBack){
		long now = System.currentTimeMillis();
		long leftTime = DEFAULT_MINUT*60*1000 - (now - stamp);
		if(leftTime >0){
			// Pruning uses the iterator's remove, so entries can be dropped while looping.
			for (Iterator<CtripToutiaoView> it = list.iterator(); it.hasNext();) {
				CtripToutiaoView old = it.next();
				Context c = old == null ? null : old.getContext();
				if (old == null || (c instanceof Activity && ((Activity) c).isFinishing())) {
					it.remove();
				}
			}
			CtripToutiaoView touTiaoView  = new CtripToutiaoView(mContext, mFloatName, partnerLink);
			touTiaoView.setViewOnClick(this);
			list.add(touTiaoView);
			// The caller gets the remaining milliseconds so it can time the view.
			callBack.toutiaoCallBack(touTiaoView,leftTime);
				
			HashMap<String, Object> mMap = new HashMap<String, Object>();
			mMap.put(CHANNEL_APP, ""+channelApp);
			mMap.put("text", mFloatName);
			mMap.put("time", getTime());
			CtripActionLogUtil.logCode(ACTION_CODE_SHOW, mMap);
			
		}else{
			LogUtil.e("initTouTiao : 超过规定时间 "+DEFAULT_MINUT+" 分钟");
		}
	}
	
	private String getTime(){
		// Uses the default locale and time zone with a 24-hour clock.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String time = formatter.format(curDate);
		return time;
	}

	@Override
	public void onToutiaoClose() {
		// getMap runs before detroy because reset zeroes stamp and clears floatName, which the log
		// needs. Afterwards channelApp is 0, so checkTouTiao does nothing until checkScheme sees a
		// new channel_app.
		HashMap<String, Object> mMap = getMap();
		CtripActionLogUtil.logCode(ACTION_CODE_CLOSE, mMap);
		detroy();
	}

	@Override
	public void onToutiaoJump() {
		// A jump only logs; the state and the views stay as they are.
		HashMap<String, Object> mMap = getMap();
		CtripActionLogUtil.logCode(ACTION_CODE_BACK, mMap);
	}
	
	private HashMap getMap(){
		HashMap<String, Object> mMap = new HashMap<String, Object>();
		mMap.put(CHANNEL_APP, ""+channelApp);
		mMap.put("text", floatName);
		long now = System.currentTimeMillis();
		// Whole seconds since the stamp: 90,500 ms gives "90".
		long time = (now - stamp)/1000;
		mMap.put("duration", ""+time);
		LogUtil.e("toutiao :" + mMap.toString());
		return mMap;
	}
}
