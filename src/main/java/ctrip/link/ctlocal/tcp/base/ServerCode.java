package ctrip.link.ctlocal.tcp.base;

/**
 * 业务接口枚举类定义
 */
public class ServerCode {

    //目的地释放推荐
    public static final int HOME_DESTINATION_RECOMMEND = 40080010;

    //搜索列表服务
    public static final int PRODUCT_SEARCH_LIST = 40080011;

    //产品详情页面
    public static final int PRODUCT_DETAIL_PAGE_CODE = 40080012;
}
