/*
 * Keeps a table from string keys to three versions of each service endpoint URL, for fat, uat and
 * prd, and returns the version for the environment the app is running in. A lazily created
 * singleton owns the table, and its instance initializer fills the map once, when getInstance
 * first builds the object. GetEnvURL looks up a key and passes it to getEnvironmentUrl, which
 * picks a version using CtripConfig.isProductEnv and ConfigSettingUtil.getEnvironment. The H5
 * methods pick among fixed site prefixes. They use either that same rule or, in test builds, the
 * "envType" string stored in the "ConfigSetting" shared preferences, which GetEnv also returns.
 */
package ctrip.android.tour.config;

import android.content.Context;

import ctrip.business.controller.BusinessController;
import ctrip.business.controller.ConfigSettingUtil;
import ctrip.business.controller.ConfigSettingUtil.EnvType;
import ctrip.business.controller.CtripConfig;

import java.util.HashMap;

/**
 * Callers reach the class only through getInstance, because the constructor is private. Its state
 * is the fixed prefixes below plus the public map.
 */
public class TourConfig {
	/**
	 * Gateway prefix for the fat version. Each map entry adds a service path straight onto it, so
	 * the prefix must keep its trailing slash or the joined URLs would run together.
	 */
	private final String fatDomain = "http://gateway.fat.travel-app.example/restapi/soa2/";
	private final String uatDomain = "https://gateway.uat.travel-app.example/restapi/soa2/";
	/**
	 * Gateway prefix for prd. getEnvironmentUrl also falls back to it whenever the environment is
	 * neither FAT nor UAT.
	 */
	private final String prdDomain = "https://api.travel-app.example/restapi/soa2/";

	/**
	 * Site roots with no path and no trailing slash, returned by GetBaseEnvH5URL. Any path added
	 * to one of them needs its own leading slash.
	 */
	private final String fatBaseH5 = "https://m.fat.travel-app.example";
	private final String uatBaseH5 = "https://m.uat.travel-app.example";
	private final String prdBaseH5 = "https://m.travel-app.example";

	/**
	 * Page prefixes that end in the webapp segment and a slash, returned by GetEnvH5URL and
	 * GetUpdatedEnvH5URL.
	 */
	private final String fatDomainH5 = "https://m.fat.travel-app.example/webapp/";

	private final String uatDomainH5 = "https://m.uat.travel-app.example/webapp/";
	private final String prdDomainH5 = "https://m.travel-app.example/webapp/";

	/**
	 * The single shared instance. It stays null until the first call to getInstance creates it.
	 */
	private static TourConfig config = null;

	/**
	 * Private so that the instance built in getInstance is the only one, and the initializer block
	 * fills the map just once.
	 */
	private TourConfig() {
	}

	/**
	 * Synchronized on the class, so two threads calling at the same moment cannot both see null
	 * and each build a separate table.
	 */
	public synchronized static TourConfig getInstance() {
		if (config == null) {
			config = new TourConfig();
		}
		return config;
	}

	/**
	 * Public table from lookup key to the three URL versions. It is declared above the initializer
	 * block, and Java runs field initializers and instance initializer blocks in textual order.
	 * The map therefore exists when the block's puts run; moving the block above this line would
	 * make them hit a null map.
	 */
	public HashMap<String, Env> map = new HashMap<String, Env>();

	{
		// Each entry passes the fat, uat and prd URLs to the Env constructor in that order, and
		// getEnvironmentUrl reads them back through its fat, uat and prd fields. The same relative
		// path follows each prefix, so in a fat build this key resolves to the fat gateway prefix
		// followed by "11372/VtmImHomeGetLbsStatus.json".
		map.put("index_status", new Env(fatDomain + "11372/VtmImHomeGetLbsStatus.json",
				uatDomain + "11372/VtmImHomeGetLbsStatus.json", prdDomain + "11372/VtmImHomeGetLbsStatus.json"));
		// Keys must stay unique. A second put with an existing key silently replaces the earlier
		// URLs.
		map.put("index_share_flag",
				new Env(fatDomain + "11372/VtmImSetCoordinateSharedFlag.json",
						uatDomain + "11372/VtmImSetCoordinateSharedFlag.json",
						prdDomain + "11372/VtmImSetCoordinateSharedFlag.json"));
		// nearby
		map.put("index_hot_sale_poi",
				new Env(fatDomain + "11372/VtmImGetNearbyHotSaleProductList.json",
						uatDomain + "11372/VtmImGetNearbyHotSaleProductList.json",
						prdDomain + "11372/VtmImGetNearbyHotSaleProductList.json"));
		map.put("index_hot_sale_latest_order_time",
				new Env(fatDomain + "11372/VtmImGetLatestOrderTimeByProductIds.json",
						uatDomain + "11372/VtmImGetLatestOrderTimeByProductIds.json",
						prdDomain + "11372/VtmImGetLatestOrderTimeByProductIds.json"));
		map.put("index_nearby_user_collections",
				new Env(fatDomain + "11372/VtmImGetNearByUserCollections.json",
						uatDomain + "11372/VtmImGetNearByUserCollections.json",
						prdDomain + "11372/VtmImGetNearByUserCollections.json"));
		map.put("index_nearby_user_list",
				new Env(fatDomain + "11372/VtmImGetNearByUsersByGeoHash.json",
						uatDomain + "11372/VtmImGetNearByUsersByGeoHash.json",
						prdDomain + "11372/VtmImGetNearByUsersByGeoHash.json"));

		map.put("index_VtmImGetRewardUserIdentity",
				new Env(fatDomain + "11372/VtmImGetRewardUserIdentity.json",
						uatDomain + "11372/VtmImGetRewardUserIdentity.json",
						prdDomain + "11372/VtmImGetRewardUserIdentity.json"));
		map.put("index_VtmImGetUserIntegral",
				new Env(fatDomain + "11372/VtmImGetUserIntegral.json",
						uatDomain + "11372/VtmImGetUserIntegral.json",
						prdDomain + "11372/VtmImGetUserIntegral.json"));
		map.put("index_VtmImGetLeaderInfo",
				new Env(fatDomain + "11372/VtmImGetLeaderInfo.json",
						uatDomain + "11372/VtmImGetLeaderInfo.json",
						prdDomain + "11372/VtmImGetLeaderInfo.json"));
		map.put("index_VtmImRewardLeaderIntegral",
				new Env(fatDomain + "11372/VtmImRewardLeaderIntegral.json",
						uatDomain + "11372/VtmImRewardLeaderIntegral.json",
						prdDomain + "11372/VtmImRewardLeaderIntegral.json"));
		map.put("index_QueryMenuQuestions",
				new Env(fatDomain + "12655/QueryMenuQuestions.json",
						uatDomain + "12655/QueryMenuQuestions.json",
						prdDomain + "12655/QueryMenuQuestions.json"));
		map.put("index_GetAdvisorEvent",
				new Env(fatDomain + "10124/GetAdvisorEvent.json",
						uatDomain + "10124/GetAdvisorEvent.json",
						prdDomain + "10124/GetAdvisorEvent.json"));
		map.put("index_map_user_info",
				new Env(fatDomain + "11372/VtmImGetUserInfo.json",
						uatDomain + "11372/VtmImGetUserInfo.json", prdDomain + "11372/VtmImGetUserInfo.json"));
		// Example: in a uat build, GetEnvURL("index_entry") returns the uat gateway prefix
		// followed by "10124/VacationHomePage.json".
		map.put("index_entry",
				new Env(fatDomain + "10124/VacationHomePage.json",
						uatDomain + "10124/VacationHomePage.json", prdDomain + "10124/VacationHomePage.json"));
		map.put("index_product",
				new Env(fatDomain + "10294/APIGetBarginProductListForBeiJingSite.json",
						uatDomain + "10294/APIGetBarginProductListForBeiJingSite.json",
						prdDomain + "10294/APIGetBarginProductListForBeiJingSite.json"));
		map.put("index_salecity",
				new Env(fatDomain + "10124/GetSaleCityInfo.json",
						uatDomain + "10124/GetSaleCityInfo.json", prdDomain + "10124/GetSaleCityInfo.json"));
		// Resolves to the same three URLs as the "index_Config" key added further down. Only the
		// key differs.
		map.put("config",
				new Env(fatDomain + "10124/Config.json", uatDomain + "10124/Config.json", prdDomain + "10124/Config.json"));
		map.put("index_ad",
				new Env(fatDomain + "10245/GetGlobalADListV2.json",
						uatDomain + "10245/GetGlobalADListV2.json",
						prdDomain + "10245/GetGlobalADListV2.json"));
		map.put("index_recommend",
				new Env(fatDomain + "10043/Recommend.json", uatDomain + "10043/Recommend.json",
						prdDomain + "10043/Recommend.json"));
		map.put("index_marketingadversiting",
				new Env(fatDomain + "10043/MarketingAdversiting.json",
						uatDomain + "10043/MarketingAdversiting.json", prdDomain + "10043/MarketingAdversiting.json"));
		map.put("index_guess",
				new Env(fatDomain + "10124/PersonalizedSearch.json",
						uatDomain + "10124/PersonalizedSearch.json",
						prdDomain + "10124/PersonalizedSearch.json"));
		map.put("index_hand",
				new Env(fatDomain + "10124/handbyhandtrip.json", uatDomain + "10124/handbyhandtrip.json",
						prdDomain + "10124/handbyhandtrip.json"));
		map.put("index_independent_travel_special_selling",
				new Env(fatDomain + "10269/fhxspecialsearch.json",
						uatDomain + "10269/fhxspecialsearch.json", prdDomain + "10269/fhxspecialsearch.json"));
		// This path has no .json suffix, so the URL ends in the bare "products" segment.
		map.put("index_independent_travel_popular_product",
				new Env(fatDomain + "11899/products", uatDomain + "11899/products", prdDomain + "11899/products"));
		map.put("index_guess_login",
				new Env(fatDomain + "10124/PersonalizedSearchByAuth.json",
						uatDomain + "10124/PersonalizedSearchByAuth.json",
						prdDomain + "10124/PersonalizedSearchByAuth.json"));
		map.put("index_searchDefaultCopy",
				new Env(fatDomain + "10043/GetSearchDefaultCopyWriter.json",
						uatDomain + "10043/GetSearchDefaultCopyWriter.json",
						prdDomain + "10043/GetSearchDefaultCopyWriter.json"));
		// Same three URLs as "index_destinationGetSearchPid" below, so both keys resolve the same
		// way.
		map.put("index_search",
				new Env(fatDomain + "10882/search.json", uatDomain + "10882/search.json", prdDomain + "10882/search.json"));
		map.put("index_x",
				new Env(fatDomain + "10124/HomePageResource.json",
						uatDomain + "10124/HomePageResource.json", prdDomain + "10124/HomePageResource.json"));

		map.put("index_group_travel",
				new Env(fatDomain + "10124/TourHomePage.json",
						uatDomain + "10124/TourHomePage.json", prdDomain + "10124/TourHomePage.json"));
		map.put("index_judge_leader",
				new Env(fatDomain + "10644/TourAssistJudgeIsLeader.json",
						uatDomain + "10644/TourAssistJudgeIsLeader.json",
						prdDomain + "10644/TourAssistJudgeIsLeader.json"));
		map.put("index_group_travel_special_grid_4",
				new Env(fatDomain + "10294/APIGetBarginProductListByProductType.json",
						uatDomain + "10294/APIGetBarginProductListByProductType.json",
						prdDomain + "10294/APIGetBarginProductListByProductType.json"));
		map.put("index_destination",
				new Env(fatDomain + "11899/navigation.json", uatDomain + "11899/navigation.json",
						prdDomain + "11899/navigation.json"));
		map.put("index_destinationSearch",
				new Env(fatDomain + "10124/AddressSelectorIntelliSenseV2.json",
						uatDomain + "10124/AddressSelectorIntelliSenseV2.json",
						prdDomain + "10124/AddressSelectorIntelliSenseV2.json"));
		// Same URLs as "index_searchDefaultCopy". Changing one entry's path does not change the
		// other.
		map.put("index_destinationSearchDefault",
				new Env(fatDomain + "10043/GetSearchDefaultCopyWriter.json",
						uatDomain + "10043/GetSearchDefaultCopyWriter.json",
						prdDomain + "10043/GetSearchDefaultCopyWriter.json"));
		map.put("index_destinationGetPoi",
				new Env(fatDomain + "10882/GetPoi.json", uatDomain + "10882/GetPoi.json",
						prdDomain + "10882/GetPoi.json"));
		map.put("index_destinationGetSearchPid",
				new Env(fatDomain + "10882/search.json", uatDomain + "10882/search.json",
						prdDomain + "10882/search.json"));
		// The upload and download paths sit under a "json" segment and have no file suffix.
		map.put("index_material_upload",
				new Env(fatDomain + "10246/json/FileManageNew", uatDomain + "10246/json/FileManageNew",
						prdDomain + "10246/json/FileManageNew"));
		map.put("index_material_download",
				new Env(fatDomain + "10246/json/VisaStuffLoad", uatDomain + "10246/json/VisaStuffLoad",
						prdDomain + "10246/json/VisaStuffLoad"));
		map.put("index_zhuTiYou",
				new Env(fatDomain + "10882/GetAllThemes.json", uatDomain + "10882/GetAllThemes.json",
						prdDomain + "10882/GetAllThemes.json"));
		map.put("index_youhuijuan",
				new Env(fatDomain + "10124/GetUserPromotionStatus.json",
						uatDomain + "10124/GetUserPromotionStatus.json",
						prdDomain + "10124/GetUserPromotionStatus.json"));
		map.put("index_location",
				new Env(fatDomain + "11372/VtmImUploadUserCoordinates.json",
						uatDomain + "11372/VtmImUploadUserCoordinates.json",
						prdDomain + "11372/VtmImUploadUserCoordinates.json"));

		map.put("index_getAdvisorinfo",
				new Env(fatDomain + "11419/getAdvisorInfo.json", uatDomain + "11419/getAdvisorInfo.json",
						prdDomain + "11419/getAdvisorInfo.json"));
		// Only the fat version carries a subEnv query parameter. The uat and prd versions use the
		// bare path.
		map.put("index_recommendAdvisors",
				new Env(fatDomain + "11419/recommendAdvisor.json?subEnv=fat1",
						uatDomain + "11419/recommendAdvisor.json",
						prdDomain + "11419/recommendAdvisor.json"));
		map.put("index_VTM_invitedStatus",
				new Env(fatDomain + "11372/VtmGetInvitedStatusByUid.json",
						uatDomain + "11372/VtmGetInvitedStatusByUid.json",
						prdDomain + "11372/VtmGetInvitedStatusByUid.json"));
		map.put("index_getUserToken",
				new Env(fatDomain + "11419/encryptUserToken.json",
						uatDomain + "11419/encryptUserToken.json",
						prdDomain + "11419/encryptUserToken.json"));
		map.put("index_getLoginUserAdvisorInfo",
				new Env(fatDomain + "11419/getLoginUserAdvisorInfo.json",
						uatDomain + "11419/getLoginUserAdvisorInfo.json",
						prdDomain + "11419/getLoginUserAdvisorInfo.json"));
		map.put("index_ApplyJoinGroup",
				new Env(fatDomain + "11372/VtmImHomeApplyJoinGroup.json",
						uatDomain + "11372/VtmImHomeApplyJoinGroup.json",
						prdDomain + "11372/VtmImHomeApplyJoinGroup.json"));

		// Same URLs as "index_CreateOrderEvent", which is added later under its own key.
		map.put("index_CreateOrderEventRequest",
				new Env(fatDomain + "11380/createOrderEvent.json",
						uatDomain + "11380/createOrderEvent.json",
						prdDomain + "11380/createOrderEvent.json"));

		// search
		map.put("search_detail",
				new Env(fatDomain + "10124/AggregateProductSearchDetail.json",
						uatDomain + "10124/AggregateProductSearchDetail.json",
						prdDomain + "10124/AggregateProductSearchDetail.json"));
		map.put("oneday_travel_search",
				new Env(fatDomain + "10124/ProductSearchV3.json", uatDomain + "10124/ProductSearchV3.json",
						prdDomain + "10124/ProductSearchV3.json"));
		map.put("create_collection",
				new Env(fatDomain + "10124/CreateFavorite.json", uatDomain + "10124/CreateFavorite.json",
						prdDomain + "10124/CreateFavorite.json"));
		map.put("cancel_collection",
				new Env(fatDomain + "10124/CancelFavorite.json", uatDomain + "10124/CancelFavorite.json",
						prdDomain + "10124/CancelFavorite.json"));
		map.put("is_my_favorites",
				new Env(fatDomain + "10108/IsMyFavorites.json", uatDomain + "10108/IsMyFavorites.json",
						prdDomain + "10108/IsMyFavorites.json"));
		map.put("create_trace",
				new Env(fatDomain + "10124/CreateTrace.json", uatDomain + "10124/CreateTrace.json",
						prdDomain + "10124/CreateTrace.json"));

		map.put("create_aggregate_trace",
				new Env(fatDomain + "10124/CreateAggregateTrace.json",
						uatDomain + "10124/CreateAggregateTrace.json",
						prdDomain + "10124/CreateAggregateTrace.json"));

		map.put("package_link", new Env(fatDomain + "10124/packageLink.json", uatDomain + "10124/packageLink.json",
				prdDomain + "10124/packageLink.json"));
		map.put("get_recommend_cities",
				new Env(fatDomain + "10124/GetRecommendCities.json", uatDomain + "10124/GetRecommendCities.json",
						prdDomain + "10124/GetRecommendCities.json"));
		map.put("get_aggregate_trace",
				new Env(fatDomain + "10124/GetAggregateTrace.json", uatDomain + "10124/GetAggregateTrace.json",
						prdDomain + "10124/GetAggregateTrace.json"));
		map.put("get_my_trace",
				new Env(fatDomain + "10124/GetMyTrace.json", uatDomain + "10124/GetMyTrace.json",
						prdDomain + "10124/GetMyTrace.json"));
		map.put("getUserExtensionInfo",
				new Env(fatDomain + "10124/GetUserExtensionInfo.json",
						uatDomain + "10124/GetUserExtensionInfo.json",
						prdDomain + "10124/GetUserExtensionInfo.json"));
		map.put("getHotSearchPoi",
				new Env(fatDomain + "10882/GetHotSearchPoi.json", uatDomain + "10882/GetHotSearchPoi.json",
						prdDomain + "10882/GetHotSearchPoi.json"));
		map.put("index_HasCrmViewPermission",
				new Env(fatDomain + "11419/HasCrmViewPermission.json",
						uatDomain + "11419/HasCrmViewPermission.json",
						prdDomain + "11419/HasCrmViewPermission.json"));
		map.put("index_VtmImHomeGetGroupDetailInfo",
				new Env(fatDomain + "11372/VtmImHomeGetGroupDetailInfo.json",
						uatDomain + "11372/VtmImHomeGetGroupDetailInfo.json",
						prdDomain + "11372/VtmImHomeGetGroupDetailInfo.json"));
		map.put("index_searchV2",
				new Env(fatDomain + "11828/search.json", uatDomain + "11828/search.json",
						prdDomain + "11828/search.json"));

		// 群相关
		map.put("index_VtmImHomeApplyExitGroup",
				new Env(fatDomain + "11372/VtmImHomeApplyExitGroup.json",
						uatDomain + "11372/VtmImHomeApplyExitGroup.json",
						prdDomain + "11372/VtmImHomeApplyExitGroup.json"));
		map.put("index_VtmImIsShowCustomerService",
				new Env(fatDomain + "11372/VtmImIsShowCustomerService.json",
						uatDomain + "11372/VtmImIsShowCustomerService.json",
						prdDomain + "11372/VtmImIsShowCustomerService.json"));

		map.put("index_question",
				new Env(fatDomain + "12759/question.json", uatDomain + "12759/question.json",
						prdDomain + "12759/question.json"));

		//白名单
		map.put("home_get_white_list",
				new Env(fatDomain + "10124/GetABPreInfo.json", uatDomain + "10124/GetABPreInfo.json",
						prdDomain + "10124/GetABPreInfo.json"));
		map.put("index_VtmImGetBulletinInfos",
				new Env(fatDomain + "11372/VtmImGetBulletinInfos.json",
						uatDomain + "11372/VtmImGetBulletinInfos.json",
						prdDomain + "11372/VtmImGetBulletinInfos.json"));
		map.put("index_VtmImChatSessionSourceGetInfo",
				new Env(fatDomain + "11372/VtmImChatSessionSourceGetInfo.json",
						uatDomain + "11372/VtmImChatSessionSourceGetInfo.json",
						prdDomain + "11372/VtmImChatSessionSourceGetInfo.json"));
		map.put("index_CreateOrderEvent",
				new Env(fatDomain + "11380/createOrderEvent.json",
						uatDomain + "11380/createOrderEvent.json",
						prdDomain + "11380/createOrderEvent.json"));

		//地区选城
		map.put("get_city_list", new Env(fatDomain + "10124/DepartureCity.json", uatDomain + "10124/DepartureCity.json",
				prdDomain + "10124/DepartureCity.json"));
		map.put("get_local_recommend_city",
				new Env(fatDomain + "10124/RecommendDepartureCity.json",
						uatDomain + "10124/RecommendDepartureCity.json",
						prdDomain + "10124/RecommendDepartureCity.json"));
		map.put("get_salecity_info", new Env(fatDomain + "10124/LocationCity.json", uatDomain + "10124/LocationCity.json",
				prdDomain + "10124/LocationCity.json"));

		//获取群规
		map.put("index_VtmImGetGroupToolBar",
				new Env(fatDomain + "11372/VtmImGetGroupToolBar.json",
						uatDomain + "11372/VtmImGetGroupToolBar.json",
						prdDomain + "11372/VtmImGetGroupToolBar.json"));

		map.put("index_VtmImGetGroupGuide",
				new Env(fatDomain + "11372/VtmImGetGroupGuide.json", uatDomain + "11372/VtmImGetGroupGuide.json",
						prdDomain + "11372/VtmImGetGroupGuide.json"));

		map.put("index_VtmImGetUserDisabledInfo",
				new Env(fatDomain + "11372/VtmImGetUserDisabledInfo.json",
						uatDomain + "11372/VtmImGetUserDisabledInfo.json",
						prdDomain + "11372/VtmImGetUserDisabledInfo.json"));

		map.put("index_VtmImTourGroupUpdateMessageViewTime",
				new Env(fatDomain + "11372/VtmImTourGroupUpdateMessageViewTime.json",
						uatDomain + "11372/VtmImTourGroupUpdateMessageViewTime.json",
						prdDomain + "11372/VtmImTourGroupUpdateMessageViewTime.json"));

		map.put("index_GetIMSessionUrls", new Env(fatDomain + "11419/getIMSessionUrls.json",
				uatDomain + "11419/getIMSessionUrls.json", prdDomain + "11419/getIMSessionUrls.json"));

		map.put("index_Config",
				new Env(fatDomain + "10124/Config.json", uatDomain + "10124/Config.json",
						prdDomain + "10124/Config.json"));
		map.put("index_VtmImGetNearByGuideProducts",
				new Env(fatDomain + "11372/VtmImGetNearByGuideProducts.json",
						uatDomain + "11372/VtmImGetNearByGuideProducts.json",
						prdDomain + "11372/VtmImGetNearByGuideProducts.json"));
		map.put("index_QueryMenuAnswer",
				new Env(fatDomain + "12655/QueryMenuAnswer.json",
						uatDomain + "12655/QueryMenuAnswer.json",
						prdDomain + "12655/QueryMenuAnswer.json"));
		map.put("index_getAdvisorSummaryListByUids",
				new Env(fatDomain + "11372/VtmImGetAdvisorSummaryListByUids.json",
						uatDomain + "11372/VtmImGetAdvisorSummaryListByUids.json",
						prdDomain + "11372/VtmImGetAdvisorSummaryListByUids.json"));
		map.put("index_GetAdvisorEventV2",
				new Env(fatDomain + "10124/GetAdvisorEventV2.json", uatDomain + "10124/GetAdvisorEventV2.json",
						prdDomain + "10124/GetAdvisorEventV2.json"));
		map.put("index_GetIMChatRelateInfo",
				new Env(fatDomain + "10124/GetIMChatRelateInfo.json",
						uatDomain + "10124/GetIMChatRelateInfo.json",
						prdDomain + "10124/GetIMChatRelateInfo.json"));

		map.put("index_SendCardMessage",
				new Env(fatDomain + "12446/SendCardMessage.json", uatDomain + "12446/SendCardMessage.json",
						prdDomain + "12446/SendCardMessage.json"));
		map.put("index_EventOperateSend",
				new Env(fatDomain + "11380/eventOperate.json", uatDomain + "11380/eventOperate.json",
						prdDomain + "11380/eventOperate.json"));
	}

	/**
	 * 通过key获取当前环境对应的值
	 */
	public String GetEnvURL(String s) {
		// Handles both an unknown key and a null key. A HashMap lookup with null returns null when
		// nothing is stored under null, so both cases return an empty string here and never reach
		// getEnvironmentUrl. A key mapped to a null value also ends here.
		if (map.get(s) == null) {
			// Returns an empty string rather than null, so callers always get a non-null String.
			// Joining it with other text leaves only that other text.
			return "";
		}
		// At this point the key has a non-null entry, so the repeated map.get calls inside
		// getEnvironmentUrl find a value to read a field from.
		return getEnvironmentUrl(s);
	}

	/**
	 * 获取当前环境对应的URL
	 */
	private String getEnvironmentUrl(String key) {
		//获取当前环境
		if (CtripConfig.isProductEnv()) {
			// A production build always gets the prd version, whatever ConfigSettingUtil reports.
			return map.get(key).prd;
		} else {
			// getEnvironment is called again for each comparison instead of being stored once, and
			// each result is compared with ==.
			if (ConfigSettingUtil.getEnvironment() == EnvType.FAT) {
				return map.get(key).fat;
			} else if (ConfigSettingUtil.getEnvironment() == EnvType.UAT) {
				return map.get(key).uat;
			} else if (ConfigSettingUtil.getEnvironment() == EnvType.PRO) {
				// PRO and any unmatched value both return prd. An unrecognized environment
				// therefore defaults to the prd URL, never to fat or uat.
				return map.get(key).prd;
			} else {
				return map.get(key).prd;
			}
		}
	}

	public String GetBaseEnvH5URL() {
		// Decides with isTestEnv and the stored preference, not with isProductEnv and
		// ConfigSettingUtil.getEnvironment. If those sources disagree, this root and the URLs from
		// GetEnvURL can point at different environments.
		if (CtripConfig.isTestEnv()) {
			// Reads "envType" from the private "ConfigSetting" preferences, defaulting to "UAT"
			// when nothing is stored. A test build with no saved choice therefore gets the uat
			// root. This needs BusinessController.getApplication() to return a context.
			String mEnvType = BusinessController.getApplication()
					.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE).getString("envType", "UAT");
			// The match is exact and case-sensitive. For example, "fat", "Fat" or any other string
			// besides "FAT" and "UAT" falls through to the prd root.
			if (mEnvType.equals("FAT")) {
				return fatBaseH5;
			} else if (mEnvType.equals("UAT")) {
				return uatBaseH5;
			} else {
				return prdBaseH5;
			}
		} else {
			// Builds that are not test builds always get the prd root, and never touch the
			// preferences.
			return prdBaseH5;
		}
	}

	/**
	 * Uses the same decision as GetBaseEnvH5URL but returns the page prefixes ending in "webapp/".
	 * A stored "UAT", or no stored value, gives the uat page prefix.
	 */
	public String GetEnvH5URL() {
		if (CtripConfig.isTestEnv()) {
			// Reads the same key and default as GetBaseEnvH5URL, so the two methods agree on the
			// environment when both run in the same state.
			String mEnvType = BusinessController.getApplication()
					.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE).getString("envType", "UAT");
			if (mEnvType.equals("FAT")) {
				return fatDomainH5;
			} else if (mEnvType.equals("UAT")) {
				return uatDomainH5;
			} else {
				return prdDomainH5;
			}
		} else {
			return prdDomainH5;
		}
	}

	/**
	 * Picks the page prefix by the same rule as getEnvironmentUrl, not by the stored preference.
	 * Production builds get prd; otherwise FAT and UAT map to their own prefixes and anything else
	 * maps to prd.
	 */
	public String GetUpdatedEnvH5URL() {
		//获取当前环境
		if (CtripConfig.isProductEnv()) {
			return prdDomainH5;
		} else {
			// As in getEnvironmentUrl, getEnvironment may be called up to three times, with each
			// result compared separately.
			if (ConfigSettingUtil.getEnvironment() == EnvType.FAT) {
				return fatDomainH5;
			} else if (ConfigSettingUtil.getEnvironment() == EnvType.UAT) {
				return uatDomainH5;
			} else if (ConfigSettingUtil.getEnvironment() == EnvType.PRO) {
				return prdDomainH5;
			} else {
				return prdDomainH5;
			}
		}
	}

	/**
	 * Reports the environment as text, not as a URL.
	 */
	public String GetEnv() {
		if (CtripConfig.isTestEnv()) {
			// In test builds the stored string is returned as is, so the result can be any text
			// saved under "envType", or "UAT" when nothing is saved.
			String mEnvType = BusinessController.getApplication()
					.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE).getString("envType", "UAT");
			return (mEnvType);
		} else {
			// Builds that are not test builds report "PROD". This is not one of the strings that
			// the preference comparisons in this class check for.
			return "PROD";
		}

	}
}
