package ctrip.sender.commonality.httpsender.system;

import android.content.Context;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.imlib.utils.StringUtils;
import ctrip.android.view.utils.innernotify.InAppNotificationUtil;
import ctrip.android.view.utils.innernotify.InnerNotifyModel;
import ctrip.android.view.utils.innernotify.InnerNotifyType;
import ctrip.base.core.bus.Bus;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;
import ctrip.base.core.http.SOAHTTPHelper;
import ctrip.base.core.util.BadgeUtil;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.commonality.httpsender.entities.GetNewMsgCount;

import java.util.List;

public class CtripMessageCenterManager {
    private static String lastReqTimeStamp = "";
    private static long _totalBadgeNum = 0;
    private static int minServiceInterval  = 15*1000; //小于这个时间間隔不再重新请求数据
    private static CtripMessageCenterManager __messageCenterManager = null;
    public static CtripMessageCenterManager getInstance() {
        if(__messageCenterManager == null) {
            synchronized(CtripMessageCenterManager.class) {
                if(__messageCenterManager == null) {
                    __messageCenterManager = new CtripMessageCenterManager();
                }
            }
        }
        return __messageCenterManager;
    }

    private static List<GetNewMsgCount.Message> cacheMessages;
    public interface MessageCenterReqCallBack {
        public void msgDelegate (long badgeNum);
    }
    public void sendGetMessageCount(String moduleType, final MessageCenterReqCallBack callBack){
        if(isNeedSendService() == false){
            if(callBack != null){
                callBack.msgDelegate(_totalBadgeNum);
            }
            return;
        }

        setLastUpdateTime(DateUtil.getCurrentTime());//设置更新时间
        String uid = BusinessController.getAttribute(CacheKeyEnum.user_id);
        SOAHTTPHelper.getInstance().sendRequest(new GetNewMsgCount.GetNewMsgCountRequest(uid), GetNewMsgCount.GetNewMsgCountResponse.class, new SOAHTTPHelper.HttpCallback<GetNewMsgCount.GetNewMsgCountResponse>() {
            public void onSuccess(GetNewMsgCount.GetNewMsgCountResponse getNewMsgCountResponse) {
                _totalBadgeNum = getNewMsgCountResponse.count;

                if (callBack != null) {
                    callBack.msgDelegate(_totalBadgeNum);
                }

                if(cacheMessages != null && cacheMessages.size() > 0 && getNewMsgCountResponse.messages != null && getNewMsgCountResponse.messages.size() > 0){
                    GetNewMsgCount.Message message1 = cacheMessages.get(0);
                    GetNewMsgCount.Message message2 = getNewMsgCountResponse.messages.get(0);
                    if(StringUtil.equals(message1.MsgID, message2.MsgID)) return;
                }

                cacheMessages = getNewMsgCountResponse.messages;
                if(cacheMessages != null && cacheMessages.size() > 0){
                    //将这个消息上报SetUserAccessState接口
                    GetNewMsgCount.Message message = cacheMessages.get(0);
                    setUserAccessState(message.PostTime, message.MsgID, message.MsgServiceID);
                    CtripEventBus.post(new GetNewMsgCount.GetNewMsgEvent(getNewMsgCountResponse.count, getNewMsgCountResponse.messages));
                }
            }
            public void onFailed(BaseHTTPRequest requst, Exception error) {
                if (callBack != null) {
                    callBack.msgDelegate(_totalBadgeNum);
                }
            }
        });
    }

    public void setLastUpdateTime(String timeStr) {
        lastReqTimeStamp = timeStr;
    }
    public String getLastUpdateTime(){
        return lastReqTimeStamp;
    }
    public void setLatestBadgeNum(long newTotal) {
        _totalBadgeNum = newTotal;
    }

    public String getLatestBadgeNum() {
        return Long.toString(_totalBadgeNum);
    }

    private boolean isNeedSendService() {
        if (CtripLoginManager.isMemberLogin() == false){
            return false;
        }
        if(StringUtil.emptyOrNull(lastReqTimeStamp)){
            return true;
        }else{
            String timeStamp = DateUtil.getCurrentTime();
            long diff = DateUtil.compareDateStringByLevel(timeStamp, lastReqTimeStamp, 5);
            if(Math.abs(diff) > minServiceInterval){
                return true;
            }
        }

        return false;
    }

    public void foreceUpdateMsgCenter(){
        CtripMessageCenterManager.getInstance().setLastUpdateTime("");
        CtripMessageCenterManager.getInstance().setLatestBadgeNum(0);
        BadgeUtil.clearAppBadge(BusinessController.getApplication());
        CtripMessageCenterManager.getInstance().sendGetMessageCount("", null);
    }

    public void showMessageInnerNotify(GetNewMsgCount.Message message) {
        if (message == null) {
            return;
        }
        InnerNotifyModel innerNotifyModel = new InnerNotifyModel();
        innerNotifyModel.titleType = InnerNotifyType.IM_SINGLE_MESSAGE;
        innerNotifyModel.title = message.Title;
        innerNotifyModel.body = message.Content;

        //URL带上MsgServiceID
        innerNotifyModel.url = "/rn_message/main.js?CRNModuleName=RNMessage&CRNType=1&MsgServiceID=" + message.MsgServiceID;

        //从ExtParameters中取出__xyz__字段
        if (message.ExtParameters != null) {
            for (GetNewMsgCount.KeyPair pair : message.ExtParameters) {
                if (StringUtils.equalsIgnoreCase("__xyz__", pair.key)) {
                    innerNotifyModel.__xyz__ = pair.value;
                }
            }
        }
        InAppNotificationUtil.sendOpenIdentifyBroadcast(innerNotifyModel);
    }

    public void setUserAccessState(String postTime, String msgId, String msgServiceId){
        SOAHTTPHelper.getInstance().sendRequest(new GetNewMsgCount.SetUserAccessState(postTime, msgId, msgServiceId), BaseHTTPResponse.class, new SOAHTTPHelper.HttpCallback<BaseHTTPResponse>() {
            @Override
            public void onFailed(BaseHTTPRequest requst, Exception error) {
                LogUtil.e("setUserAccessState failed", error);
            }

            @Override
            public void onSuccess(BaseHTTPResponse response) {
                LogUtil.e("setUserAccessState success");
            }
        });
    }

    private class StatItemModel{
        public String msgType = "";
        public String status  = "";
        public String channelType = "";
    }

    public void gotoIMMessage(Context context){
        if(CtripLoginManager.isMemberLogin()){
            Bus.callData(context,"imkit/chatlist");
        }else {
            Bus.callData(context,"login/setLoginEntranceForLogin");
            Bus.asyncCallData(null, "login/jumpToMemberLoginWithBlock", null, context,false,1);
        }
    }



    private int messageCenterBadgeNum = 0;
    private int messageCenterIMNum = 0;
    // 获取消息中心badge
    public interface MessageCenterNumCallback {
        void numUpdate(long num);
    }
    public void messageCenterCheck(final MessageCenterNumCallback centerNumCallback) {
        CtripMessageCenterManager messageCenterManager = CtripMessageCenterManager.getInstance();
        messageCenterManager.sendGetMessageCount(null, new MessageCenterReqCallBack() {
            @Override
            public void msgDelegate(long badgeNum) {
                messageCenterBadgeNum =  (int) badgeNum;

                if (centerNumCallback != null) {
                    centerNumCallback.numUpdate(messageCenterBadgeNum + messageCenterIMNum);
                }
            }
        });

        CtripConversationManager manager = new CtripConversationManager(new CtripConversationManager.ConversationCallback() {
            @Override
            public void unReadCount(int num) {
                messageCenterIMNum = num;

                if (centerNumCallback != null) {
                    centerNumCallback.numUpdate(messageCenterBadgeNum + messageCenterIMNum);
                }
            }
        });

        manager.execute();
    }
}
