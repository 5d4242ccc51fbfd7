/*
 * Session-scoped singleton cache keyed by SessionCacheEnum on top of BasicRepertoryCache's
 * synchronized map. Unlike ApplicationCache, the constructor seeds nothing; each getter seeds its
 * own key on first read. A getter then replaces a null or wrongly typed value with a default of
 * the expected type and returns that default. Objects such as the address list and the unread-info
 * model are returned by reference, so callers change the cached copy.
 */
package ctrip.business.cache;

import ctrip.business.system.model.CustomerAddressItemModel;
import ctrip.business.viewmodel.UnReadInfoViewModel;

import java.util.ArrayList;

/**
 * 会话级数据仓库
 */
public class SessionCache extends BasicRepertoryCache<SessionCache.SessionCacheEnum> {
    /**
     * Created during class initialization, so getInstance always returns this one instance.
     */
    private static SessionCache instance = new SessionCache();

    public int getOrderNumForTravleList() {
        if (!instance.contains(SessionCacheEnum.newOrderNumForTravleList)) {
            instance.put(SessionCacheEnum.newOrderNumForTravleList, 0);
        }
        Object newOrderNumForTravleListObject = instance
                .get(SessionCacheEnum.newOrderNumForTravleList);
        int newOrderNumForTravleList = 0;
        if (newOrderNumForTravleListObject != null
                && newOrderNumForTravleListObject instanceof Integer) {
            // Only an Integer is accepted; any other stored type resets the count to 0.
            newOrderNumForTravleList = ((Integer) newOrderNumForTravleListObject).intValue();
        } else {
            instance.put(SessionCacheEnum.newOrderNumForTravleList, newOrderNumForTravleList);
        }
        return newOrderNumForTravleList;
    }

    /**
     * Private and empty, so the static instance is the only one, and no keys exist until a getter
     * or put adds them.
     */
    private SessionCache() {
    }

    public static SessionCache getInstance() {
        return instance;
    }

    // #region 判断用户是否已经注册属性
    public boolean getIsUseridRegisted() {
        if (!instance.contains(SessionCacheEnum.isUseridRegisted)) {
            // An empty list is seeded here, which is not a Boolean, so the check below replaces it
            // with false; a call that finds the key missing therefore returns false.
            instance.put(SessionCacheEnum.isUseridRegisted, new ArrayList<CustomerAddressItemModel>());
        }
        Object isRegistedObject = instance.get(SessionCacheEnum.isUseridRegisted);
        boolean isRegisted = false;
        if (isRegistedObject != null && isRegistedObject instanceof Boolean) {
            isRegisted = ((Boolean) isRegistedObject).booleanValue();
        } else {
            instance.put(SessionCacheEnum.isUseridRegisted, false);
        }
        return isRegisted;
    }

    // #endregion

    /**
     * 会话缓存枚举
     */
    public enum SessionCacheEnum {

        addressList, // 地址列表
        userUnReadInfoModel, // 用户未读消息信息
        isUseridRegisted, // 判断用户ID是否已经注册过了
        lastUserActionListSendTime, // 上次发送用户行为信息的时间
        newOrderNumForTravleList, // 用户新的动车或火车票订单数
        passengerList, // 常用旅客列表 PassengerInfo
        passengerListPageIndex, // 常用旅客页面索引
    }

    /**
     * 登录页面模式
     */
    public enum LoginWidgetTypeEnum {
        NormalType, // 显示正常的登录页面
        ThirdPartType, // 显示第三方登录页面
        OverseasLogin // 海外登录页面
    }


    /**
     * 获取地址列表
     */
    public ArrayList<CustomerAddressItemModel> getAddressList() {
        if (!instance.contains(SessionCacheEnum.addressList)) {
            instance.put(SessionCacheEnum.addressList, new ArrayList<CustomerAddressItemModel>());
        }
        Object addressListObject = instance.get(SessionCacheEnum.addressList);
        ArrayList<CustomerAddressItemModel> addressList = new ArrayList<CustomerAddressItemModel>();
        // Element types are not checked at this cast, so a list of other objects passes here and
        // fails only when its elements are read as CustomerAddressItemModel.
        if (addressListObject != null && addressListObject instanceof ArrayList) {
            addressList = (ArrayList<CustomerAddressItemModel>) addressListObject;
        } else {
            instance.put(SessionCacheEnum.addressList, addressList);
        }
        return addressList;
    }

    /**
     * 用户未读消息信息
     */
    public UnReadInfoViewModel getUnReadInfoViewModel() {
        if (!instance.contains(SessionCacheEnum.userUnReadInfoModel)) {
            instance.put(SessionCacheEnum.userUnReadInfoModel, new UnReadInfoViewModel());
        }
        Object unReadInfoModelObject = instance.get(SessionCacheEnum.userUnReadInfoModel);
        UnReadInfoViewModel unReadInfoModel = new UnReadInfoViewModel();
        if (unReadInfoModelObject != null && unReadInfoModelObject instanceof UnReadInfoViewModel) {
            // The stored model itself is returned, so field changes by one caller are seen by the
            // next.
            unReadInfoModel = (UnReadInfoViewModel) unReadInfoModelObject;
        } else {
            instance.put(SessionCacheEnum.userUnReadInfoModel, unReadInfoModel);
        }
        return unReadInfoModel;
    }

    /**
     * 获取上次发送用户行为信息的时间
     */
    public long getLastUserActionSendTime() {
        if (!instance.contains(SessionCacheEnum.lastUserActionListSendTime)) {
            // The literal 0 is boxed to an Integer, not a Long, so the instanceof Long check below
            // fails and the first call rewrites the entry as 0L.
            instance.put(SessionCacheEnum.lastUserActionListSendTime, 0);
        }
        Object lastUserActionSendTimeObject = instance
                .get(SessionCacheEnum.lastUserActionListSendTime);
        long lastUserActionSendTime = 0;
        // Writers must store a Long; an Integer such as 5 fails this check, is overwritten with
        // 0L, and 0 is returned.
        if (lastUserActionSendTimeObject != null && lastUserActionSendTimeObject instanceof Long) {
            lastUserActionSendTime = ((Long) lastUserActionSendTimeObject).longValue();
        } else {
            instance.put(SessionCacheEnum.lastUserActionListSendTime, lastUserActionSendTime);
        }
        return lastUserActionSendTime;
    }


}
