package ctrip.business.controller;

/**
 * 
 * 缓存的key信息
 *
 */
public enum CacheKeyEnum {
	ip, // 用户IP
	ipForPayment, // 用户IP
	imageIp, //图片IP
	user_id, //用户id
	user_name,	//用户名
	/**
	 * Only this key gets a preference fallback and length check in getAttribute.
	 */
	client_id,	//clientId(设备唯一标示)
	token,	//用户session
	client_area,	//客户端地域信息
	mobile_apn,	//网络类型
	display_metrics_density,
	uuid,	//uuid
	mac, //mac
	netType, //网络类型
	client_id_createByClient, //本地创建的clientid
	resSourceID, //登录者注册来源
	device_token, //用于推送的devicetoken
}
