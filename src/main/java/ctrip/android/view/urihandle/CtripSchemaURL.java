/*
 * Parses one incoming Uri in the constructor and exposes the outcome through getters: the first
 * path segment, that segment mapped from a legacy alias to a current page name, a rewritten URL,
 * whether login is needed, and whether a UserID query parameter matches the logged-in user. Three
 * static tables back this. The alias map and the login-required list fill lazily on first lookup,
 * and the H5 jump-model map fills on the first construction. Only URIs whose scheme and host match
 * the app's own pair, ignoring case, get processed; any other non-null Uri leaves the URL and page
 * names null, isNeedLogin false and isUidMatched true.
 */
package ctrip.android.view.urihandle;

import android.net.Uri;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *	该类用于识别schemaurl参数，以满足兼容性处理
 */
public class CtripSchemaURL {
	
	/**
	 * Null when the Uri was null, was not the app's scheme and host, or had no first path segment.
	 */
	public String getFormatedURL() {
		return formatedURL;
	}

	private String formatedURL;
	private String oldPageName;
	private String formatedPageName;
	private boolean isNeedLogin;
	private boolean isUidMatched;
	
	public String getOldPageName() {
		return oldPageName;
	}

	public String getFormatedPageName() {
		return formatedPageName;
	}

	public boolean isNeedLogin() {
		return isNeedLogin;
	}

	public boolean isUidMatched() {
		return isUidMatched;
	}

	/**
	 * Callers construct once and then read the getters. A null Uri returns before isUidMatched is
	 * set, so that getter then reports false, unlike every other early exit.
	 */
	public CtripSchemaURL(Uri uri){
		if (uri == null){
			LogUtil.e("CtripSchemaURL init, input uri is NULL");
			return;
		}
		// 先判断schema是否合法
		String schema = uri.getScheme();
		String host = uri.getHost();
		
		// A missing scheme or host is only logged; the scheme and host test below then fails, so
		// the fields keep their defaults.
		if ((StringUtil.emptyOrNull(schema) || (StringUtil.emptyOrNull(host)))){
			LogUtil.e("CtripSchemaURL---"+"Invalid Uri:"+uri.toString());
		}
		
		// Filled on the first construction and reused by every later instance, because the map is
		// static.
		if (jumpModelMap.isEmpty())
			jumpModelMap = JumpModel2H5Util.initjumpModelMap();
		
		// 初始设置为true
		isUidMatched = true;
		isNeedLogin = false;
		
		if ("ctrip".equalsIgnoreCase(schema)&&"wireless".equalsIgnoreCase(host)){
			List<String> paths = uri.getPathSegments();
			
			String oldPageName = "";
			
			// Only the first segment names the page, e.g. a path of /hotel_inquire/x gives
			// "hotel_inquire".
			if (paths!=null && paths.size()>0){
				oldPageName = paths.get(0);
			}
			
			if (!StringUtil.emptyOrNull(oldPageName)){
				this.oldPageName = oldPageName;
				String newPageName = formatPageName(oldPageName);
				formatedPageName = newPageName;
				// 初始化为传入的URI
				formatedURL = uri.toString();
				// Alias case, e.g. "/hotel_inquire" becomes "/hotel_inland_inquire" at its first
				// occurrence; Pattern.quote and quoteReplacement keep any regex characters in page
				// names literal.
				if (!StringUtil.emptyOrNull(oldPageName) && !oldPageName.equalsIgnoreCase(newPageName)){
					String urlStr = uri.toString();
					urlStr = urlStr.replaceFirst(Pattern.quote("/"+oldPageName), Matcher.quoteReplacement("/"+newPageName));
					formatedURL = urlStr;
				}
				else{ // 处理nomal 跳转到h5
					// The H5 redirect is tried only when the page name had no alias, and it
					// replaces the page name with "h5".
					if (jumpModelMap.containsKey(oldPageName)){

						formatedURL = h5ToH5UriHandle(oldPageName, uri);
						formatedPageName = "h5"; 
					}
				}
				
				// 处理是否需要登录
				isNeedLogin = isNeedLoginByPageName(newPageName);
				
				// url 中带有参数 auth_level=1 时同样需要登录
				if (!isNeedLogin){
					// A plain substring test over the whole formatted URL, so the flag counts
					// wherever it appears.
					isNeedLogin = formatedURL.contains(kNeedLoginFlagForUrl);
				}
				
				// 当前登录态匹配
				HashMap<String, String> paramMap = CtripURLUtil.getValueMap(uri);
				// Without query parameters isUidMatched stays true.
				if (paramMap != null && paramMap.size()>0){
					String inUserID = paramMap.get("UserID");
					isUidMatched = isValidUserID(inUserID);
				}
			}
			else{
				LogUtil.e("CtripSchemaURL---"+"no page name:"+uri.toString());
			}
		}
	}

	
	
	// init 将兼容页，与需要登录的页面init
	private static HashMap<String, String> compatiblePageNameMap = new HashMap<String, String>();
	
	private static ArrayList<String> needLoginPageNameList = new ArrayList<String>();

	/**
	 * Keyed by the raw first path segment; each model's parameter values are rewritten by
	 * h5ToH5UriHandle on every matching link.
	 */
	private static HashMap<String, JumpModel2H5> jumpModelMap = new HashMap<String, JumpModel2H5>();
	
	/**
	 * The isEmpty guard makes the puts run once. Keys are lowercase because formatPageName
	 * lowercases its input before the lookup.
	 */
	private static void initCompatiblePageNameMap(){
		if (compatiblePageNameMap.isEmpty()){
			// put 需要跳转兼容页名称
			compatiblePageNameMap.put("flight_inquire", "flight_inland_inquire");
			compatiblePageNameMap.put("ticketorder", "vacation_tour_orderdetail");
			compatiblePageNameMap.put("overseahotel", "hotel_oversea_detail");
			compatiblePageNameMap.put("overseahotelorder", "hotel_oversea_orderdetail");
			compatiblePageNameMap.put("grouponhotelorder", "hotel_groupon_orderdetail");
			compatiblePageNameMap.put("hotelcommentsubmit", "hotel_inland_comment");
			compatiblePageNameMap.put("hotel_inquire", "hotel_inland_inquire");
			compatiblePageNameMap.put("trainorder", "train_orderdetail");
			compatiblePageNameMap.put("internationalflightorder", "flight_int_orderdetail");
			compatiblePageNameMap.put("vacationorder", "vacation_tour_orderdetail4url");
			compatiblePageNameMap.put("inlandhotel", "hotel_inland_detail");
			compatiblePageNameMap.put("normalhotelorder", "hotel_inland_orderdetail");
			compatiblePageNameMap.put("inlandflightorder", "flight_inland_orderdetail");
			compatiblePageNameMap.put("vacation_tour_order", "vacation_tour_orderdetail4url");
			compatiblePageNameMap.put("normalhotelorder", "hotel_inland_orderdetail");
			compatiblePageNameMap.put("myctrip", "myctrip_home");
			compatiblePageNameMap.put("schedule", "schedule_home");
			compatiblePageNameMap.put("voice", "home_jump_call");
			compatiblePageNameMap.put("ar_map", "ctripar_map_activity");
			compatiblePageNameMap.put("c_push_update_msg", "home_push_update_msg");
			compatiblePageNameMap.put("main_app_version_update", "home_app_version_update");
		}
	}
	
	private static void initNeedLoginPageNameList(){
		if (needLoginPageNameList.isEmpty()){
			needLoginPageNameList.add("myctrip_myaccount");
			needLoginPageNameList.add("myctrip_commoninfo");
			needLoginPageNameList.add("widget_invoice_main");
			needLoginPageNameList.add("widget_person_main");
			needLoginPageNameList.add("widget_address_main");
		}
	}

	/**
	 * Appears in the URL as a query pair that forces login even for pages not in the login list.
	 */
	private final static String kNeedLoginFlagForUrl = "auth_level=1";
	
	/**
	 * Normal To H5
	 */
	private static String h5ToH5UriHandle(String jumpCode,Uri uri){
		
		
		// The caller must have checked containsKey first, because a missing code leaves
		// jumpModel2H5 null.
		JumpModel2H5 jumpModel2H5 = jumpModelMap.get(jumpCode);
		HashMap<String,ParamModelUri> paramOfUriMapTemp = jumpModel2H5.paramOfUriMap;
		HashMap<String, String> fromConfigUriMap = CtripURLUtil.getValueMap(uri);
		Map.Entry<String, String> entry;
		HashMap<String,String> paramOfUrlHashMapTemp = new HashMap<String, String>();
		// The model is shared by every link to this page: clear the values an earlier link set.
		for (ParamModelUri paramModelUri : paramOfUriMapTemp.values()) {
			paramModelUri.paramValue = null;
		}
		// Only query keys the model declares are copied; unknown keys are ignored, and declared
		// keys absent from this Uri stay null after the reset above.
		for (Iterator<Map.Entry<String, String>> iter = fromConfigUriMap.entrySet().iterator(); iter.hasNext();) {
			entry = iter.next();
			String uriKey = entry.getKey();
			String uriValue = entry.getValue();
			ParamModelUri paramModelUriTemp = paramOfUriMapTemp.get(uriKey);
			//	对传入的Uri参数进行赋值，对于没有的则不用处理
			if(paramModelUriTemp != null){
				paramModelUriTemp.paramValue = uriValue;
			}
		}
		// Read after the values are assigned, so the URL reflects this Uri's parameters.
		return jumpModel2H5.getUrl();
	}
	
	/**
	 * The lookup ignores case, but an unmapped name comes back in its original case, e.g. "Voice"
	 * gives "home_jump_call" while "Foo" gives "Foo". Empty input returns "".
	 */
	private static String formatPageName(String oldPageName){
		String newPageName = "";
		if (StringUtil.emptyOrNull(oldPageName))
			return newPageName;
		initCompatiblePageNameMap();
		newPageName = compatiblePageNameMap.get(oldPageName.toLowerCase());
		if (!StringUtil.emptyOrNull(newPageName)){
			oldPageName=newPageName;
		}
		return oldPageName;
	}

	/**
	 * Returns false whenever a member is logged in; otherwise the match is exact and
	 * case-sensitive.
	 */
	private static boolean isNeedLoginByPageName(String pageName){
		// 已登录时不拦截
		if ((StringUtil.emptyOrNull(pageName)) || CtripLoginManager.isMemberLogin())
			return false;
		initNeedLoginPageNameList();
		if (needLoginPageNameList.contains(pageName))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true when no id is given or no member is logged in. Otherwise the id is compared
	 * with the cached user_id, ignoring case, so "abc" matches "ABC".
	 */
	public static boolean isValidUserID(String inUserId){
		boolean isValid = true;
		// 如果没有传入或者没有登录，直接为true 表示可用
		if ((!(StringUtil.emptyOrNull(inUserId))) && (CtripLoginManager.isMemberLogin())){
			//计算登录态匹配
			// 从业务域接口获取当前的UID
			final String loginUserId = BusinessController.getAttribute(CacheKeyEnum.user_id);
			isValid = inUserId.equalsIgnoreCase(loginUserId);
		}
		return isValid;
	}
}
