/*
 * Builds entry-page URLs for hybrid web modules by appending a fixed page and hash route to a
 * module folder URL from H5URL.getHybridModuleURL. Each builder takes an enum that picks the page.
 * The travel and car builders also read order ids or flight fields from a map, under the key
 * constants declared here. The merchant, travel and call-center builders give null when no case
 * applies.
 */
package ctrip.android.view.h5.url;

import java.util.HashMap;

/**
 * H5Home首页的url地址，并以及跟Hybrid模块相关的URL.
 */
public class H5HomeURL {

	public final static String SELECT_DATA_MODEL_FOR_NEXT_PAGE = "selectDataModelForNextPage";
	
	
	//	加载url	--------------------------------------------------------
	
	/** 商家相关的Url */
	public enum eH5MerchantURLType {
		H5MerchantURLType_Merchant_FromHome,
		H5MerchantURLType_Merchant_FromOrderList,	/** 商家订单列表 */
		H5MerchantURLType_Food_FromHome
	}
	
	/** 旅游类模块的Url */
	public enum eH5TravelURLType {
		H5TravelURLType_None,
		H5TravelURLType_Free_Travel_Insurance_Declare,
		H5TravelURLType_SGT_InLandHotelComment,
		H5TravelURLType_SGT_OutlangHotelComment,
		H5TravelURLType_Ticket_FromHome,
		H5TravelURLType_Travel_Ticket_FromHome,
		H5TravelURLType_Tour_FromHome,
		H5TravelURLType_Cruise_FromHome,
		H5TravelURLType_Tour_Assistant_FromMyCtrip,
		H5TravelURLType_Ticket_OrderDetail_4MyCtripNonTravel, 	/** 我的订单 ---> 门票 订单详情 */
		H5TravelURLType_Tour_OrderDetail_4MyCtripNonTravel,		/** 我的订单 ---> 跟团 订单详情 */
		H5TravelURLType_Vacation_FromHome,  /** 首页 --> 度假 */
		H5TravelURLType_Diy_FromHome,       /** 首页 --> 定制游 */
		H5TravelURLType_TourVisa_FromHome,  /** 首页 --> 签证 */
		H5TravelURLType_Deals_FromHome,     /** 首页 --> 攻略 */
		H5TravelURLType_Mice_FromHome,      /** 首页 --> 会议 */
		H5TravelURLType_CorpCtrip_FromHome, /** 首页 --> 商旅 */
		H5TravelURLType_HHTravel_FromHome,
	}
	
	/** 打车的Url */
	public enum eH5CarType { // 来源
		H5CarType_None, // 没值
		H5CarType_FromHome,	/** 首页入口  ---> 打车 入口 */
		H5CarType_FromFlight,
		H5CarType_FromHotel,
		H5CarType_FromTrain,
		H5CarType_FromFlightCheckIn,
		H5CarType_FromMyCtrip
	}
	/** 打车 --- 机票，国际机票，酒店 不同模块需要加载H5打车的Type */
	public enum eH5CarURLType {
		
		H5CarURLType_None,
		H5CarURLType_Flight,
		H5CarURLType_IntFlight,
		H5CarURLType_Hotel,
		H5CarURLType_OverseasHotel,
		H5CarURLType_GrouponHotel,
        H5CarURLType_Train,
        H5CarURLType_UseCar
	}
	/** 客服中心的URL类型 */
	public enum eH5CallCenterURLType{
		H5CallCenterURLType_Jump_Service_Center  //跳转客服中心的url
	}
	/** 商户URL */
	private static final String jumpH5MerchantURL = "meishi/~release~/index.html";
	/** 门票订单 id 的key */
	public static String SELECTED_MYCTRIP_NONTRAVEL_ORDER_TICKET = "SELECTED_MYCTRIP_NONTRAVEL_ORDER_TICKET";
	/** 跟团订单 id 的key */
	public static String SELECTED_MYCTRIP_NONTRAVEL_ORDER_TOUR = "SELECTED_MYCTRIP_NONTRAVEL_ORDER_TOUR";
	/** 打车订单 id 的key */
	public static final String SELECT_MYCTRIP_NONTRAVEL_ORDER_DETAIL_FOR_TAXI = "SELECT_MYCTRIP_NONTRAVEL_ORDER_DETAIL_FOR_TAXI";

	
	/** 获取Merchant,Food模块的入口页面 */
	public static String makeMerchantUrl(eH5MerchantURLType type) {
		String myctripModuleUrl = H5URL.getHybridModuleURL(H5URL.H5ModuleName_My_Ctrip);
		String destinationModuleUrl = H5URL.getHybridModuleURL(H5URL.H5ModuleName_Destionation);
		String foodUrl = H5URL.getHybridModuleURL(H5URL.H5ModuleName_Food);
		
		// Stays null for a null type or for any type without a branch below.
		String jumpUrl = null;
		if(type == eH5MerchantURLType.H5MerchantURLType_Merchant_FromHome){
			// With a destination folder URL F, this gives F + "meishi/~release~/index.html", so
			// the merchant page lives under the destination module folder.
			jumpUrl = destinationModuleUrl + jumpH5MerchantURL;
		}else if(type == eH5MerchantURLType.H5MerchantURLType_Merchant_FromOrderList){
			// The merchant order list is a hash route inside the myctrip module, not a page of its
			// own module.
			jumpUrl = myctripModuleUrl + "index.html#orders/topshoporderlist";
		}else if(type == eH5MerchantURLType.H5MerchantURLType_Food_FromHome){
			jumpUrl = foodUrl + "index.html#foods/homefront";
		}
		
		return jumpUrl;
	}
	
	/** 获取 首页旅游类H5模块入口的url地址  */
	public static String makeTravelUrl(eH5TravelURLType type, HashMap<String, Object> hashMap){
		// MODULE_NAME
		String cpageUrl = H5URL.getHybridModuleURL(H5URL.H5ModuleName_Cpage);
		String hotelUrl = H5URL.getHybridModuleURL(H5URL.H5ModuleName_Hotel);
		String ticketUrl = H5URL.getHybridModuleURL(H5URL.H5ModuleName_Ticket);
		String travelUrl = H5URL.getHybridModuleURL(H5URL.H5ModuleName_Tour);
		String cruiseUrl = H5URL.getHybridModuleURL(H5URL.H5ModuleName_Cruise);
		String tourAssistantUrl = H5URL.getHybridModuleURL(H5URL.H5ModuleName_TourAssistant);
		String tourVisaUrl = H5URL.getHybridModuleURL(H5URL.H5ModuleName_TourVisa);
		String diyUrl = H5URL.getHybridModuleURL(H5URL.H5ModuleName_Diy);
		String dealsUrl = H5URL.getHybridModuleURL(H5URL.H5ModuleName_Deals);
		String miceUrl = H5URL.getHybridModuleURL(H5URL.H5ModuleName_Mice);
		String corpCtripUrl = H5URL.getHybridModuleURL(H5URL.H5ModuleName_CorpCtrip);
		String hhTravelUrl = H5URL.getHybridModuleURL(H5URL.H5ModuleName_HHTravel);
		
		// Null is returned for types with no branch, such as None, the two SGT hotel-comment types
		// and insurance declare. The two order-detail types also give null when the map is null or
		// lacks their id key.
		String jumpUrl = null;
		if(type == eH5TravelURLType.H5TravelURLType_Ticket_OrderDetail_4MyCtripNonTravel){  
			// The value under the id key must be a String, because the cast below throws
			// ClassCastException for any other type.
			if(hashMap != null && hashMap.get(SELECTED_MYCTRIP_NONTRAVEL_ORDER_TICKET)!=null){
				//	ticket/index.html#/orderdetail?oid=***
				String orderID = (String)hashMap.get(SELECTED_MYCTRIP_NONTRAVEL_ORDER_TICKET);
				// For order id "123" this gives ticketUrl + "index.html#/orderdetail?oid=123".
				jumpUrl = String.format(ticketUrl + "index.html#/orderdetail?oid=%1$s", orderID) ; 
			}
		}else if(type == eH5TravelURLType.H5TravelURLType_Tour_OrderDetail_4MyCtripNonTravel){  
			if(hashMap != null && hashMap.get(SELECTED_MYCTRIP_NONTRAVEL_ORDER_TOUR)!=null){
				// tour/#order.detail?orderid=***&ordertype=1
				String orderID = (String)hashMap.get(SELECTED_MYCTRIP_NONTRAVEL_ORDER_TOUR);
				// The tour route follows the module folder directly, with no index.html; order id
				// "88" gives travelUrl + "#order.detail?orderid=88&ordertype=1".
				jumpUrl = String.format(travelUrl + "#order.detail?orderid=%1$s&ordertype=1", orderID) ;
			}
		}else if(type == eH5TravelURLType.H5TravelURLType_Ticket_FromHome){
			jumpUrl = ticketUrl + "index.html#/index";
		}else if(type == eH5TravelURLType.H5TravelURLType_Travel_Ticket_FromHome){
			// Ticket_FromHome and Travel_Ticket_FromHome lead to the same ticket index page.
			jumpUrl = ticketUrl + "index.html#/index";
		}else if(type == eH5TravelURLType.H5TravelURLType_Tour_FromHome){//跟团
			jumpUrl = travelUrl + "index.html#index?from=ctrip_home";
		}else if(type == eH5TravelURLType.H5TravelURLType_Cruise_FromHome){
			jumpUrl = cruiseUrl + "index.html#index";
		}else if(type == eH5TravelURLType.H5TravelURLType_Tour_Assistant_FromMyCtrip){
			jumpUrl = tourAssistantUrl + "index.html";
		}else if(type == eH5TravelURLType.H5TravelURLType_Vacation_FromHome) {  //度假
			// Vacation reuses the tour module; only the hash route differs from Tour_FromHome.
			jumpUrl = travelUrl + "index.html#vacations";
		}else if(type == eH5TravelURLType.H5TravelURLType_Diy_FromHome) {  //定制游
			jumpUrl = diyUrl + "index.html#index";
		}else if(type == eH5TravelURLType.H5TravelURLType_TourVisa_FromHome) {  //签证
			jumpUrl = tourVisaUrl + "index.html#index";
		}else if(type == eH5TravelURLType.H5TravelURLType_Deals_FromHome) {  //攻略
			jumpUrl = dealsUrl + "index.html#index?from=ctrip_home";
		}else if(type == eH5TravelURLType.H5TravelURLType_Mice_FromHome) {  //会议
			jumpUrl = miceUrl + "index.html#index";
		}else if(type == eH5TravelURLType.H5TravelURLType_CorpCtrip_FromHome){ //商旅
			jumpUrl = corpCtripUrl + "index.html";
		}else if(type == eH5TravelURLType.H5TravelURLType_HHTravel_FromHome){
			jumpUrl = hhTravelUrl + "index.html";
		}
		
		
		return jumpUrl;
	}

	/** 打车模块的URL  */
	public static String getUseCarModuleUrl(){
		String Module_Name = H5URL.H5ModuleName_Use_Car;
		String useCarUrl = H5URL.getHybridModuleURL(Module_Name);
		// Gives the same URL that makeUseCarUrl returns for FromHome and FromHotel.
		String jumpUrl = useCarUrl + "index.html";
		return jumpUrl;
	}

	/** 获取 各模块的打车入口 的URL地址  */
	public static String makeUseCarUrl(eH5CarType fromeType, eH5CarURLType toType, HashMap<String, Object> hashMap){
		// MODULE_NAME
		String Module_Name = H5URL.H5ModuleName_Use_Car;
		String useCarUrl = H5URL.getHybridModuleURL(Module_Name);
		
		// Unlike the other builders, this one returns "" rather than null when nothing matches, as
		// for FromTrain, FromFlightCheckIn and None.
		String jumpUrl = "";
		// A null fromeType throws NullPointerException here, because a switch on an enum
		// dereferences its value.
		switch(fromeType){
		case H5CarType_FromHome:
			jumpUrl = useCarUrl + "index.html";
			break;
		case H5CarType_FromTrain:
			break;
		case H5CarType_FromFlightCheckIn:
			break;
		case H5CarType_FromHotel:
			jumpUrl = useCarUrl + "index.html";
			break;
		case H5CarType_FromFlight:
			// FromFlight needs a non-null map holding all nine keys fno, dcity, dcityname, acity,
			// acityname, dterminal, aterminal, dtime and atime. Any missing key throws
			// NullPointerException at toString, with no fallback.
			String flightNo = hashMap.get("fno").toString();
			String departureAirportCode = hashMap.get("dcity").toString();
			String departureAirport = hashMap.get("dcityname").toString();
			String arrivalAirportCode = hashMap.get("acity").toString();
			String arrivalAirport = hashMap.get("acityname").toString();
			
			String departureAirportTerminal = hashMap.get("dterminal").toString();
			String arrivalAirportTerminal = hashMap.get("aterminal").toString();
			
			String flightDepartureTime = hashMap.get("dtime").toString();
			String flightArriveTime = hashMap.get("atime").toString();
			
			// Values are inserted as given, in the same order, after biztype=5; for example fno
			// "A1" and dcity "X" begin the query "#?biztype=5&fno=A1&dcity=X".
			jumpUrl = String.format(useCarUrl + "index.html#?biztype=5&fno=%1$s&dcity=%2$s&dcityname=%3$s&acity=%4$s&acityname=%5$s&dterminal=%6$s&aterminal=%7$s&dtime=%8$s&atime=%9$s",
					flightNo,departureAirportCode,departureAirport,
					arrivalAirportCode , arrivalAirport,  departureAirportTerminal,
					arrivalAirportTerminal, flightDepartureTime, flightArriveTime); 
			break;
		case H5CarType_FromMyCtrip:
			// Here a null map or a missing id leaves the empty string, while the flight case
			// throws instead.
			if(hashMap != null && hashMap.get(SELECT_MYCTRIP_NONTRAVEL_ORDER_DETAIL_FOR_TAXI)!=null){
				String orderID = (String)hashMap.get(SELECT_MYCTRIP_NONTRAVEL_ORDER_DETAIL_FOR_TAXI);
				// The detail route follows the module folder directly, with no index.html before
				// the hash.
				jumpUrl = String.format(useCarUrl + "#taxiorderdetail!orderlist?id=%1$s", orderID) ; 
			}
			break;
		default:
			break;
		}
	
		return jumpUrl;
	}
	
	/**  获取客服中心的url地址    */
	public static String makeUrl(eH5CallCenterURLType type){
		// Null remains only through the default branch; a null type throws NullPointerException at
		// the switch.
		String url = null;
		String Module_Name =  H5URL.H5ModuleName_CALL_CENTER;
		String callCenterUrl = H5URL.getHybridModuleURL(Module_Name);
		
		switch (type) {
		case H5CallCenterURLType_Jump_Service_Center:
			url = callCenterUrl ;
			// With folder URL F this gives F + "kefu/index.html".
			url = url + "index.html";
			break;
		default:
			break;
		}
		return url;
		
	}

}
